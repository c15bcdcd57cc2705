package net.syvevo.ae3;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.syvevo.SystemEvent.NativeSystemEventHandler;

/**
 * Hands the GL surface and every frame to the engine, passes the system events both ways and saves
 * a screenshot of the next frame when one is asked for.
 */
public class GLViewRenderer implements GLSurfaceView.Renderer
{
	static String screenshotFilePrefix = "screenshot";
	static String screenshotFolderName = "Screenshots";
	private static volatile boolean storeScreenshot = false;
	private static String lastScreenshotFilepath = null;

	private final AE3Activity activity;
	private int width;
	private int height;

	public GLViewRenderer(AE3Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		NativeHandler.onSurfaceCreated();
		AE3Activity.SurfaceCreated = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		this.width = width;
		this.height = height;
		NativeHandler.onSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		NativeSystemEventHandler.ProcessIncomingSystemEvents();
		NativeHandler.onDrawFrame();
		// A screenshot asked for by an event of the previous frame shows this frame.
		if (storeScreenshot)
		{
			storeScreenshot = false;
			saveScreenshot(gl);
		}
		activity.handleEventsRaisedByGame();
	}

	public static void StoreScreenshot()
	{
		storeScreenshot = true;
	}

	public static String GetLastScreenshotFilepath()
	{
		return lastScreenshotFilepath;
	}

	private void saveScreenshot(GL10 gl)
	{
		try
		{
			int[] rgba = new int[width * height];
			gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, IntBuffer.wrap(rgba));
			// GL rows start at the bottom and hold RGBA bytes; the bitmap wants ARGB rows from the top.
			int[] argb = new int[width * height];
			for (int y = 0; y < height; ++y)
			{
				for (int x = 0; x < width; ++x)
				{
					int p = rgba[(height - 1 - y) * width + x];
					argb[y * width + x] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);

			File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), screenshotFolderName);
			folder.mkdirs();
			File file = new File(folder, screenshotFilePrefix + "_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			lastScreenshotFilepath = file.getAbsolutePath();
		}
		catch (Exception e)
		{
			Log.e(AE3Activity.GetLogTag(), "Could not store screenshot: " + e);
		}
	}
}
