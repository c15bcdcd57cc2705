/*
 * Checks the game's notifications: alarms the engine schedules through LocalPushNotifications,
 * their save file, cleanup, what happens when they fire, server pushes, tapping a notification,
 * and push registration. Each test boots a simulated device and reads alarms and posted
 * notifications from the Robolectric shadows of AlarmManager and NotificationManager. Alarms are
 * found by their PendingIntent request code; fire and push deliver a broadcast and idle the main
 * looper so receivers run. A resumed game receives each event as an engine call; otherwise it is
 * posted to the status bar.
 */
package net.syvevo.gofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.syvevo.downloader.DownloaderActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	/**
	 * A push message and its parameters; the expected engine call shows the text built from the
	 * args and the mode, world and id taken from P.
	 */
	private static final String ATTACK = "{\"loc-key\":\"BATTLE_ATTACK\",\"loc-args\":[\"A\",\"B\"]}";
	private static final String P = "{\"wid\":\"3\",\"id\":\"42\",\"mode\":\"1\"}";
	private static final String PROCESS = "LocalPushNotifications.process";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager bar;

	@Before
	public void boot() throws Exception
	{
		Device.boot();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private ActivityController<MainActivity> game()
	{
		// setup creates, starts and resumes, so the game is in the foreground.
		return Robolectric.buildActivity(MainActivity.class, Game.intent()).setup();
	}

	/**
	 * Returns null when no alarm has that request code.
	 */
	private ScheduledAlarm find(int requestCode)
	{
		for (ScheduledAlarm a : alarms.getScheduledAlarms())
		{
			if (shadowOf(a.operation).getRequestCode() == requestCode)
			{
				return a;
			}
		}
		return null;
	}

	private Bundle alarm(int requestCode)
	{
		ScheduledAlarm a = find(requestCode);
		return a == null ? null : shadowOf(a.operation).getSavedIntent().getExtras();
	}

	private void fire(int requestCode)
	{
		alarms.fireAlarm(find(requestCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The number of entries that onStop wrote to notesInfos. */
	private int saved(ActivityController<MainActivity> c) throws Exception
	{
		// Pausing and stopping makes onStop write the file; its first int is the entry count.
		c.pause().stop();
		try (DataInputStream in = new DataInputStream(app.openFileInput("notesInfos")))
		{
			return in.readInt();
		}
		finally
		{
			// Restarting and resuming in finally puts the game back in the foreground even if
			// reading fails.
			c.restart().resume();
		}
	}

	private void push(String m, String p)
	{
		// A push as delivered: RECEIVE action, category and package set to this app, with m the
		// message and p its parameters.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
		app.sendBroadcast(i.putExtra("m", m).putExtra("p", p));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String shown(int id, String key)
	{
		// Returns null when the notification lacks that key.
		CharSequence s = bar.getNotification(id).extras.getCharSequence(key);
		return s == null ? null : s.toString();
	}

	private List<Intent> registrations()
	{
		List<Intent> asks = new ArrayList<>();
		for (Intent i : shadowOf(app).getAllStartedServices())
		{
			if ("com.google.android.c2dm.intent.REGISTER".equals(i.getAction()))
			{
				asks.add(i);
			}
		}
		return asks;
	}

	@Test
	public void engineSchedulesReplacesAndRemovesAGenericAlarm() throws Exception
	{
		ActivityController<MainActivity> c = game();
		long now = System.currentTimeMillis();
		// The same arguments twice leave one alarm, the second replacing the first; arguments are
		// title, text, delay in ms, type, generic id, user and world.
		LocalPushNotifications.addNotification("T", "X", 60000, 1, 42, 5, 7);
		LocalPushNotifications.addNotification("T", "X", 60000, 1, 42, 5, 7);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm a = find(42);
		assertEquals(AlarmManager.RTC, a.type);
		// With a 60000 ms delay and a 1000 ms tolerance, any trigger from 60000 to 62000 ms after
		// now passes.
		assertEquals(now + 61000, a.triggerAtTime, 1000);
		assertEquals(NotificationReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
		Bundle e = alarm(42);
		// The generic id 42 also serves as the request code.
		assertEquals("[T, X, 5, 7, 1, 42, 42]", Arrays.asList(e.getString("title"), e.getString("text"), e.getLong("userId"),
				e.getLong("worldId"), e.getInt("type"), e.getLong("genericId"), e.getInt("requestCode")).toString());
		assertEquals(1, saved(c));
		// World 8 does not match the alarm's world 7, so the alarm stays.
		LocalPushNotifications.removeNotification(1, 42, 5, 8);
		assertNotNull(find(42));
		LocalPushNotifications.removeNotification(1, 42, 5, 7);
		assertNull(find(42));
		assertEquals(0, saved(c));
	}

	@Test
	public void jobAlarmsHaveTheirOwnCodesAndAllKindsAreReadBackByTheNextStart() throws Exception
	{
		ActivityController<MainActivity> c = game();
		LocalPushNotifications.addJobIsCollectableNotification("C", "cj", 60000, 10L, 20L, 5L, 7L);
		LocalPushNotifications.addJobIsCollectableNotification("K", "kj", 60000, 10L, 3, 4, 5L, 7L);
		LocalPushNotifications.addNotification("T", "X", 60000, 1, 42, 5, 7);
		assertEquals(3, saved(c));
		// Collect-job code: planet 10 + structure 20 + user 5 + 100 = 135.
		Bundle collect = alarm(10 + 20 + 5 + 100);
		assertEquals("[C, 10, 20]", Arrays.asList(collect.getString("title"), collect.getLong("planetId"), collect.getLong("structureId")).toString());
		// Construction code: planet 10 + index 3 + user 5 = 18, with no offset.
		Bundle construct = alarm(10 + 3 + 5);
		assertEquals("[K, 10, 3, 4]", Arrays.asList(construct.getString("title"), construct.getLong("planetId"),
				construct.getInt("structureIdx"), construct.getInt("typeId")).toString());
		c.pause().stop().destroy();

		// The new game reads the saved list back, so removals work on alarms it did not schedule
		// itself.
		game();
		LocalPushNotifications.removeJobIsCollectableNotification(10L, 20L, 5L, 7L);
		assertNull(find(135));
		assertNotNull(find(18));
		// This gives the same code 18 but type 5 instead of 4, and the alarm stays, so matching
		// checks the type too.
		LocalPushNotifications.removeJobIsCollectableNotification(10L, 3, 5, 5L, 7L);
		assertNotNull(find(18));
		LocalPushNotifications.removeJobIsCollectableNotification(10L, 3, 4, 5L, 7L);
		assertNull(find(18));
		LocalPushNotifications.removeNotification(1, 42, 5, 7);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void cleanupDropsExpiredCancelsForeignWorldsAndCurrentWorldType2() throws Exception
	{
		ActivityController<MainActivity> c = game();
		// A negative delay makes this alarm already expired; the others differ by type and world.
		LocalPushNotifications.addNotification("T", "old", -5000, 1, 61, 5, 7);
		LocalPushNotifications.addNotification("T", "two", 60000, 2, 50, 5, 7);
		LocalPushNotifications.addNotification("T", "two8", 60000, 2, 51, 5, 8);
		LocalPushNotifications.addNotification("T", "nine", 60000, 1, 60, 5, 9);
		LocalPushNotifications.cleanup(true, false, 7, new long[] {7});
		assertNull(find(50));
		assertNotNull(find(51));
		assertNotNull(find(60));
		// Two saved: 50 is cancelled and the expired one dropped, leaving 51 and 60.
		assertEquals(2, saved(c));
		// World 9 survived the first call though not in {7}, so dropping it takes the second flag;
		// world 8 is in the list here and stays.
		LocalPushNotifications.cleanup(true, true, 7, new long[] {7, 8});
		assertNull(find(60));
		assertNotNull(find(51));
		LocalPushNotifications.clearNotificationsForServer(8);
		assertNull(find(51));
	}

	@Test
	public void alarmGoesToTheResumedGameElseIsPostedAsNotification()
	{
		ActivityController<MainActivity> c = game();
		LocalPushNotifications.addNotification("T", "X", 60000, 1, 42, 5, 7);
		Engine.clear();
		fire(42);
		assertEquals(Arrays.asList("LocalPushNotifications.processGenericNotification(true, 7, 42, X, 1)"), Engine.calls(PROCESS));
		// The log shows the activity took the broadcast, with RESULT_OK's value -1.
		assertTrue(ShadowLog.getLogsForTag("Notifications").toString().contains("MainActivity caught the broadcast, result -1"));
		assertEquals(0, bar.size());

		c.pause();
		Engine.clear();
		// Scheduled again, this time with the game paused.
		LocalPushNotifications.addNotification("T", "X", 60000, 1, 42, 5, 7);
		fire(42);
		assertEquals(0, Engine.calls(PROCESS).size());
		assertEquals("T", shown(Notification.ID_GENERIC, "android.title"));
		assertEquals("X", shown(Notification.ID_GENERIC, "android.text"));
	}

	@Test
	public void jobAlarmsSelectTheirCallsAndNotificationsStackPerCategoryUntilCleanup()
	{
		ActivityController<MainActivity> c = game();
		LocalPushNotifications.addJobIsCollectableNotification("C", "cj", 60000, 10L, 20L, 5L, 7L);
		LocalPushNotifications.addJobIsCollectableNotification("K", "kj", 60000, 10L, 3, 4, 5L, 7L);
		Engine.clear();
		// Collect and construction alarms reach the engine through different calls, each with its
		// own ids and text.
		fire(135);
		fire(18);
		assertEquals(Arrays.asList("LocalPushNotifications.processCollectJobNotification(true, 7, 10, 20, cj)",
				"LocalPushNotifications.processConstructionSiteNotification(true, 7, 10, 3, 4, kj)"), Engine.calls(PROCESS));

		c.pause();
		// Six generic alarms fired while paused stack into one notification; from the second on,
		// the title and number count them.
		for (int i = 1; i <= 6; ++i)
		{
			LocalPushNotifications.addNotification("T", "t" + i, 60000, 1, 100 + i, 5, 7);
			fire(100 + i);
			if (i == 2)
			{
				assertEquals("2 new notifications", shown(Notification.ID_GENERIC, "android.title"));
				assertEquals(2, bar.getNotification(Notification.ID_GENERIC).number);
			}
		}
		android.app.Notification stacked = bar.getNotification(Notification.ID_GENERIC);
		assertEquals("6 new notifications", shown(Notification.ID_GENERIC, "android.title"));
		// Only five text lines are shown; the sixth is summed up as "+1 more".
		assertEquals(5, stacked.extras.getCharSequenceArray("android.textLines").length);
		assertEquals("+1 more", shown(Notification.ID_GENERIC, "android.summaryText"));
		LocalPushNotifications.addJobIsCollectableNotification("C", "cj", 60000, 10L, 20L, 5L, 7L);
		fire(135);
		// Job-ready notifications use their own id and stay out of the stack.
		assertEquals("C", shown(Notification.ID_JOB_READY, "android.title"));

		// Cleanup empties the status bar and resets the stack, so the next alarm shows its own
		// title again.
		LocalPushNotifications.cleanup(false, false, 7, new long[0]);
		assertEquals(0, bar.size());
		LocalPushNotifications.addNotification("T", "t7", 60000, 1, 107, 5, 7);
		fire(107);
		assertEquals("T", shown(Notification.ID_GENERIC, "android.title"));
	}

	@Test
	public void pushGoesToTheResumedGameElseIsPostedAndBrokenPushesAreDropped()
	{
		ActivityController<MainActivity> c = game();
		Engine.clear();
		push(ATTACK, P);
		// Resumed, the engine gets the push with true first, and nothing is posted.
		assertEquals(Arrays.asList("LocalPushNotifications.processRemoteNotification(true, 1, 3, 42, A attacks B!, BATTLE_ATTACK)"), Engine.calls(PROCESS));
		assertEquals(0, bar.size());

		c.pause();
		// A plain message with no parameters becomes a generic notification with a fixed title.
		push("Hello", null);
		assertEquals("Message from the server", shown(Notification.ID_GENERIC, "android.title"));
		assertEquals("Hello", shown(Notification.ID_GENERIC, "android.text"));
		push(ATTACK, P);
		assertEquals("Under attack", shown(Notification.ID_ATTACK, "android.title"));
		assertEquals("A attacks B!", shown(Notification.ID_ATTACK, "android.text"));
		// Truncated JSON, a loc-key other than BATTLE_ATTACK with empty args, a non-numeric id and
		// a missing message are each dropped: no new notification, and the only engine call is the
		// resumed one.
		push("{\"loc-key\":", P);
		push("{\"loc-key\":\"NEWER_EVENT\",\"loc-args\":[]}", P);
		push(ATTACK, "{\"wid\":\"3\",\"id\":\"x42\",\"mode\":\"1\"}");
		push(null, P);
		assertEquals(2, bar.size());
		assertEquals(1, Engine.calls(PROCESS).size());
	}

	@Test
	public void tappingANotificationOpensTheGameWithItsExtras() throws Exception
	{
		// No game runs here; the expansion file lets the launch pass the downloader and reach
		// MainActivity.
		Device.placeExpansionFile(Device.mainExpansionFileName(), DownloaderActivityTest.zip(tmp.newFile(), "asset"));
		push(ATTACK, P);
		push("Hello", null);
		Engine.clear();

		bar.getNotification(Notification.ID_ATTACK).contentIntent.send();
		Device.settle(20000);
		assertTrue(Device.top() instanceof MainActivity);
		// Opening from a notification passes false first, where a push to the resumed game passes
		// true.
		assertEquals(Arrays.asList("LocalPushNotifications.processRemoteNotification(false, 1, 3, 42, A attacks B!, BATTLE_ATTACK)"), Engine.calls(PROCESS));

		bar.getNotification(Notification.ID_GENERIC).contentIntent.send();
		Device.settle(5000);
		// The generic notification opens the game with its text as an extra, and makes no engine
		// call.
		assertEquals("Hello", Device.top().getIntent().getStringExtra("text"));
		assertEquals(1, Engine.calls(PROCESS).size());
	}

	@Test
	public void gcmRegistrationIsAskedForStoredAndHandedToTheEngine()
	{
		ActivityController<MainActivity> c = game();
		// Startup sends the registration request to the platform services package with the sender
		// id and the app's identity.
		Intent ask = registrations().get(0);
		assertEquals("com.google.android.gms", ask.getPackage());
		assertEquals(app.getString(R.string.gcm_sender_id), ask.getStringExtra("sender"));
		assertNotNull(ask.getParcelableExtra("app"));
		int asked = registrations().size();

		Intent reply = new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName());
		// The error goes on a copy, so reply itself stays without it; the error stores nothing,
		// tells the engine nothing, and the next resume asks again.
		app.sendBroadcast(new Intent(reply).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		shadowOf(Looper.getMainLooper()).idle();
		c.pause().resume();
		assertEquals(asked + 1, registrations().size());
		assertTrue(Engine.calls("GCMHelper").isEmpty());

		// Now reply carries only the id, which is stored and handed to the engine.
		app.sendBroadcast(reply.putExtra("registration_id", "reg-1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("GCMHelper.setRegistrationId(reg-1)"), Engine.calls("GCMHelper"));
		c.pause().resume();
		c.pause().stop().destroy();
		Engine.clear();
		game();
		assertEquals(Arrays.asList("GCMHelper.setRegistrationId(reg-1)"), Engine.calls("GCMHelper"));
		// The stored id reaches the engine on the next start, and neither that resume nor the new
		// launch asks to register again.
		assertEquals(asked + 1, registrations().size());
	}
}
