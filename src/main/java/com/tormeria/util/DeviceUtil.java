package com.tormeria.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormeria.BaseApplication;

/**
 * 获取设备deviceId、macAddress、设备型号等信息
 */
public class DeviceUtil {
    private static DeviceUtil instance;
    private String mDeviceId = null;

    /**
     * Lazy singleton with an unsynchronised null check.
     */
    public static DeviceUtil getInstance() {
        if (instance == null) {
            instance = new DeviceUtil();
        }
        return instance;
    }

    /**
     * android系统ID
     */
    private String getAndroidId() {
        return Settings.System.getString(BaseApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 设备名称
     */
    public String getDeviceName() {
        // Reads the "name" key from system settings; the result is null when that key is absent.
        return Settings.System.getString(BaseApplication.appContext.getContentResolver(), "name");
    }

    /**
     * deviceId(IMEI) 手机串号
     */
    private String getDeviceId() {
        try {
            return ((TelephonyManager) BaseApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return null; // 无 READ_PHONE_STATE 权限（新系统）时改用下一种来源
        }
    }

    /**
     * 获取操作系统的版本号
     */
    public String getOSversion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * 目标SDK版本
     */
    public int targetSdkVersion() {
        // Stays 0 when the package lookup fails.
        int target = 0;
        try {
            final PackageInfo pkgInfo = BaseApplication.appContext.getPackageManager().getPackageInfo(
                    BaseApplication.appContext.getPackageName(), 0);
            target = pkgInfo.applicationInfo.targetSdkVersion;

        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return target;

    }

    /**
     * 设备
     */
    public String getOSDevice() {
        return android.os.Build.DEVICE;
    }

    /**
     * Sources are tried in order: memory cache, stored preference, IMEI, MAC address, Android ID,
     * then "5" plus the current time in milliseconds.
     */
    public String getUniqueSign() {
        if (TextUtils.isEmpty(mDeviceId)) {
            // Once any value is stored under "deviceId", later calls return it and the lower
            // sources are never consulted again.
            mDeviceId = PrefersUtil.getSingle().getStrValue("deviceId");
        } else {
            return mDeviceId;
        }

        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = getDeviceId();
            if (!TextUtils.isEmpty(mDeviceId)) {
                PrefersUtil.getSingle().setValue("deviceId", mDeviceId);
                return mDeviceId;
            }
        } else {
            return mDeviceId;
        }

        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = NetworkInfoUtil.getMacAddress();
            if (!TextUtils.isEmpty(mDeviceId)) {
                PrefersUtil.getSingle().setValue("deviceId", mDeviceId);
                return mDeviceId;
            }
        } else {
            return mDeviceId;
        }

        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = getAndroidId();
            if (!TextUtils.isEmpty(mDeviceId)) {
                PrefersUtil.getSingle().setValue("deviceId", mDeviceId);
                return mDeviceId;
            }
        } else {
            return mDeviceId;
        }

        if (TextUtils.isEmpty(mDeviceId)) {
            // The time-based fallback is written before returning, so it stays fixed for this
            // install.
            mDeviceId = "5" + System.currentTimeMillis();
            PrefersUtil.getSingle().setValue("deviceId", mDeviceId);
            return mDeviceId;
        } else {
            return mDeviceId;
        }
    }

}
