/*
 * Stores string values keyed by phone number in the "MatchFrientData" SharedPreferences file, one
 * key per number. Entries can be set singly or from a map, then read, counted or wiped together.
 */
package com.tormeria.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormeria.BaseApplication;

import java.util.Map;
import java.util.Set;

public class MatchFrientData {

    private static SharedPreferences cache;
    private SharedPreferences.Editor editor;
    private static final String FILE_NAME = "MatchFrientData";
    private static MatchFrientData instance = null;

    public static MatchFrientData getInstance() {
        if (instance == null) {
            instance = new MatchFrientData();
        }
        return instance;
    }

    private MatchFrientData() {
        cache = BaseApplication.appContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        editor = cache.edit();
    }

    /**
     * 获取匹配好友的信息
     */
    public String getMatchFrientNumber(String number) {
        // Returns "" for a number with no stored match.
        return cache.getString(number, "");
    }

    public void setMatchFrientNumber(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Each value goes through String.valueOf, so 5 becomes "5" and null becomes "null"; all puts
     * share one commit. A null or empty map writes nothing.
     */
    public void setMatchFrientNumberByMap(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        Set<String> keys = map.keySet();
        for (String key : keys) {
            editor.putString(key, String.valueOf(map.get(key)));
        }
        editor.commit();
    }

    /**
     * Drops every key in this file only; other preference files are untouched.
     */
    public void removeAll(){
        editor.clear().commit();
    }

    /**
     * Counts through getAll, which builds a map of every entry, so the cost grows with the number
     * of stored numbers.
     */
    public int getCount(){
        return cache.getAll().size();
    }

    public Map<String, ?> getAll(){
        return cache.getAll();
    }


}
