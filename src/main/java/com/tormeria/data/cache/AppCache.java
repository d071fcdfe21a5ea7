/*
 * Process-wide cache over the "app_cache" SharedPreferences file for the area code, Baidu push
 * value, version info and app config; the two JSON-backed objects are also kept in memory after
 * the first read. Each setter writes through with a synchronous commit and replaces the in-memory
 * copy with the object passed in, so that object and its JSON string must describe the same data.
 * setAppConfigInfo also mirrors the call-screen ad list into PrefersUtil.
 */
package com.tormeria.data.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseApplication;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.bean.VersionInfo;
import com.tormeria.util.PrefersUtil;

public class AppCache {
    private static final String FILE_NAME = "app_cache";

    private static final String KEY_AREA_CODE = "area_code";
    private static final String KEY_VERSION_INFO = "version_info";
    private static final String KEY_APP_CONFIG_INFO = "app_config_info";
    private static final String KEY_BAIDUPUSH = "baidupush";


    /**
     * This static is assigned in the constructor, so it is usable only after getInstance has run;
     * BaseApplication.appContext must already be set by then.
     */
    private static SharedPreferences cache;
    /**
     * One editor is reused for every write, and each setter commits right after its put.
     */
    private SharedPreferences.Editor editor;

    private static AppCache instance;

    private VersionInfo info;

    public static AppCache getInstance() {
        if (instance == null) {
            instance = new AppCache();
        }
        return instance;
    }

    private AppConfigInfo appConfigInfo;

    private AppCache() {
        cache = BaseApplication.appContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        editor = cache.edit();
    }



    /**
     * 获取areacode
     */
    public String getAreaCode(){
        return cache.getString(KEY_AREA_CODE, "");
    }
    public void setAreaCode(String value) {
        editor.putString(KEY_AREA_CODE, value);
        editor.commit();
    }


    public VersionInfo getVersionInfo() {
        // The default "{}" parses to a VersionInfo with version 0 and null strings. The parsed
        // object is then kept, so only setVersionInfo changes what later calls return.
        if (info == null) {
            String jsonStr = cache.getString(KEY_VERSION_INFO, "{}");
            info = JSON.parseObject(jsonStr, VersionInfo.class);
        }
        return info;
    }

    /**
     * The object serves reads for the rest of this process, while the JSON string is what a later
     * process parses; passing mismatched pairs makes the two disagree.
     */
    public void setVersionInfo(String jsonStr, VersionInfo versionInfo) {
        info = versionInfo;
        editor.putString(KEY_VERSION_INFO, jsonStr);
        editor.commit();
    }



    /**
     * 获取BaiduPush信息
     */
    public String getBaiduPush(){
        return cache.getString(KEY_BAIDUPUSH, "");
    }
    public void setBaiduPush(String value) {
        editor.putString(KEY_BAIDUPUSH, value);
        editor.commit();
    }


    /**
     * 获取系统的配置信息
     */
    public AppConfigInfo getAppConfigInfo(){
        // Missing or empty text yields a default AppConfigInfo, which is kept in memory but not
        // written back to prefs.
        if(appConfigInfo == null ){
            String text = cache.getString(KEY_APP_CONFIG_INFO, null);
            if(!TextUtils.isEmpty(text)){
                appConfigInfo = JSON.parseObject(text, AppConfigInfo.class);
            }else{
                appConfigInfo  = new AppConfigInfo();
            }
        }
        return appConfigInfo;
    }
    public void setAppConfigInfo(AppConfigInfo appConfigInfo, String appConfigInfoStr){
        this.appConfigInfo = appConfigInfo;
        editor.putString(KEY_APP_CONFIG_INFO, appConfigInfoStr);
        editor.commit();

        // appConfigInfo must be non-null here. Only a non-empty call list is copied, so a null or
        // empty list leaves any earlier "call_img_list" value in place.
        if(appConfigInfo.ad_config.call != null && appConfigInfo.ad_config.call.size()>0){
            PrefersUtil.getSingle().setValue("call_img_list", JSON.toJSONString(appConfigInfo.ad_config.call));
        }
    }

}
