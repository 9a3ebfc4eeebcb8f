/*
 * Tests the connectivity getters against Robolectric's shadow connectivity and Wi-Fi services of
 * the application context. After init, the test changes the shadow state of those same service
 * objects and reads each getter again, so every assertion depends on the getters reading live
 * state at call time. Connection type is 2 for Wi-Fi, 1 for mobile and 0 for no active network.
 * Wi-Fi status is 2 with an address, 1 when enabled without one, and 0 when disabled.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MelConnectivityManagerTest {
    /**
     * Builds a connected, available NetworkInfo of the given type with subtype 0.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    // One method: init() keeps the first managers in statics.
    @Test
    public void typeAndWifiStatus() throws Exception {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        Context app = UnityPlayer.currentActivity.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // init runs after the services are fetched. Later state changes on those objects must be
        // seen by the getters.
        MelConnectivityManager.init();

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
        shadowOf(wm).setConnectionInfo(info);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        assertEquals(2, MelConnectivityManager.getConnectionType());
        assertEquals(2, MelConnectivityManager.getWifiStatus());
        // The name set as home is expected back wrapped in double quotes.
        assertEquals("\"home\"", MelConnectivityManager.getSsid());
        assertEquals(0x0100007f, MelConnectivityManager.getIpAddress());

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        assertEquals(1, MelConnectivityManager.getConnectionType());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, MelConnectivityManager.getConnectionType());

        // Removing the address drops the status below 2, so only the enabled flag now decides
        // between 1 and 0.
        shadowOf(info).setInetAddress(null);
        wm.setWifiEnabled(true);
        assertEquals(1, MelConnectivityManager.getWifiStatus());
        wm.setWifiEnabled(false);
        assertEquals(0, MelConnectivityManager.getWifiStatus());
    }
}
