/*
 * Generic key-value store on the "data_cache" SharedPreferences file, holding raw strings or JSON
 * that fastjson decodes into an object or a list. A missing value and an empty one both read as
 * "", and the typed getters turn that into null.
 */
package com.tormeria.data.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseApplication;
import com.tormeria.data.bean.VersionInfo;

import java.util.List;

/**
 * 主数据缓存
 */
public class DataCache{

    private static SharedPreferences cache;
    private SharedPreferences.Editor editor;
    private static final String FILE_NAME = "data_cache";
    private static DataCache instance;
    private VersionInfo info;

    public static DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    private DataCache() {
        cache = BaseApplication.appContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        editor = cache.edit();
    }


    public String getData(String key){
        return cache.getString(key, "");
    }

    public void setData(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * For example, storing "{\"version\":3}" under "k" and then calling getData("k",
     * VersionInfo.class) gives version 3. An unset key returns null, and malformed JSON makes
     * fastjson throw.
     */
    public <T> T getData(String key, Class<T> clazz){
        String result = cache.getString(key, "");
        if(TextUtils.isEmpty(result))
            return null;
        return JSON.parseObject(result, clazz);
    }

    /**
     * Returns null, not an empty list, when nothing is stored, so callers must null-check.
     */
    public <T> List<T> getDataArray(String key, Class<T> clazz){
        String result = cache.getString(key, "");
        if(TextUtils.isEmpty(result))
            return null;
        return JSON.parseArray(result, clazz);
    }

    /**
     * Removes only the "messageFirstList" key; every other key stays.
     */
    public void clearFirstMsg() {
        editor.remove("messageFirstList").commit();
    }


}
