/*
 * Sets up process-wide state when the app starts. It keeps the application context in a static
 * field and initialises the ImageLoader singleton with defaultOptions, which cache images in
 * memory and on disk and follow EXIF orientation.
 */
package com.tormeria;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {

    public static Context appContext;

    public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity is created, so code that reads appContext later gets a non-null
        // context.
        appContext = getApplicationContext();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
