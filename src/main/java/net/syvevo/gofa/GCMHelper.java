package net.syvevo.gofa;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Registers the device for push messages with Google Cloud Messaging and hands the registration
 * id to the engine. The id is stored, so later starts hand it on without asking again.
 */
public class GCMHelper
{
	private static final String PREFS_NAME = "GCMHelper";
	private static final String PREFS_REGISTRATION_ID = "registrationId";

	private Activity activity;

	/**
	 * The app with which the receiver of Google Cloud Messaging's replies is registered; once is enough.
	 */
	private static Context registeredWith = null;

	public void onCreate(Activity anActivity)
	{
		activity = anActivity;
		if (registeredWith != activity.getApplicationContext())
		{
			registeredWith = activity.getApplicationContext();
			registeredWith.registerReceiver(new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					String registrationId = intent.getStringExtra("registration_id");
					if (registrationId == null)
					{
						Log.e("GCM", "Registration failed: " + intent.getStringExtra("error"));
						return;
					}
					context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREFS_REGISTRATION_ID, registrationId).apply();
					setRegistrationId(registrationId);
				}
			}, new IntentFilter("com.google.android.c2dm.intent.REGISTRATION"));
		}

		String registrationId = getPreferences().getString(PREFS_REGISTRATION_ID, null);
		if (registrationId != null)
		{
			setRegistrationId(registrationId);
		}
		else
		{
			register();
		}
	}

	/**
	 * Asks again as long as no registration id has come back.
	 */
	public void onResume()
	{
		if (getPreferences().getString(PREFS_REGISTRATION_ID, null) == null)
		{
			register();
		}
	}

	private void register()
	{
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gms");
		intent.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), 0));
		intent.putExtra("sender", activity.getString(R.string.gcm_sender_id));
		activity.startService(intent);
	}

	private SharedPreferences getPreferences()
	{
		return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static native void setRegistrationId(String registrationId);
}
