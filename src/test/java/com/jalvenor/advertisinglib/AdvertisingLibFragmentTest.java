/*
 * Tests the advertising-ID fetch. AsyncTask work goes to a paused executor, so each test decides
 * when the background fetch runs. runTask runs everything queued there, then idles the main looper
 * so results posted back are delivered. The tests cover a successful fetch, a fetch whose fragment
 * was removed first, and the hashing helpers.
 */
package com.jalvenor.advertisinglib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingLibFragmentTest {
    /**
     * Holds submitted tasks until runAll is called.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private Activity activity;

    @Before
    public void setUp() {
        AdvertisingLibFragment.instance = null;
        // The executor must be swapped in before CreateInstance, so the fetch that call starts is
        // queued here.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        AdvertisingLibFragment.CreateInstance();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runTask() {
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchesIdOnceAndHashesIt() {
        runTask();
        assertTrue(AdvertisingLibFragment.IsRequestAdvStarted());
        assertTrue(AdvertisingLibFragment.IsRequestAdvCompleted());
        assertFalse(AdvertisingLibFragment.IsRequestAdvFailed());
        assertFalse(AdvertisingLibFragment.GetAdvID().isEmpty());
        assertEquals(AdvertisingLibFragment.CalcHex(AdvertisingLibFragment.GetAdvID()), AdvertisingLibFragment.GetAdvIDHex());

        // A second CreateInstance keeps the existing instance instead of making another one.
        AdvertisingLibFragment first = AdvertisingLibFragment.instance;
        AdvertisingLibFragment.CreateInstance();
        assertSame(first, AdvertisingLibFragment.instance);
    }

    @Test
    public void fetchFailsWhenFragmentIsGone() {
        // commitNow removes the fragment at once, before the queued fetch runs. The fetch then
        // ends in the failed state with empty strings.
        activity.getFragmentManager().beginTransaction().remove(AdvertisingLibFragment.instance).commitNow();
        runTask();
        assertTrue(AdvertisingLibFragment.IsRequestAdvFailed());
        assertEquals("", AdvertisingLibFragment.GetAdvID());
        assertEquals("", AdvertisingLibFragment.GetAdvIDHex());
    }

    @Test
    public void hashRules() {
        // The expected value is a fixed lowercase hex digest of the input string.
        assertEquals("51b71084d1dcdde29802fb16a30bd5c90bfcb14f615664d8985346afeb813b2e", AdvertisingLibFragment.CalcHex("00000000"));
        // Each byte becomes two lowercase digits, zero-padded: 0x0f gives "0f" and the signed byte
        // -1 gives "ff".
        assertEquals("0fff", AdvertisingLibFragment.Hex(new byte[]{0x0f, (byte) -1}));
        // With no instance, GetAdvIDHex returns "" instead of hashing.
        AdvertisingLibFragment.instance = null;
        assertEquals("", AdvertisingLibFragment.GetAdvIDHex());
    }
}
