/*
 * Returns the "api_key" value from the application's manifest meta-data. Any exception gives "",
 * and a bundle without that key gives null.
 */
package com.tormeria.push;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tormeria.BaseApplication;

public class PushUtil
{
    public static String getPushKey()
    {
        String apiKey = "";
        try{
            ApplicationInfo appInfo = BaseApplication.appContext.getPackageManager().
                    getApplicationInfo(BaseApplication.appContext.getPackageName(), PackageManager.GET_META_DATA);
            apiKey = appInfo.metaData.getString("api_key");
        }catch (Exception e){}
        return apiKey;
    }
}
