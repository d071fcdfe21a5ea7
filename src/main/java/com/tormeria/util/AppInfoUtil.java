/*
 * Resolves app and server settings by taking the value saved in PrefersUtil first and falling back
 * to a string resource looked up by name at run time. resetServer removes the saved values so that
 * the resource values apply again. The same instance also reads the package name and version from
 * the package manager.
 */
package com.tormeria.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tormeria.BaseApplication;

/**
 * 应用与服务器设置：先取选服保存的值（PrefersUtil），没有时用 res/values/settings.xml 中的值
 */
public class AppInfoUtil {
    private static final AppInfoUtil instance = new AppInfoUtil();

    public static AppInfoUtil getInstance() {
        return instance;
    }

    /**
     * PrefersUtil 中 key 的值，为空时取名为 resName 的字符串资源，都没有时返回 ""
     */
    private String get(String key, String resName) {
        String value = PrefersUtil.getSingle().getStrValue(key);
        // An empty string saved under the key counts as unset and falls through to the resource.
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        Context context = BaseApplication.appContext;
        // getIdentifier returns 0 when no string resource of that name exists, which yields "".
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public String getSetting(String name) {
        return get(name, name);
    }

    public String getHostUrl() {
        return get("host", "host");
    }

    public String getAppId() {
        return get("appId", "appid");
    }

    public String getOemId() {
        return get("oemId", "oemid");
    }

    public String getAppName() {
        return get("clientName", "client_name");
    }

    public String getAppKey() {
        return get("appKey", "app_key");
    }

    /**
     * 清除选服结果，恢复内置的服务器设置
     */
    public void resetServer() {
        // These are the keys that the named getters read; values saved under other names through
        // getSetting are left in place.
        for (String key : new String[]{"host", "appId", "oemId", "clientName", "appKey"}) {
            PrefersUtil.getSingle().remove(key);
        }
    }

    public String getPackageName() {
        return BaseApplication.appContext.getPackageName();
    }

    private PackageInfo packageInfo() {
        try {
            return BaseApplication.appContext.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is expected to be found, so a miss is raised as an unchecked
            // error.
            throw new IllegalStateException(e);
        }
    }

    public int getVersionCode() {
        return packageInfo().versionCode;
    }

    public String getVersionName() {
        return packageInfo().versionName;
    }
}
