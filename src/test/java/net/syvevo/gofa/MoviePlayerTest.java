/*
 * Checks that MoviePlayer, started from an engine thread, shows a video fitted over the GL view,
 * and that skip, completion, errors, missing files and the activity lifecycle each end or hold
 * playback. Setup fixes the screen at 1080x1920 and makes each shadow player report a 1280x720
 * video of 5000 ms, keeping the newest shadow in player. play builds the player off the main
 * thread, then idles the main looper so the UI work it posted runs before the checks.
 */
package net.syvevo.gofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest
{
	private ActivityController<MainActivity> game;
	private ShadowMediaPlayer player;

	/** As the engine calls: from its own thread. */
	static void onEngineThread(Runnable call) throws InterruptedException
	{
		// Joining waits until the call has finished, so the test reads its effects in order.
		Thread t = new Thread(call);
		t.start();
		t.join();
	}

	@Before
	public void gameWithIntroMovie() throws Exception
	{
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi"); // 1080x1920
		// The 5000 ms duration is what the completion test idles through.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 1280);
			ReflectionHelpers.setField(shadow, "videoHeight", 720);
			// Each new player replaces this, so it always refers to the most recent movie.
			player = shadow;
		});
		File movies = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "movies");
		movies.mkdirs();
		// An empty file is enough, since the shadow player takes its details from the provider.
		new File(movies, "intro.mp4").createNewFile();
		game = Game.start();
		// Cleared after startup so only the movie's own engine calls are checked.
		Engine.clear();
	}

	private void play(long ptr, String file) throws InterruptedException
	{
		onEngineThread(() -> new MoviePlayer(ptr, file));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View view(int id)
	{
		return game.get().findViewById(id);
	}

	private void tap()
	{
		view(R.id.surfaceView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void playsFittedOverTheGlViewAndSkipStopsIt() throws Exception
	{
		play(7, "/movies/intro.mp4");

		assertEquals(View.INVISIBLE, game.get().getGlView().getVisibility());
		assertEquals(State.STARTED, player.getState());
		View surface = view(R.id.surfaceView);
		assertEquals(View.VISIBLE, ((View) surface.getParent()).getVisibility());
		assertEquals(1080, surface.getLayoutParams().width);
		// Fitted to the width: 1080 × 720 / 1280 = 607.5, checked as 608.
		assertEquals(608, surface.getLayoutParams().height);
		View skip = view(R.id.skipButtonId);
		// Skip starts hidden, and each tap on the surface toggles it.
		assertEquals(View.GONE, skip.getVisibility());
		tap();
		assertEquals(View.VISIBLE, skip.getVisibility());
		tap();
		assertEquals(View.GONE, skip.getVisibility());
		tap();

		skip.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Skip removes the surface view, shows the GL view again, releases the player and reports
		// the stop with the same pointer value.
		assertNull(view(R.id.surfaceView));
		assertEquals(View.VISIBLE, game.get().getGlView().getVisibility());
		assertEquals(State.END, player.getState());
		assertEquals(Arrays.asList("MoviePlayer.stopVideo(7)"), Engine.calls("MoviePlayer."));
	}

	@Test
	public void completionErrorAndMissingFileEndTheMovie() throws Exception
	{
		play(1, "/movies/intro.mp4");
		// Idling 5 seconds plays the 5000 ms movie to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		play(2, "/movies/intro.mp4");
		player.invokeErrorListener(1, -1004);
		onEngineThread(() -> new MoviePlayer(3, "/movies/missing.mp4"));
		// Read before the main looper runs, so the missing file's stopVideo(3) must already be
		// recorded without any posted work.
		List<String> stops = Engine.calls("MoviePlayer.");
		shadowOf(Looper.getMainLooper()).idle();

		// ShadowMediaPlayer keeps the listeners after release: the error also completes
		assertTrue(stops.containsAll(Arrays.asList("MoviePlayer.stopVideo(1)", "MoviePlayer.stopVideo(2)",
				"MoviePlayer.stopVideo(3)")));
		assertNull(view(R.id.surfaceView));
		assertEquals(View.VISIBLE, game.get().getGlView().getVisibility());
	}

	@Test
	public void lifecycleActsOnThePlayingPlayer() throws Exception
	{
		play(4, "/movies/intro.mp4");
		game.pause();
		assertEquals(State.PAUSED, player.getState());
		game.resume();
		assertEquals(State.STARTED, player.getState());

		// In the background the surface goes away and comes back. A player acts as a device's does.
		player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		game.pause().stop();
		SurfaceView surface = (SurfaceView) view(R.id.surfaceView);
		// Replays a surface loss and return while stopped; after restart and resume the player
		// must be playing again.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceDestroyed(surface.getHolder());
			callback.surfaceCreated(surface.getHolder());
		}
		game.restart().resume();
		assertEquals(State.STARTED, player.getState());
		game.pause().stop().destroy();
		// Destroying the activity releases the player.
		assertEquals(State.END, player.getState());
	}
}
