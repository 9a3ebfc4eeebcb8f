/*
 * Tests the account fragment's chooser flow under Robolectric. Before each test, the static
 * instance is cleared, a new activity is set as the Unity activity, and the fragment is created
 * with the main looper idled so its chooser start is recorded. chooser() pulls that recorded start
 * and checks its request code. The tests then feed results back through receiveResult and check
 * the completion flag, the e-mail and the toast.
 */
package com.jalvenor.accountlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountLibFragmentTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Clearing the static first makes CreateInstance build a fragment for this test's activity
        // rather than reuse one left over from an earlier test.
        AccountLibFragment.instance = null;
        activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        AccountLibFragment.CreateInstance();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent chooser() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is expected to be started with request code 0.
        assertEquals(0, started.requestCode);
        return started.intent;
    }

    @Test
    public void createInstanceStartsChooserAndOkGivesEMail() {
        Intent intent = chooser();
        Intent expected = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
        // filterEquals ignores extras, so the account-type extra is checked separately on the next
        // line.
        assertTrue(expected.filterEquals(intent));
        assertArrayEquals(new String[]{"com.google"}, intent.getStringArrayExtra("allowableAccountTypes"));
        assertFalse(AccountLibFragment.IsRequestCompleted());

        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "a@b.c"));
        assertTrue(AccountLibFragment.IsRequestCompleted());
        assertEquals("a@b.c", AccountLibFragment.GetEMail());
        // The chosen name is also shown as a toast.
        assertEquals("a@b.c", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondPromptClearsUntilItsCancelComes() {
        shadowOf(activity).receiveResult(chooser(), Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "a@b.c"));
        // A new prompt clears the earlier result: the flag goes back to false and the e-mail to ""
        // until the chooser answers.
        AccountLibFragment.instance.PromptForAccount();
        assertFalse(AccountLibFragment.IsRequestCompleted());
        assertEquals("", AccountLibFragment.GetEMail());

        // A cancel still counts as completed, but the e-mail stays "".
        shadowOf(activity).receiveResult(chooser(), Activity.RESULT_CANCELED, null);
        assertTrue(AccountLibFragment.IsRequestCompleted());
        assertEquals("", AccountLibFragment.GetEMail());
    }
}
