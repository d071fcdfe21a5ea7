/*
 * Wraps the app's private "prefers" SharedPreferences file, fetched from the application context
 * on each call, with typed getters and setters behind one shared instance.
 */
package com.tormeria.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormeria.BaseApplication;

/**
 * 应用配置的键值存储
 */
public class PrefersUtil {
    private static final String FILE_NAME = "prefers";
    private static final PrefersUtil single = new PrefersUtil();

    public static PrefersUtil getSingle() {
        return single;
    }

    private SharedPreferences sp() {
        return BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getStrValue(String key) {
        // A missing key reads as "".
        return getStrValue(key, "");
    }

    public String getStrValue(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public int getIntValue(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void setValue(String key, String value) {
        // apply writes to disk in the background, while the new value is visible to reads at once.
        sp().edit().putString(key, value).apply();
    }

    public void setValue(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        // After removal the getters fall back to their defaults again, which
        // AppInfoUtil.resetServer relies on.
        sp().edit().remove(key).apply();
    }
}
