/*
 * Answers network questions through the ConnectivityManager's active network, and finds the wlan0
 * hardware address by scanning the network interfaces; all methods are static.
 */
package com.tormeria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormeria.BaseApplication;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络状态
 */
public class NetworkInfoUtil {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives null, which both checks below treat as
        // offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        // Only a connected Wi-Fi network counts, so mobile data returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * wlan0 的 MAC 地址，取不到（新系统不再提供）时返回 null
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Interfaces other than wlan0, and those without a hardware address, are skipped.
                if (!"wlan0".equals(ni.getName()) || mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits and a colon; the last colon is
                    // cut below, giving a form like "AA:BB:CC:DD:EE:FF".
                    sb.append(String.format("%02X:", b));
                }
                sb.setLength(sb.length() - 1);
                // 02:00:00:00:00:00 is the fixed value that newer Android returns in place of the
                // real address, so it counts as unavailable.
                return "02:00:00:00:00:00".equals(sb.toString()) ? null : sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
