/*
 * Asks the user to pick a Google account and hands the chosen account name to polling callers
 * through static methods. CreateInstance adds a fragment with no UI to the current Unity activity,
 * and attaching it opens the account chooser. onActivityResult stores the name and sets the flag
 * that IsRequestCompleted reports. Callers poll IsRequestCompleted before reading GetEMail; before
 * any instance exists, both return defaults.
 */
package com.jalvenor.accountlib;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AccountLibFragment extends Fragment 
{
	public static AccountLibFragment instance = null;

	private String userEMail = "";
	private boolean requestCompleted = false;

	public static void CreateInstance()
	{
		// Each call replaces the static instance and adds another fragment, and the static getters
		// read only the newest one.
		instance = new AccountLibFragment();
		FragmentManager fm = UnityPlayer.currentActivity.getFragmentManager();
		fm.beginTransaction().add(instance, "AccountLibFragment").commit();
	}

	public static boolean IsRequestCompleted()
	{
		if (instance != null)
			return instance.requestCompleted;
		return false;
	}
	public static String GetEMail()
	{
		if (instance != null)
			return instance.userEMail;
		return "";
	}

    public void PromptForAccount()
	{
		// Clearing the last result makes pollers see a pending request until onActivityResult
		// runs.
		userEMail = "";
		requestCompleted = false;
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
        // Request code 0 is the one onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		PromptForAccount();
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		if (requestCode == 0) 
		{
			if (resultCode == Activity.RESULT_OK) {
				userEMail = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				Toast.makeText(getActivity(), intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) , Toast.LENGTH_LONG).show();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				userEMail = "";
			}
			// Cancellation also ends polling, with an empty e-mail.
			requestCompleted = true;
		}
	}
}
