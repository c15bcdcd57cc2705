/*
 * Turns incoming push messages into either a hand-off to the running app or a system notification.
 * onReceive converts the push extras with getGenericNotificationExtras and resends them as an
 * ordered broadcast with action net.syvevo.gofa.NOTIFICATION and an initial result of
 * RESULT_CANCELED. Any receiver that sets another result code claims the message. If none does,
 * the final anonymous receiver posts a notification whose tap opens MainActivity with the same
 * extras. A payload that cannot be decoded gives null extras and is dropped with no broadcast.
 */
package net.syvevo.gofa;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d("Notifications", "Received GCM broadcast");
        Intent mainIntent = new Intent("net.syvevo.gofa.NOTIFICATION");
        Log.d("Notifications", "GCMBroadcastReceiver.onReceive: " + (context != null ? context.getPackageName() : "null")
                + " - " + (intent != null && intent.getExtras() != null ? intent.getExtras().toString() : "null"));

        // Get parameters
        final Bundle params = getGenericNotificationExtras(context, intent.getExtras());

        // Null params mean the payload was missing or undecodable, so nothing is broadcast and no
        // notification appears.
        if(params != null)

        {
            // sendOrderedBroadcast runs the anonymous receiver last, after every other matching
            // receiver. It starts the result code at RESULT_CANCELED, so the code stays cancelled
            // only if no earlier receiver changed it.
            mainIntent.putExtras(params);

            // broadcast this message, plus response receiver
            context.sendOrderedBroadcast(mainIntent, null, new BroadcastReceiver() {

                @SuppressWarnings("deprecation")
				@Override
                public void onReceive(Context context, Intent intent) {
                   
                    int result = getResultCode();
                   
                    // Any code other than RESULT_CANCELED means another receiver, expected to be
                    // MainActivity, took the message, so no notification is posted.
                    if(result != Activity.RESULT_CANCELED) {
                        Log.d("Notifications", "MainActivity caught the broadcast, result " + result);
                    } else {
                        Log.d("Notifications", "MainActivity did not catch the broadcast");
                       
                        Bundle extras = intent.getExtras();
                       
                        // The text-only payload form sets no title, so the resource string is
                        // used. A text default covers extras with no text.
                        String title = extras.getString("title", context.getResources().getString(R.string.SERVER_MESSAGE_TITLE));
                        String text = extras.getString("text", "The galaxy awaits you!");
                        // locaKey is null for text-only payloads. Whatever id Notification.getID
                        // returns decides which posted notification this one replaces, since
                        // notify with an existing id updates that entry.
                        String locaKey = extras.getString("locaKey");
                        int notificationID = Notification.getID(locaKey);
                       
                        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                       
                        // Set the intent that will fire when the user taps the notification.
                        Intent notificationIntent = new Intent(context, MainActivity.class);
                        // Every decoded extra travels with the tap intent, including worldId,
                        // genericId, mode and requestCode when present.
                        notificationIntent.putExtras(intent.getExtras());
                        // NEW_TASK is set because this launch comes from a receiver context rather
                        // than an activity.
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mManager.notify(notificationID, Notification.buildNotification(context, notificationIntent, notificationID, title, text));
                    }

                }
            }
            , null, Activity.RESULT_CANCELED, null, null);
        }
    }

	/**
	 * Assigned inside the anonymous result receiver through the enclosing instance, and used only
	 * there.
	 */
	private NotificationManager mManager;
	
    /**
     * Two payload forms are accepted. With only "m", it is plain text and requestCode is
     * Notification.ID_TEXT_ONLY. With "m" and "p", "m" is JSON holding loc-key and loc-args, and
     * "p" is JSON holding wid, id and mode.
     */
    private Bundle getGenericNotificationExtras(Context context, Bundle pushExtras) {
        // Stays null when pushExtras is null, and is set back to null for a payload with "p" but
        // no "m".
        Bundle params = null;

        if (pushExtras != null) {
            for (String key : pushExtras.keySet()) {
                Log.d("Notifications", "Key: " + key);
                Log.d("Notifications", "Value: " + pushExtras.getString(key));
            }

            params = new Bundle();
            if (pushExtras.getString("p") == null && pushExtras.getString("m") != null) {
                // Message only
                params.putString("text", pushExtras.getString("m"));
                params.putInt("requestCode", Notification.ID_TEXT_ONLY);
            } else {
                // Message and push data
                try {
                    if (pushExtras.getString("m") != null) {
                        JSONObject message = new JSONObject(pushExtras.getString("m"));
                        String locaKey = message.getString("loc-key");
                        JSONArray locArgsJson = message.getJSONArray("loc-args");
                        String[] locArgs = new String[locArgsJson.length()];
                        // Each loc-arg is copied out as a string. org.json's getString coerces
                        // non-string values, so numbers in the array also work.
                        for (int i = 0; i < locArgsJson.length(); ++i) {
                            locArgs[i] = locArgsJson.getString(i);
                        }
                        JSONObject pushData = new JSONObject(pushExtras.getString("p"));
                        long worldId, genericId;
                        int mode;
                        String worldIdString = pushData.getString("wid");
                        String genericIdString = pushData.getString("id");
                        String modeString = pushData.getString("mode");
                        // wid and id must parse as long and mode as int. Any bad value drops the
                        // notification before any resource lookup.
                        try {
                                worldId = Long.parseLong(worldIdString);
                                genericId = Long.parseLong(genericIdString);
                                mode = Integer.parseInt(modeString);
                        } catch (NumberFormatException e) {
                            Log.e("Notifications", "Could not get valid data from remote push notification!");
                            Log.e("Notifications", e.toString());
                            return null;
                        }

                        StringBuilder formattedText = new StringBuilder();
                        Formatter formatter = new Formatter(formattedText);
                        // Both locaKey and locaKey + "_TITLE" must exist as string resources.
                        // getIdentifier returns 0 for an unknown name, and getString then throws,
                        // which drops the notification.
                        int textResId = context.getResources().getIdentifier(locaKey, "string", context.getPackageName());
                        String localizedText = context.getResources().getString(textResId);
                        // The (Object[]) cast passes the args as the varargs array itself, so each
                        // loc-arg fills its own placeholder instead of all of them arriving as one
                        // argument.
                        formatter.format(localizedText, (Object[]) locArgs);
                        localizedText = formattedText.toString();
                        formatter.close();
                        // For a loc-key K the title comes from resource K_TITLE. For example, with
                        // wid "12", id "345" and mode "2", the extras get worldId 12, genericId
                        // 345, mode 2 and requestCode 345.
                        int textTitleResId = context.getResources().getIdentifier(locaKey + "_TITLE", "string", context.getPackageName());
                        String localizedTextTitle = context.getResources().getString(textTitleResId);
                        params.putString("title", localizedTextTitle);
                        params.putString("text", localizedText);
                        params.putLong("worldId", worldId);
                        params.putLong("genericId", genericId);
                        params.putInt("mode", mode);
                        params.putString("locaKey", locaKey);
                        // use the generic id as request code
                        params.putInt("requestCode", (int) genericId);
                    } else {
                        params = null;
                    }
                } catch (JSONException | Resources.NotFoundException e) {
                    // invalid notification payload, give debug output
                    Log.e("Notifications", "Failed to decode remote push notification!");
                    e.printStackTrace();
                    // A JSON error or a missing resource discards the whole payload rather than
                    // posting a partial notification.
                    params = null;
                }
            }
        }
        return params;
    }
}
