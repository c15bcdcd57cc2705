/*
 * Runs the game's GL renderer against a GL10 proxy and checks what the system events posted by the
 * engine lead to: clipboard text, a browser intent, a log line for a type the test treats as
 * unknown, and a screenshot saved as PNG and then shared. Each test starts the game with a 4×2
 * surface. frames() posts events and draws frames on a separate thread, as the engine would, then
 * idles the main looper so that work handed to the main thread has run before anything is
 * asserted.
 */
package net.syvevo.SystemEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import net.syvevo.ae3.GLViewRenderer;
import net.syvevo.gofa.Game;
import net.syvevo.gofa.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest
{
	private MainActivity game;
	private GLViewRenderer renderer;
	// GL's pixels are RGBA bytes from the bottom row up: a red and a blue one at the bottom left.
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
		// Every GL call returns null; only glReadPixels writes. It fills the first two ints of its
		// pixel buffer (argument 6) and leaves the rest zero, so just two pixels of the frame have
		// colour.
		if (m.getName().equals("glReadPixels"))
		{
			((IntBuffer) a[6]).put(0, 0xFF0000FF).put(1, 0xFFFF0000);
		}
		return null;
	});

	@Before
	public void setUp() throws Exception
	{
		game = Game.start().get();
		renderer = Game.renderer(game);
		// With a 4×2 surface, GL's bottom row becomes row 1 of the top-down bitmap, so the
		// coloured pixels are expected at (0, 1) and (1, 1), and (0, 0) stays 0.
		renderer.onSurfaceChanged(gl, 4, 2);
	}

	/** The engine posts events (type, string pairs), then draws frames, on its own thread. */
	private void frames(int count, Object... events) throws Exception
	{
		Thread engine = new Thread(() -> {
			for (int i = 0; i < events.length; i += 2)
			{
				NativeSystemEventHandler.PostSystemEvent((Integer) events[i], 0, (String) events[i + 1]);
			}
			for (int i = 0; i < count; ++i)
			{
				renderer.onDrawFrame(gl);
			}
		});
		engine.start();
		// join ensures every event is posted and every frame drawn before the looper runs; idling
		// then executes what reached the main thread, such as the clipboard write and the started
		// activity.
		engine.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void frameDispatchesClipboardAndBrowserAndSkipsAnUnknownType() throws Exception
	{
		frames(1, SystemEventType.SET_CLIPBOARD_TEXT, "hello", SystemEventType.HTTP_RESPONSE, "x",
				SystemEventType.OPEN_BROWSER, "https://example.org");

		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org", view.getDataString());
		assertEquals(1, ShadowLog.getLogsForTag("AE3_SYSTEM_EVENT").size());
		assertEquals(0, NativeSystemEventHandler.EventAvailable());
	}

	@Test
	public void screenshotIsTheNextFrameAsPngAndIsShared() throws Exception
	{
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Galaxy On Fire Alliances");
		frames(1, SystemEventType.TAKE_SCREENSHOT, null);
		// The request is served only on the next frame: after this one the folder does not exist
		// yet, so listFiles returns null.
		assertNull(folder.listFiles());

		frames(1);
		File shot = folder.listFiles()[0];
		assertTrue(shot.getName().matches("gofa_\\d+\\.png"));
		assertEquals(shot.getAbsolutePath(), GLViewRenderer.GetLastScreenshotFilepath());
		Bitmap image = BitmapFactory.decodeFile(shot.getPath());
		assertEquals(Color.RED, image.getPixel(0, 1));
		assertEquals(Color.BLUE, image.getPixel(1, 1));
		assertEquals(0, image.getPixel(0, 0));

		// Two frames after the share request still leave one file, so sharing sends the last
		// screenshot, as a file URI wrapped in a chooser, instead of taking a new one.
		frames(2, SystemEventType.SHARE_LAST_SCREENSHOT, null);
		assertEquals(1, folder.listFiles().length);
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals("file://" + shot.getAbsolutePath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}
}
