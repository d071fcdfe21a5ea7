/*
 * Stores int values in the private "share_preferce" preferences file; each getInstance call builds
 * a new wrapper, but every wrapper reads the same file.
 */
package com.tormeria.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 拨号设置等简单缓存
 */
public class SharePreferce {
    private static final String FILE_NAME = "share_preferce";
    private SharedPreferences sp;

    private SharePreferce(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharePreferce getInstance(Context context) {
        return new SharePreferce(context);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void setCache(String key, int value) {
        // apply writes in the background while the value is readable at once.
        sp.edit().putInt(key, value).apply();
    }
}
