/*
 * Shows short toasts with the application context, so they do not depend on any activity.
 */
package com.tormeria.util;

import android.widget.Toast;

import com.tormeria.BaseApplication;

public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(BaseApplication.appContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(BaseApplication.appContext, resId, Toast.LENGTH_SHORT).show();
    }
}
