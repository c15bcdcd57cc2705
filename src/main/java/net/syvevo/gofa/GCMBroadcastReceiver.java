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

/**
 * Turns a push message into an ordered app broadcast. If no receiver handles it, this class posts
 * a system notification itself.
 */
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

        if(params != null)

        {
            mainIntent.putExtras(params);

            // broadcast this message, plus response receiver
            context.sendOrderedBroadcast(mainIntent, null, new BroadcastReceiver() {

                @SuppressWarnings("deprecation")
				@Override
                public void onReceive(Context context, Intent intent) {
                   
                    int result = getResultCode();
                   
                    if(result != Activity.RESULT_CANCELED) {
                        Log.d("Notifications", "MainActivity caught the broadcast, result " + result);
                    } else {
                        Log.d("Notifications", "MainActivity did not catch the broadcast");
                       
                        Bundle extras = intent.getExtras();
                       
                        // Bundle.getString uses the fallback only when the key is absent: the
                        // title falls back to SERVER_MESSAGE_TITLE and the text to a fixed line.
                        String title = extras.getString("title", context.getResources().getString(R.string.SERVER_MESSAGE_TITLE));
                        String text = extras.getString("text", "The galaxy awaits you!");
                        String locaKey = extras.getString("locaKey");
                        int notificationID = Notification.getID(locaKey);
                       
                        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                       
                        // Set the intent that will fire when the user taps the notification.
                        Intent notificationIntent = new Intent(context, MainActivity.class);
                        // All push extras are copied so MainActivity receives them when the
                        // notification is tapped.
                        notificationIntent.putExtras(intent.getExtras());
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Posting with an ID whose notification is still shown replaces that
                        // notification.
                        mManager.notify(notificationID, Notification.buildNotification(context, notificationIntent, notificationID, title, text));
                    }

                }
            }
            , null, Activity.RESULT_CANCELED, null, null);
        }
    }

	private NotificationManager mManager;
	
    /**
     * Two payload forms are accepted. With only "m", it is plain text and requestCode is 80000.
     * With "m" and "p", "m" is JSON holding loc-key and loc-args, and "p" is JSON holding wid, id
     * and mode.
     */
    private Bundle getGenericNotificationExtras(Context context, Bundle ex) {
        Bundle params = null;

        if (ex != null) {
            for (String key : ex.keySet()) {
                Log.d("Notifications", "Key: " + key);
                Log.d("Notifications", "Value: " + ex.getString(key));
            }

            params = new Bundle();
            // "p" without "m", or neither key, leads to the else branch and a null result.
            if (ex.getString("p") == null && ex.getString("m") != null) {
                // Message only
                params.putString("text", ex.getString("m"));
                params.putInt("requestCode", 80000);
            } else {
                // Message and push data
                try {
                    if (ex.getString("m") != null) {
                        JSONObject message = new JSONObject(ex.getString("m"));
                        String locaKey = message.getString("loc-key");
                        JSONArray args = message.getJSONArray("loc-args");
                        String[] vargs = new String[args.length()];
                        for (int i = 0; i < args.length(); ++i) {
                            vargs[i] = args.getString(i);
                        }
                        // Example: p = {"wid":"3","id":"42","mode":"1"} gives worldId 3, genericId
                        // 42, mode 1 and requestCode 42.
                        JSONObject plObj = new JSONObject(ex.getString("p"));
                        long watchListId, watchListAbId;
                        int notificationType;
                        String watchListIdString = plObj.getString("wid");
                        String watchListAbIdString = plObj.getString("id");
                        String tradingIdString = plObj.getString("mode");
                        // Any non-numeric id drops the whole notification.
                        try {
                                watchListId = Long.parseLong(watchListIdString);
                                watchListAbId = Long.parseLong(watchListAbIdString);
                                notificationType = Integer.parseInt(tradingIdString);
                        } catch (NumberFormatException e) {
                            Log.e("Notifications", "Could not get valid data from remote push notification!");
                            Log.e("Notifications", e.toString());
                            return null;
                        }

                        StringBuilder txt = new StringBuilder();
                        Formatter ft = new Formatter(txt);
                        // Both locaKey and locaKey + "_TITLE" must exist as string resources.
                        // getIdentifier returns 0 for an unknown name, and getString then throws,
                        // which drops the notification.
                        int textResId = context.getResources().getIdentifier(locaKey, "string", context.getPackageName());
                        String localizedText = context.getResources().getString(textResId);
                        // The cast passes loc-args as separate format arguments; for example "%1$s
                        // joined %2$s" with ["A","B"] gives "A joined B".
                        ft.format(localizedText, (Object[]) vargs);
                        localizedText = txt.toString();
                        ft.close();
                        int textTitleResId = context.getResources().getIdentifier(locaKey + "_TITLE", "string", context.getPackageName());
                        String localizedTextTitle = context.getResources().getString(textTitleResId);
                        params.putString("title", localizedTextTitle);
                        params.putString("text", localizedText);
                        params.putLong("worldId", watchListId);
                        params.putLong("genericId", watchListAbId);
                        params.putInt("mode", notificationType);
                        params.putString("locaKey", locaKey);
                        // use the generic id as request code
                        params.putInt("requestCode", (int) watchListAbId);
                    } else {
                        params = null;
                    }
                } catch (JSONException | Resources.NotFoundException e) {
                    // invalid notification payload, give debug output
                    Log.e("Notifications", "Failed to decode remote push notification!");
                    e.printStackTrace();
                    params = null;
                }
            }
        }
        return params;
    }
}
