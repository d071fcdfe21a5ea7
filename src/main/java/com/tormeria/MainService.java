/*
 * Service that stores itself in a static field when it is created, so other code can reach the
 * running instance. Binding returns no binder.
 */
package com.tormeria;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MainService extends Service {
    private static MainService mInstance = null;

    @Override
    public void onCreate() {
        mInstance = this;
        super.onCreate();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MainService getInstance() {
        return mInstance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
