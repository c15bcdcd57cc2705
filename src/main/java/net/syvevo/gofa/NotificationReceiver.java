/*
 * Forwards an incoming broadcast's extras to the app as an ordered broadcast. It posts a system
 * notification only when no receiver in the chain changed the result away from RESULT_CANCELED.
 * The final receiver runs last, reads the result code and, on cancel, builds the notification from
 * the extras, falling back to a default title and text.
 */
package net.syvevo.gofa;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver
{
	private NotificationManager mManager;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent main = new Intent("net.syvevo.gofa.NOTIFICATION");
		main.putExtras(intent.getExtras());

		// The starting code RESULT_CANCELED is what the final receiver sees unless a receiver of
		// this action sets another, and any other value is taken to mean the app handled it.
		context.sendOrderedBroadcast(main, null, new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent)
			{
				int result = this.getResultCode();

				if (result != Activity.RESULT_CANCELED)
				{
					Log.d("Notifications", "MainActivity caught the broadcast, result " + result);
				} 
				else
				{
					Log.d("Notifications", "MainActivity did not catch the broadcast");
					Log.d("Notifications", "Starting to show notification!");
					
					Bundle b = intent.getExtras();

					String title = b.getString("title", "Galaxy News on Fire!");
					String text = b.getString("text", "GOF Alliances awaits you!");

					int notificationID = Notification.getID(intent.getExtras());
					mManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

					Intent notificationIntent = new Intent(context, MainActivity.class);
					notificationIntent.putExtras(intent.getExtras());
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					mManager.notify(notificationID, Notification.buildNotification(context, notificationIntent, notificationID, title, text));
				}
			}
		}, null, Activity.RESULT_CANCELED, null, null);

	}
}
