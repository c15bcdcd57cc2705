/*
 * Drives MainActivity under Robolectric and checks what reaches the native layer, read back from
 * Engine's recorded call strings, and the platform state the activity changes. Most tests begin
 * with start(), which empties that record before launching, so each assertion sees only its own
 * calls. assertInOrder checks a required call order while letting other calls sit in between, and
 * touch builds the multi-pointer events the activity consumes. The tests cover startup order, link
 * intents and tapped text links, back-key and touch forwarding, and how lifecycle steps and
 * activity results reach the wrappers and the movie player.
 */
package net.syvevo.gofa;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.EditText;

import com.adjust.sdk.Adjust;

import java.io.File;
import java.util.List;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.ExceptionHandler;
import net.syvevo.ae3.AE3Activity;
import net.syvevo.ae3.GLViewRenderer;
import net.syvevo.downloader.DownloaderActivityTest;
import net.syvevo.gofa.marketing.fyber.FyberWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Clears Engine's record first, so calls left by an earlier launch cannot leak into this
	 * test's assertions.
	 */
	private ActivityController<MainActivity> start() throws Exception
	{
		Engine.clear();
		return Game.start();
	}

	/**
	 * Passes when the prefixes match calls in the given order, with any unmatched calls between
	 * them, in one greedy pass. For calls [a1, x, b2] and prefixes [a, b], i climbs to 2 and it
	 * passes; for [b2, a1] only a matches, i ends at 1 and it fails. The failure message is the
	 * whole call list, to show where the order broke. With no prefixes it always passes.
	 */
	private static void assertInOrder(List<String> calls, String... prefixes)
	{
		int i = 0;
		for (String call : calls)
		{
			// The bound check stops matching once every prefix is found, so later calls cannot
			// index past the array.
			if (i < prefixes.length && call.startsWith(prefixes[i]))
			{
				i++;
			}
		}
		assertEquals(calls.toString(), prefixes.length, i);
	}

	private static MotionEvent touch(int action, float... xy)
	{
		// One pointer per (x, y) pair in xy; an odd trailing value is dropped by the integer
		// division.
		PointerProperties[] p = new PointerProperties[xy.length / 2];
		PointerCoords[] c = new PointerCoords[p.length];
		for (int i = 0; i < p.length; i++)
		{
			p[i] = new PointerProperties();
			// Ids start at 3 so a pointer's id differs from its index, letting the touch test tell
			// which of the two the activity reports.
			p[i].id = i + 3;
			c[i] = new PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		// Down and event times, meta and button state, device, edge flags, source and flags are
		// all zero; both precisions are 1.
		return MotionEvent.obtain(0, 0, action, p.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void startWithTheAssetSetsUpTheGameScreen() throws Exception
	{
		ActivityController<MainActivity> c = start();
		MainActivity a = c.get();
		GLSurfaceView view = a.getGlView();
		assertSame(view, shadowOf(a).getContentView());
		// These fields are private to GLSurfaceView, so reflection is the only way to see that the
		// game's renderer and EGL config chooser were installed.
		assertTrue(ReflectionHelpers.getField(view, "mRenderer") instanceof GLViewRenderer);
		assertTrue(ReflectionHelpers.getField(view, "mEGLConfigChooser") instanceof AlliancesEglConfigChooser);
		String dirs = "NativeHandler.SetDirectories(" + a.getFilesDir() + ", " + a.getExternalFilesDir(null) + ", " + a.getCacheDir() + ")";
		String asset = "NativeHandler.SetAssetFileName(assets.ae3)";
		// AE3Activity.onCreate (super) sends the directories and asset, then MainActivity's order.
		assertInOrder(Engine.calls(), dirs, asset, "JniHelper.init()", "Breakpad.init(" + Constants.FILES_PATH + ")",
				"GpgHelper.nativeOnActivityCreated(", "PlatformTextboxItem.init()", "MoviePlayer.init()",
				"DeviceInfo.setLanguage(en)", "DeviceInfo.setDeviceType(" + Build.MANUFACTURER + " " + Build.MODEL + ")",
				"DeviceInfo.setOsVersion(" + Build.VERSION.RELEASE + ")", "DeviceInfo.setDisplayDimensions([320, 470, ",
				"DeviceInfo.setVendorId(", "BundleInfo.setBundleVersion(2.1)", "Localization.init(,, .)", "FModSound.init()",
				"ExternalStorage.init()", "IAPController.init()", "FLTracker.initWithAppCode(gof_dominion_android)",
				"LocalPushNotifications.init()", "GpgHelper.nativeOnActivityStarted(", "GpgHelper.nativeOnActivityResumed(");

		// Cleared again so the next assertion checks exactly what a new intent triggers.
		Engine.clear();
		c.newIntent(Game.intent().setData(Uri.parse("gofa://fleet/42/attack")));
		// A new link intent re-sends the directories and asset before the link, which arrives as
		// its host followed by its path segments.
		assertEquals(asList(dirs, asset, "GofaLinkHandler.processLink([fleet, 42, attack])"), Engine.calls());
	}

	@Test
	public void linksGoToTheEngineAsTokensAndTappedTextLinksComeBack() throws Exception
	{
		// Boots a simulated device with no activity running, unlike start(), so the launch goes
		// through the app's normal entry point.
		Device.boot();
		// A tapped link goes through the downloader screen, which finds the game's assets.
		Device.placeExpansionFile(Device.mainExpansionFileName(), DownloaderActivityTest.zip(File.createTempFile("obb", ".zip"), "asset"));
		Device.launch(new Intent(Intent.ACTION_MAIN));
		Device.settle(20000);
		Engine.clear();
		// An address that is not a gofa link must produce no engine call at all.
		Device.open(Uri.parse("https://example.org"));
		Device.settle(1000);
		assertEquals(asList(), Engine.calls());

		// A read-only text box holding a gofa link, sized and shown so it gets an EditText the
		// test can touch.
		PlatformTextboxItem item = new PlatformTextboxItem(7);
		item.constructTextField();
		item.setEditable(false);
		item.setText("gofa://fleet/42/attack");
		item.updateXYUV(0, 0, 300, 100);
		item.setVisible(true);
		// Runs the UI work the text box posted, so the field exists before it is read.
		shadowOf(getMainLooper()).idle();
		EditText field = ReflectionHelpers.getField(item, "textField");
		field.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 50));
		// A finger shifts a little during a tap.
		for (int i = 0; i < 10; i++)
		{
			field.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 54));
		}
		// The up lands 4 pixels below the down and still counts as a tap, so the link reaches the
		// engine as tokens.
		field.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 54));
		Device.settle(1000);
		assertEquals(asList("GofaLinkHandler.processLink([fleet, 42, attack])"), Engine.calls("GofaLinkHandler"));
	}

	@Test
	public void linkTokensAreTheHostThenThePathAndOnlyGofaCounts() throws Exception
	{
		ActivityController<MainActivity> c = start();
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("GOFA://planet")));
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gofas://fleet/1")));
		assertEquals(asList("GofaLinkHandler.processLink([planet])"), Engine.calls("GofaLinkHandler"));
		// The pattern also finds a link inside running text, which a text box must do to find it.
		assertTrue(GofaLinkHandler.LINK_PATTERN.matcher("at gofa://fleet/1 now").find());
	}

	@Test
	public void backGoesToTheEngineAndTouchesOnlyOnceTheSurfaceExists() throws Exception
	{
		MainActivity a = start().get();
		Engine.clear();
		// Back down and up are both consumed and forwarded as key code 4; volume up is not
		// forwarded, and back does not finish the activity.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(a.isFinishing());
		assertEquals(asList("NativeHandler.onKeyDown(4)", "NativeHandler.onKeyUp(4)"), Engine.calls());

		// With no surface yet, touches are dropped; calling the renderer's onSurfaceCreated lets
		// the next one through.
		AE3Activity.SurfaceCreated = false;
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		assertEquals(asList(), Engine.calls("TouchHandler"));
		((GLViewRenderer) ReflectionHelpers.getField(a.getGlView(), "mRenderer")).onSurfaceCreated(null, null);
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		// A second pointer's down or up belongs to that pointer only; the others moved.
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1, 2, 3, 4));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 1, 2, 3, 4));
		// Each call reads (action, pointer id, x, y). The pointer-down event carries index 1, so
		// id 4 gets action 5 and id 3 a move (2); the pointer-up event has index bits 0, so id 3
		// gets 6 and id 4 a move.
		assertEquals(asList("TouchHandler.touch(0, 3, 10.0, 20.0)", "TouchHandler.touch(2, 3, 1.0, 2.0)", "TouchHandler.touch(5, 4, 3.0, 4.0)",
				"TouchHandler.touch(6, 3, 1.0, 2.0)", "TouchHandler.touch(2, 4, 3.0, 4.0)"), Engine.calls("TouchHandler"));
	}

	/**
	 * Whether the activity's notificationReceiver is among the application's registered receivers,
	 * compared by identity.
	 */
	private static boolean registered(MainActivity a)
	{
		for (ShadowApplication.Wrapper w : shadowOf(a.getApplication()).getRegisteredReceivers())
		{
			if (w.broadcastReceiver == a.notificationReceiver)
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void lifecycleAndResultsReachTheWrappers() throws Exception
	{
		// Cleared first, so the check below proves that startup itself installs the crash
		// ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(null);
		ActivityController<MainActivity> c = start();
		MainActivity a = c.get();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
		assertTrue(Adjust.resumed && Adjust.activity == a && registered(a));
		// One BranchWrapper call at start; the restart further down adds a second.
		assertEquals(1, Engine.calls("BranchWrapper.").size());
		// An empty file and a 1000 ms duration from the provider are enough for MoviePlayer to
		// start a shadow player; the path is given relative to the external files directory.
		new File(a.getExternalFilesDir(null), "m.mp4").createNewFile();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		new MoviePlayer(9, "/m.mp4");
		shadowOf(getMainLooper()).idle();
		// The player is held in a static field, read by reflection to check its state across the
		// lifecycle.
		MediaPlayer movie = ReflectionHelpers.getStaticField(MoviePlayer.class, "mMediaP");

		// Pausing clears Adjust.resumed, unregisters the receiver and pauses the movie; resuming
		// restores all three.
		c.pause();
		assertFalse(Adjust.resumed || registered(a));
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(movie).getState());
		c.resume();
		assertTrue(Adjust.resumed && registered(a));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(movie).getState());

		// Offers must be available before startVideo launches the video activity; its request code
		// is taken from that started intent and fed back with a finished status.
		FyberWrapper.INSTANCE.onSPBrandEngageOffersAvailable(new Intent("offer"));
		FyberWrapper.startVideo();
		int code = shadowOf(a).getNextStartedActivityForResult().requestCode;
		a.onActivityResult(code, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));
		assertEquals(1, Engine.calls("FyberWrapper.videoPlaybackCompleted()").size());
		// The same result also reaches GpgHelper, with RESULT_OK shown as -1.
		assertEquals(1, Engine.calls("GpgHelper.nativeOnActivityResult(" + a + ", " + code + ", -1, ").size());

		c.pause().stop().restart().resume();
		assertEquals(2, Engine.calls("BranchWrapper.").size());
		c.pause().stop().destroy();
		// Destroy releases the movie player and unbinds one service connection.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(movie).getState());
		assertEquals(1, shadowOf(a.getApplication()).getUnboundServiceConnections().size());
		String gpg = "GpgHelper.nativeOnActivity";
		// The GpgHelper lifecycle calls in the order the steps above produced them, starting from
		// the first pause.
		assertInOrder(Engine.calls(gpg), gpg + "Paused", gpg + "Resumed", gpg + "Result", gpg + "Paused", gpg + "Stopped",
				gpg + "Started", gpg + "Resumed", gpg + "Paused", gpg + "Stopped", gpg + "Destroyed");
	}
}
