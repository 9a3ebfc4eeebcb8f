/*
 * Runs the plug-in end to end inside a Robolectric activity, the way a Unity script would call it.
 * It sets the activity field, queries the connectivity getters, then creates the advertising
 * fragment and polls its status flags while pumping the main looper. Last, it creates the account
 * fragment and answers the chooser that fragment started. Results are printed, not asserted. The
 * "account" system property decides the chooser answer: empty cancels, any other value comes back
 * as the chosen account name.
 */
package com.jalvenor;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jalvenor.accountlib.AccountLibFragment;
import com.jalvenor.advertisinglib.AdvertisingLibFragment;
import com.unity3d.player.MelConnectivityManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: does Unity's part, calling and polling the plug-in as a Unity script would. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The stub's only field is the activity that the plug-in reads, so it is set here before
        // the first plug-in call below.
        UnityPlayer.currentActivity = activity;

        MelConnectivityManager.init();
        System.out.println("getConnectionType: " + MelConnectivityManager.getConnectionType());
        System.out.println("getSsid: " + MelConnectivityManager.getSsid());
        System.out.println("getIpAddress: " + MelConnectivityManager.getIpAddress());
        System.out.println("getWifiStatus: " + MelConnectivityManager.getWifiStatus());

        AdvertisingLibFragment.CreateInstance();
        // At most 100 rounds of 50 ms each, so about five seconds. The loop stops early once
        // either the completed or the failed flag is set.
        for (int i = 0; i < 100 && !AdvertisingLibFragment.IsRequestAdvCompleted() && !AdvertisingLibFragment.IsRequestAdvFailed(); i++) {
            // Idling the main looper delivers anything the fetch posted back to the main thread,
            // so the flags can change between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("IsRequestAdvStarted: " + AdvertisingLibFragment.IsRequestAdvStarted());
        System.out.println("IsRequestAdvCompleted: " + AdvertisingLibFragment.IsRequestAdvCompleted());
        System.out.println("IsRequestAdvFailed: " + AdvertisingLibFragment.IsRequestAdvFailed());
        System.out.println("GetAdvID: " + AdvertisingLibFragment.GetAdvID());
        System.out.println("GetAdvIDHex: " + AdvertisingLibFragment.GetAdvIDHex());

        AccountLibFragment.CreateInstance();
        // Running queued main-thread work lets the fragment start its chooser, so a
        // started-for-result intent is recorded before it is read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Pass a value with -Daccount=... to pick an account. Left unset, the default empty string
        // takes the cancel branch.
        String account = System.getProperty("account", "");
        if (account.isEmpty()) {
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        }
        System.out.println("IsRequestCompleted: " + AccountLibFragment.IsRequestCompleted());
        System.out.println("GetEMail: " + AccountLibFragment.GetEMail());
    }
}
