/*
 * Remembers the last call-back number and its time in the "call_back" SharedPreferences file,
 * through a lazily created instance whose setters commit synchronously. Reads fall back to "" and
 * 0 when nothing has been saved.
 */
package com.tormeria.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormeria.BaseApplication;

/**
 * 回拨号码缓存
 */
public class CallBackCache {

    private static SharedPreferences cache;
    private SharedPreferences.Editor editor;
    private static final String FILE_NAME = "call_back";
    private static CallBackCache instance = null;
    private static final String KEY_PHONE = "number";
    private static final String KEY_TIME = "time";

    public static CallBackCache getInstance() {
        if (instance == null) {
            instance = new CallBackCache();
        }
        return instance;
    }

    /**
     * Needs BaseApplication.appContext to be set before the first getInstance; the static cache is
     * assigned here.
     */
    private CallBackCache() {
        cache = BaseApplication.appContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        editor = cache.edit();
    }

    /**
     * 获取拨打的号码
     */
    public String getPhone(){
        return cache.getString(KEY_PHONE, "");
    }
    public void setPhone(String phone) {
        editor.putString(KEY_PHONE, phone);
        editor.commit();
    }


    /**
     * 获取拨打的时间
     */
    public long getTime(){
        // 0 means no time was stored; the unit is whatever the caller passed to setTime.
        return cache.getLong(KEY_TIME, 0);
    }
    public void setTime(long time) {
        editor.putLong(KEY_TIME, time);
        editor.commit();
    }
}
