/*
 * Reports the screen width and height in pixels from the application's display metrics, read anew
 * on each call through one shared instance.
 */
package com.tormeria.util;

import com.tormeria.BaseApplication;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenUtility {
    private static final ScreenUtility instance = new ScreenUtility();

    public static ScreenUtility getInstance() {
        return instance;
    }

    public int getScreenWidth() {
        return BaseApplication.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return BaseApplication.appContext.getResources().getDisplayMetrics().heightPixels;
    }
}
