package com.tormeria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zbar.lib.ZbarManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * {公共网络工具类}
 */
public final class NetWorkUtils {
    private static String sNetworkName;

    /**
     * NONE also stands for states that are neither fully connected Wi-Fi nor connected mobile,
     * such as connecting.
     */
    public enum NetWorkState {
        WIFI, MOBILE, NONE
    }

    /**
     * Updated only by updateConnectState; read by getState and isNetworkConnected.
     */
    private static NetWorkState sState;

    private NetWorkUtils() {
    }

    /**
     * Call again whenever connectivity changes; the getters only return what this method last
     * stored.
     */
    public static void updateConnectState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiState = manager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();

        NetworkInfo info = manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Stays null on devices without a mobile network, so only the Wi-Fi branch can then set a
        // state.
        NetworkInfo.State mobileState = null;
        if (null != info) {
            mobileState = info.getState();
        }

        // Reset to "" so a missing active network does not keep the previous name.
        sNetworkName = "";
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            sNetworkName = activeNetworkInfo.getTypeName();
        }
        ZbarManager.initContext(context);

        sState = NetWorkState.NONE;
        // Mobile counts only while Wi-Fi is not connected; connected Wi-Fi always wins.
        if (null != wifiState && null != mobileState
                && NetworkInfo.State.CONNECTED != wifiState
                && NetworkInfo.State.CONNECTED == mobileState) {
            sState = NetWorkState.MOBILE;
        } else if (null != wifiState && null != mobileState
                && NetworkInfo.State.CONNECTED != wifiState
                && NetworkInfo.State.CONNECTED != mobileState) {
            sState = NetWorkState.NONE;
        } else if (null != wifiState && NetworkInfo.State.CONNECTED == wifiState) {
            sState = NetWorkState.WIFI;
        }
    }

    public static NetWorkState getState() {
        return sState;
    }

    public static String getConnectName() {
        return sNetworkName;
    }

    /**
     * 获取网络状态
     *
     * @return true 连接 false 断开
     */
    public static boolean isNetworkConnected() {
        return sState != NetWorkState.NONE;
    }

    /* 获得网络类型 */
    public static int getNetType(Context context) {
        // -1 when there is no active network or it is unavailable; otherwise a ConnectivityManager
        // TYPE_ constant.
        int netType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            netType = networkInfo.getType();
        }
        return netType;

    }

    /**
     * Returns the first non-loopback address found, which may be IPv6 or link-local; "" when none
     * exists or enumeration fails.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "";
    }

}
