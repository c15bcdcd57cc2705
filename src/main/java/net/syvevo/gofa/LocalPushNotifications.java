/*
 * Keeps a list of scheduled local notifications and saves it across sessions in a private app
 * file. Each entry is scheduled as a one-shot AlarmManager broadcast to NotificationReceiver,
 * keyed by the entry's request code. initialize must run first, because every other method uses
 * the stored activity and list. onStart reloads the list from the file and onStop writes it back.
 * The add methods record an entry and set its alarm, while the remove, cleanup and clear methods
 * pick entries and cancel their alarms through cancelNotifications. processNotification reads a
 * fired intent's extras and passes them to one of the native handlers.
 */
package net.syvevo.gofa;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class LocalPushNotifications
{
	/**
	 * Set once in initialize and used as the Context for file access, system services and intents.
	 */
	private static MainActivity mainActivity;
	
	/**
	 * Shared by every method and null until initialize runs, so calling any of them earlier throws
	 * a NullPointerException.
	 */
	private static ArrayList<NotificationBase> notifications;

	/**
	 * Type tags written before each entry in the data file, which onStart uses to pick the class
	 * to read; changing their values makes files saved earlier unreadable.
	 */
	final static int NotificationType_Generic = 1;
	final static int NotificationType_CollectJob = 2;
	final static int NotificationType_CollectConstructionJob = 3;
	
	static final int Type_CARRIER_JOB = 0;
	static final int Type_MISSION_JOB = 1;
	static final int Type_ACTIVITY_REMINDER = 2;
	static final int Type_Count = 3;
	
	static final String NOTIFICATIONS_DATA_FILE = "notesInfos";
	
	public static void initialize(MainActivity ma) 
	{
		mainActivity = ma;
		notifications = new ArrayList<NotificationBase>();
		
		// Runs after the list exists, so native code can call back into the add and remove methods
		// during init.
		init();
	}
	
	public static void onStart()
	{
		try
		{
			// Cleared first so that reloading after an earlier start does not duplicate entries.
			notifications.clear();
			FileInputStream  fileInputStream = mainActivity.openFileInput(NOTIFICATIONS_DATA_FILE);
			DataInputStream dis = new DataInputStream(fileInputStream);
			try
			{
				// File layout: an int count, then for each entry an int type tag followed by that
				// entry's own serialized data.
				int size = dis.readInt();
				for(int i=0; i<size; ++i)
				{
					int type = dis.readInt();
					switch(type)
					{
						case NotificationType_Generic:
						{
							NotificationGeneric n = new NotificationGeneric();
							n.read(dis);
							notifications.add(n);
							break;
						}
						case NotificationType_CollectJob:
						{
							NotificationCollectJob n = new NotificationCollectJob();
							n.read(dis);
							notifications.add(n);
							break;
						}
						case NotificationType_CollectConstructionJob:
						{
							NotificationCollectConstructionJob n = new NotificationCollectConstructionJob();
							n.read(dis);
							notifications.add(n);
							break;
						}
						// An unknown tag is only logged and the loop goes on to the next count.
						default:
						{
							Log.e("Notifications", "Could not find a supported NotificationType");
							break;
						}
					}
				}
			}
			finally
			{
				dis.close();
				fileInputStream.close();
			}
		}
		catch ( FileNotFoundException e )
		{
			e.printStackTrace();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	public static void onStop()
	{
		try
		{
			// MODE_PRIVATE replaces the old file, so the whole list is rewritten on each stop.
			FileOutputStream fos = mainActivity.openFileOutput(NOTIFICATIONS_DATA_FILE, Context.MODE_PRIVATE);
	
			DataOutputStream os = new DataOutputStream(fos);
			try
			{
				os.writeInt(notifications.size());
				for(int i=0; i<notifications.size(); ++i)
				{
					os.writeInt(notifications.get(i).getNotificationType());
					notifications.get(i).write(os);
				}
				os.close();
			}
			finally
			{
				os.close();
				fos.close();
			}
		}
		catch ( FileNotFoundException e )
		{
			e.printStackTrace();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	public static void addJobIsCollectableNotification(String title, String text, long fireInterval, long planetID, long structureID, long userID, long worldID)
	{

		// The fire time is now plus fireInterval plus 1000 ms; for example, now = 1,000,000 ms and
		// fireInterval = 60,000 gives 1,061,000.
		NotificationCollectJob n = new NotificationCollectJob(title, text, userID, worldID, Calendar.getInstance().getTimeInMillis()+fireInterval+1000, planetID, structureID);
		addNotification(n);
	}

	public static void addJobIsCollectableNotification(String title, String text, long fireInterval, long planetID, int structTypeIndex, int typeID, long userID, long worldID)
	{
		NotificationCollectConstructionJob n = new NotificationCollectConstructionJob(title, text, userID, worldID, Calendar.getInstance().getTimeInMillis()+ fireInterval+1000, planetID, structTypeIndex, typeID);
		addNotification(n);
	}

	
	public static void addNotification(String title, String text, long fireInterval, int type, long genericID, long userID, long worldID)
	{
		// Removing matching entries first means rescheduling the same type, genericID, user and
		// world replaces the earlier alarm instead of adding a second one.
		removeNotification(type, genericID, userID, worldID);
		
		NotificationGeneric n = new NotificationGeneric(title, text, userID, worldID, Calendar.getInstance().getTimeInMillis()+fireInterval+1000, type, genericID);
		addNotification(n);
	}
	
	private static void addNotification(NotificationBase n)
	{
		Intent alarmIntent = new Intent(mainActivity, NotificationReceiver.class);
		// These extras are what processNotification later reads to route the fired notification.
		alarmIntent.putExtras(n.getExtras());
		
		notifications.add(n);
		Log.d("Notifications", "Added: "+ n.toString());
		
		// FLAG_UPDATE_CURRENT reuses any pending intent with the same request code and receiver
		// and swaps in the new extras, so the newer alarm replaces the older one for that code.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mainActivity, n.requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
		// RTC uses wall-clock time and does not wake the device; the alarm fires at the next wake
		// after fireTimestamp.
		alarmManager.set(AlarmManager.RTC, n.fireTimestamp, pendingIntent);
	}
	
	public static void removeNotification(int type, long genericID, long userID, long worldID)
	{
		ArrayList<NotificationBase> notificationsToCancel = new ArrayList<NotificationBase>();
		// Walks backwards so remove(i) only shifts entries that have already been checked.
		for(int i=notifications.size()-1; i>=0; --i)
		{
			// Only generic entries are checked, and the tag test makes the cast below match the
			// stored class.
			if(notifications.get(i).getNotificationType() == NotificationType_Generic)
			{
				NotificationGeneric n = (NotificationGeneric)notifications.get(i);
				if( worldID == n.worldId && userID == n.userId && type == n.type && genericID == n.genericId)
				{
					notificationsToCancel.add(n);
					notifications.remove(i);
				}
			}
		}
		
		cancelNotifications(notificationsToCancel);
	}
	
	public static void removeJobIsCollectableNotification(long planetID, long structureID, long userID, long worldID)
	{
		ArrayList<NotificationBase> notificationsToCancel = new ArrayList<NotificationBase>();
		for(int i=notifications.size()-1; i>=0; --i)
		{
			if(notifications.get(i).getNotificationType() == NotificationType_CollectJob)
			{
				NotificationCollectJob n = (NotificationCollectJob)notifications.get(i);
				// Matches on the values stored in the entry's extras rather than on its fields.
				Bundle extras = n.getExtras();
				if( extras.getLong("worldId") == worldID && extras.getLong("userId") == userID && extras.getLong("planetId") == planetID && extras.getLong("structureId") == structureID) 
				{
					notificationsToCancel.add(n);
					notifications.remove(i);
				}	
			}
		}
		cancelNotifications(notificationsToCancel);
	}
	
	public static void removeJobIsCollectableNotification(long planetID, int structTypeIndex, int type, long userID, long worldID)
	{
		ArrayList<NotificationBase> notificationsToCancel = new ArrayList<NotificationBase>();
		for(int i=notifications.size()-1; i>=0; --i)
		{
			if(notifications.get(i).getNotificationType() == NotificationType_CollectConstructionJob)
			{
				NotificationCollectConstructionJob n = (NotificationCollectConstructionJob)notifications.get(i);
				Bundle extras = n.getExtras();
				// Construction entries are identified by structure type index and type id instead
				// of a structure id.
				if( extras.getLong("worldId") == worldID && extras.getLong("userId") == userID && extras.getLong("planetId") == planetID && extras.getInt("structureIdx") == structTypeIndex && extras.getInt("typeId") == type) 
				{
					notificationsToCancel.add(notifications.get(i));
					notifications.remove(i);
				}	
			}	
		}
		cancelNotifications(notificationsToCancel);
	}
	
	/**
	 * Clears shown notifications and badge counts, then scans the list. Expired entries leave the
	 * list without an alarm cancel. Once the game state is fully received, entries whose world is
	 * not in accountWorldIDs have their alarms cancelled but stay in the list. Generic entries of
	 * type 2 in the current world are cancelled and removed.
	 */
	public static void cleanup(boolean gameStateIsCreated, boolean gameStateHasReceivedFullState, long currentWorldId, long[] accountWorldIDs)
	{
		ArrayList<NotificationBase> notificationsToCancel = new ArrayList<NotificationBase>();
		
		NotificationManager notificationManager = (NotificationManager)mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes notifications already shown in the status bar; scheduled alarms are not
		// affected.
		notificationManager.cancelAll();
		
		//clear out badge count for all categories
		SharedPreferences sp = mainActivity.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		for(String category : Notification.getCategories())
		{
			// Counts
			editor.remove(category);
			editor.remove(category+Notification.COUNT_ID);
		}
		editor.apply();
		
		for(int i=notifications.size()-1; i>=0; --i)
		{
			long notificationWorldId = notifications.get(i).worldId;
			// Expired means the fire time is already past; for example, 1,061,000 against a
			// current time of 1,100,000 is dropped.
			if(notifications.get(i).fireTimestamp < Calendar.getInstance().getTimeInMillis())
			{
				notifications.remove(i);
				continue;
			}
			
			if( gameStateIsCreated && gameStateHasReceivedFullState )
			{
				// double check if we are still registered on the server this notification comes from
		        boolean hasAccountOnGameServer = false;
		        // Linear search; with an empty accountWorldIDs array, every remaining entry is
		        // cancelled in this branch.
		        for ( int j = 0; j < accountWorldIDs.length; ++j )
		        {
		            if ( accountWorldIDs[ j ] == notificationWorldId )
		            {
		                hasAccountOnGameServer = true;
		                break;
		            }
		        }
		        if ( !hasAccountOnGameServer )
		        {
					notificationsToCancel.add(notifications.get(i));
		        }
			}
			
			
			// also cancel and drop generic notifications of type 2 that belong to the current world
			if(notifications.get(i).worldId != currentWorldId) 
			{
				continue;
			}
			
			if(notifications.get(i).getNotificationType() == NotificationType_Generic)
			{
				NotificationGeneric ng = (NotificationGeneric)notifications.get(i);
				if( ng.type == 2 )
				{
					notificationsToCancel.add(notifications.get(i));
					notifications.remove(i);
				}
			}
			
		}
		cancelNotifications(notificationsToCancel);
	}
	
	/**
	 * Cancels the alarms of every entry in worldID; the entries stay in the list and are saved by
	 * the next onStop.
	 */
	public static void clearNotificationsForServer(long worldID)
	{
		ArrayList<NotificationBase> notificationsToCancel = new ArrayList<NotificationBase>();
		for(int i=notifications.size()-1; i>=0; --i)
		{
			long notificationWorldId = notifications.get(i).worldId;
			if ( worldID == notificationWorldId )
			{
				notificationsToCancel.add(notifications.get(i));
			}
		}
		cancelNotifications(notificationsToCancel);
	}
	
	private static void cancelNotifications(ArrayList<NotificationBase> notificationsToCancel)
	{
		// Returns early so the alarm service is not looked up when there is nothing to cancel.
		if(notificationsToCancel.size() == 0)
			return;
		
		AlarmManager alarmManager = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
		for(int i=0; i<notificationsToCancel.size(); ++i)
		{
			Intent notificationIntent = new Intent(mainActivity, NotificationReceiver.class);
			// Extras do not count in intent matching, so this bare intent finds the scheduled
			// pending intent by request code. FLAG_NO_CREATE returns null instead of creating one
			// when none exists.
			PendingIntent pi =PendingIntent.getBroadcast(mainActivity, notificationsToCancel.get(i).requestCode, notificationIntent, PendingIntent.FLAG_NO_CREATE);
			if(pi != null)
				alarmManager.cancel(pi);
		}	
	}
	
	/**
	 * Routing uses Bundle defaults of 0 for missing keys. worldId 0 is ignored. A non-zero
	 * planetId means a construction site if structureIdx is non-zero, otherwise a collect job if
	 * structureId is non-zero. A non-zero genericId means a remote notification if mode is
	 * non-zero, otherwise a generic one with its type.
	 */
	public static void processNotification(Intent notificationIntent, boolean wasNotificationCalledWhileInForeground)
	{
		Log.d("Notifications", "Processing notification");
		if((notificationIntent == null) || (notificationIntent.getExtras() == null))
			return;
		
		Bundle extras = notificationIntent.getExtras();
		long worldID = extras.getLong("worldId");
		String text = extras.getString("text");
		if(worldID == 0)
		{
			return;
		}
		
		if(extras.getLong("planetId") != 0)
		{
			long planetID = extras.getLong("planetId");

		  if(extras.getInt("structureIdx") != 0)
		  {
			  int structureIdx = extras.getInt("structureIdx");
			  int structTypeID = extras.getInt("typeId");
			  processConstructionSiteNotification(wasNotificationCalledWhileInForeground, worldID, planetID, structureIdx, structTypeID, text);
		  } else
		  {
	  			long structureID = extras.getLong("structureId");
	  			if(structureID != 0)
	  			{
	  				processCollectJobNotification(wasNotificationCalledWhileInForeground, worldID, planetID, structureID, text);
	  			}
		  }
		}
		else if(extras.getLong("genericId") != 0)
		{
			long genericID = extras.getLong("genericId");
			int mode = extras.getInt("mode");
			
			if(mode != 0)
			{
				String locaKey = extras.getString("locaKey");
				processRemoteNotification(wasNotificationCalledWhileInForeground, mode, worldID, genericID, text, locaKey);
			}
			else
			{
				int type = extras.getInt("type");
				processGenericNotification(wasNotificationCalledWhileInForeground, worldID, genericID, text, type);
			}
			

		}
	}
	
	/**
	 * Native handlers that receive the decoded notification data.
	 */
	private static native void init();
	private static native void processConstructionSiteNotification(boolean wasNotificationCalledWhileInForeground, long worldID, long planetID, int structureIndex, int structTypeID, String text);
	private static native void processCollectJobNotification(boolean wasNotificationCalledWhileInForeground, long worldID, long planetID, long structureID, String text);
	private static native void processGenericNotification(boolean wasNotificationCalledWhileInForeground, long worldID, long genericID, String text, int type);
	private static native void processRemoteNotification(boolean wasNotificationCalledWhileInForeground, int mode, long worldID, long genericID, String text, String locaKey);
}
