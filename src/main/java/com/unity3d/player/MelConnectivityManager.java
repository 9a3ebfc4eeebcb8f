/*
 * Reports network state to Unity code as small integer codes. init must run first, while
 * UnityPlayer.currentActivity is set. It caches the connectivity and Wi-Fi system services in
 * static fields, which every other method reads without a null check. getConnectionType maps the
 * active network to 0 (none or other), 1 (mobile) or 2 (Wi-Fi). getWifiStatus returns 2 for
 * connected Wi-Fi, 1 for Wi-Fi switched on without an address, and 0 otherwise.
 */
package com.unity3d.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MelConnectivityManager {
    private static ConnectivityManager connectivityManager;
    private static WifiManager wifiManager;

    public static void init() {
        // The null checks let repeated calls reuse the services fetched the first time.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (wifiManager == null) {
            wifiManager = (WifiManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
    }

    public static int getConnectionType() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if (info == null) {
            return 0x00;
        } else {
            int type = info.getType();
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    return 0x01;
                case ConnectivityManager.TYPE_WIFI:
                    return 0x02;
                // Active networks of any other type, such as Ethernet, are reported the same as no
                // network.
                default:
                    return 0x00;
            }
        }
    }

    public static String getSsid() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Returns "" when no WifiInfo is available.
        return wifiInfo != null ? wifiInfo.getSSID() : "";
    }

    public static int getIpAddress() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // 0 means no address; getWifiStatus relies on that to detect Wi-Fi that is on but not
        // connected.
        return wifiInfo != null ? wifiInfo.getIpAddress() : 0;
    }

    public static int getWifiStatus() {
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

        if (networkinfo != null && networkinfo.getType() == ConnectivityManager.TYPE_WIFI && networkinfo.isConnected()) {
            return 0x02; // connected
        } else if (wifiManager.isWifiEnabled() && getIpAddress() == 0) {
            return 0x01; // turned on
        }

        return 0x00; // disabled or disconnected
    }

}
