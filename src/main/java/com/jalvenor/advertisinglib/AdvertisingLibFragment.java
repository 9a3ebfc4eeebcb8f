/*
 * Looks up the device's advertising ID off the main thread when the fragment attaches. Static
 * methods expose the ID, its request flags and a hashed form to polling callers. CreateInstance
 * adds a single fragment with no UI to the Unity activity, and onAttach starts an AsyncTask whose
 * background work calls getID. getID writes advId and sets the completed or failed flag.
 * advRequestCompleted is volatile, so a caller that sees it true also sees the advId written
 * before it.
 */
package com.jalvenor.advertisinglib;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdvertisingLibFragment extends Fragment
{
	public static AdvertisingLibFragment instance = null;
	private String advId = "";
	private boolean advRequestStarted = false;
	private volatile boolean advRequestCompleted = false;
	private boolean advRequestFailed = false;


	public static void CreateInstance()
	{
		Log.d("AdvertisingLibFragment", "CreateInstance");
		// The guard means only the first call creates and adds the fragment, and later calls only
		// log.
		if (instance == null)
		{
			instance = new AdvertisingLibFragment();
			FragmentManager fm = UnityPlayer.currentActivity.getFragmentManager();
			fm.beginTransaction().add(instance, "AdvertisingLibFragment").commit();
			Log.d("AdvertisingLibFragment", "Instance created");
		}
	}

	public static String GetAdvID()
	{
		if (instance != null)
			return instance.advId;
		return "";
	}

	public static boolean IsRequestAdvCompleted()
	{
		Log.d("AdvertisingLibFragment", "IsRequestAdvCompleted");
		if (instance != null)
			return instance.advRequestCompleted;
		return false;
	}
	
	public static boolean IsRequestAdvStarted()
	{
		Log.d("AdvertisingLibFragment", "IsRequestAdvStarted");
		if (instance != null)
			return instance.advRequestStarted;
		return false;
	}
	public static boolean IsRequestAdvFailed()
	{
		Log.d("AdvertisingLibFragment", "IsRequestAdvFailed");
		if (instance != null)
			return instance.advRequestFailed;
		return false;
	}

	public static String Hex(byte[] bytes) 
	{
        StringBuilder result = new StringBuilder();
        // %02x gives two lowercase hex digits per byte and treats negative bytes as unsigned, so
        // -1 becomes "ff" and a 32-byte SHA-256 digest becomes 64 characters.
        for (byte byt : bytes) result.append( String.format("%02x", byt) );
        return result.toString();
	}

	// SHA-256 of the input, then SHA-256 of that hex digest with the suffix appended
	public static String CalcHex(String str)
	{
		// The empty string is returned if SHA-256 is unavailable.
		String resStr = "";
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.reset();
			str = Hex(digest.digest(str.getBytes(StandardCharsets.UTF_8))); 		

			str += "melmelmel";
			// The second round hashes the 64-character hex text plus the suffix, not the raw first
			// digest. digest() resets the MessageDigest, so the same object can be reused.
			resStr = Hex(digest.digest(str.getBytes(StandardCharsets.UTF_8))); 		
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}
		return resStr;
	}

	// for tests
	public static String TestHex()
	{
		return "> " + CalcHex("00000000") + " > " + CalcHex("6590ecf0-2ffb-422d-9bef-3f5eefb97889");
		
	}

	public static String GetAdvIDHex()
	{
		// The hash is skipped until an ID exists, so callers get "" while the request is pending
		// or after it fails.
		if (instance != null && !instance.advId.isEmpty())
		{
			return CalcHex(instance.advId);
		}
		return "";
	}


	private class AsyncTaskRunner extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params) 
		{
			Log.d("AdvertisingLibFragment", "AsyncTaskRunner.doInBackground");
			// This is set on the background thread before the lookup begins.
			advRequestStarted = true;
			String adId = "";
			try
			{
				// If getAdvertisingIdInfo returns null, getID returns "" without setting a flag.
				// The next two lines then mark the request completed with an empty ID.
				adId = getID();
				advId = adId;
				advRequestCompleted = true;
			}
			catch (Exception e)
			{
				advRequestFailed = true;
			}
			return adId;
		}
	}

	
	private String getID()
	{
		String myId = "";

		AdvertisingIdClient.Info adInfo = null;
		
		try 
		{
			// This call blocks, which is why getID runs from the AsyncTask rather than on the main
			// thread.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getActivity());
			if (adInfo != null) 
			{
				myId = adInfo.getId();
				advId = myId;
				advRequestCompleted = true;
			}
			
		} 
		catch (Exception e)
		{
			advRequestFailed = true;
		}


		return myId;
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// Starting the lookup on attach means CreateInstance alone starts the request.
		AsyncTaskRunner runner = new AsyncTaskRunner();
		runner.execute();
	}	
}
