/*
 * Stores an ad app id and key in the private "app_cache" shared preferences through a lazily
 * created singleton. The constructor opens the file and keeps one editor for every write. Each
 * setter puts its value and commits synchronously. Each getter returns an empty string when
 * nothing was saved.
 */
package com.tormeria.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormeria.BaseApplication;

public class AdConfig {
	private static final String KEY_APPID = "appid";
	private static final String KEY_APPKEY = "appkey";
	private final static String FILE_NAME = "app_cache";
	private static AdConfig instance;
	/**
	 * Static, but assigned in the private constructor, so it is set only after getInstance has run
	 * once.
	 */
	private static SharedPreferences cache;
	private SharedPreferences.Editor editor;
	
	private AdConfig() {
		cache = BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		editor = cache.edit();
	}

	public static AdConfig getInstance() {
		if (instance == null) {
			instance = new AdConfig();
		}
		return instance;
	}

	/**
	 * 获取广告appid
	 * 
	 * @return
	 */
	public String getAdappid() {
		return cache.getString(KEY_APPID, "");
	}
	
	/**
	 * 设置广告appid
	 * @param adappid
	 */
	public void setAdappid(String adappid) {
		editor.putString(KEY_APPID, adappid);
		editor.commit();
	}
	
	/**
	 * 获取广告appkey
	 * 
	 * @return
	 */
	public String getAdappkey() {
		return cache.getString(KEY_APPKEY, "");
	}
	
	/**
	 * 设置广告appkey
	 * @param adappkey
	 */
	public void setAdappkey(String adappkey) {
		editor.putString(KEY_APPKEY, adappkey);
		editor.commit();
	}
}
