/*
 * Checks how the renderer and AE3Activity pass surface changes, frames and queued system events to
 * the engine, by comparing the calls recorded by Engine. start() drains the events queued while
 * the game started and clears that record, so each test sees only the calls it causes. post()
 * queues events without strings and then clears the record again.
 */
package net.syvevo.ae3;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.List;

import net.syvevo.SystemEvent.NativeSystemEventHandler;
import net.syvevo.SystemEvent.SystemEventType;
import net.syvevo.gofa.Game;
import net.syvevo.gofa.Engine;
import net.syvevo.gofa.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AE3ActivityTest
{
	private MainActivity game;
	private GLViewRenderer renderer;

	private void start() throws Exception
	{
		game = Game.start().get();
		renderer = Game.renderer(game);
		while (NativeSystemEventHandler.EventAvailable() != 0)
		{
			NativeSystemEventHandler.LoadNextEvent();
		}
		Engine.clear();
	}

	private static void post(int... types)
	{
		for (int type : types)
		{
			NativeSystemEventHandler.PostSystemEvent(type, 0, null);
		}
		Engine.clear();
	}

	@Test
	public void theRendererHandsSurfaceAndFramesToTheEngineAndRunsItsEvents() throws Exception
	{
		start();
		// The flag is reset first so the assertion proves that onSurfaceCreated set it, not
		// startup.
		AE3Activity.SurfaceCreated = false;
		renderer.onSurfaceCreated(null, null);
		assertTrue(AE3Activity.SurfaceCreated);
		renderer.onSurfaceChanged(null, 320, 470);
		assertEquals(asList("NativeHandler.onSurfaceCreated()", "NativeHandler.onSurfaceChanged(320, 470)"), Engine.calls());

		post(SystemEventType.OPEN_ACHIEVEMENTS);
		renderer.onDrawFrame(null);
		List<String> calls = Engine.calls();
		// Each frame processes incoming events before drawing. The queued achievements request is
		// served within that same frame, which leaves the queue empty.
		assertEquals(asList("NativeSystemEventHandler.ProcessIncomingSystemEvents()", "NativeHandler.onDrawFrame()"), calls.subList(0, 2));
		assertTrue(calls.contains("NativeHandler.openAchievements()"));
		assertEquals(0, NativeSystemEventHandler.EventAvailable());
	}

	@Test
	public void quitAsksThePlayerAndOnlyYesFinishes() throws Exception
	{
		start();
		// The first pass answers No, which must close the dialog and keep the game running; the
		// second pass checks that again before answering Yes.
		for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE})
		{
			post(SystemEventType.QUIT);
			renderer.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertFalse(game.isFinishing());
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
		assertTrue(game.isFinishing());
	}

	@Test
	public void googlePlayGamesRequestsOfTheEngineGoBackToItsGpgCalls() throws Exception
	{
		start();
		post(SystemEventType.SHOW_ALL_LEADERBOARDS, SystemEventType.BEGIN_GOOGLE_PLUS_LOGIN, SystemEventType.OPEN_ACHIEVEMENTS);
		// Handling is called directly, without a frame, and the NativeHandler calls must come in
		// the order the events were posted.
		game.handleEventsRaisedByGame();
		assertEquals(asList("NativeHandler.showAllLeaderboards()", "NativeHandler.beginGooglePlusLogin()", "NativeHandler.openAchievements()"),
				Engine.calls("NativeHandler."));
	}
}
