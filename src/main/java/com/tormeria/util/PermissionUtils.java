package com.tormeria.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.tormeria.BaseApplication;

public class PermissionUtils {

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(BaseApplication.appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Returns true only if already granted; otherwise false, with the result arriving in
     * onRequestPermissionsResult under request code 1.
     */
    public static boolean requestPermission(Activity activity,String permission){
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // 如果应用之前请求过此权限但用户拒绝了请求，此方法将返回 true。
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,permission )) {
                // 用户拒绝过一次：仍再次请求，结果同样回到 onRequestPermissionsResult
                ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
            } else {
                // 直接请求权限。
                ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
            }
            return false;
        }
        return true;
    }

}
