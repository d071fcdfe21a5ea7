/*
 * Reads the push service key from the app's manifest meta-data under "api_key".
 */
package com.tormeria.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tormeria.BaseApplication;

public class PushUtil{
	/**
	 * 获取推送服务器的Api_Key，可以在Manifest.xml Meta节点修改
	 */
	public static String getPushKey(){
		String apiKey = "";
        try {
            // Any failure, including an app with no meta-data bundle, is swallowed and the empty
            // default is returned.
            ApplicationInfo appInfo = BaseApplication.appContext.getPackageManager().getApplicationInfo(
            		BaseApplication.appContext.getPackageName(), PackageManager.GET_META_DATA);
            	//在Application的meta-data中读取api_key
            	apiKey = appInfo.metaData.getString("api_key");
        } catch (Exception e) {
        	
        }
        return apiKey;
	}
}
