package net.syvevo.ae3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import java.io.File;

import net.syvevo.SystemEvent.NativeSystemEventHandler;
import net.syvevo.SystemEvent.SystemEventProcessor;
import net.syvevo.gofa.AlliancesEglConfigChooser;

/**
 * Base activity of the engine: shows the GL view, hands the directories and the asset file name to
 * the native side and dispatches the system events the engine raises.
 */
public class AE3Activity extends Activity
{
	/**
	 * Set by the renderer once the GL surface exists; touches reach the engine only after that.
	 */
	public static volatile boolean SurfaceCreated = false;

	private static String logTag = "AE3";

	private GLSurfaceView glView;
	private NativeSystemEventHandler systemEventHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		systemEventHandler = new NativeSystemEventHandler(this);

		// The new GL view has no surface yet.
		SurfaceCreated = false;
		glView = new GLSurfaceView(this);
		glView.setEGLContextClientVersion(2);
		glView.setEGLConfigChooser(new AlliancesEglConfigChooser());
		glView.setRenderer(new GLViewRenderer(this));
		setContentView(glView);

		setDirectoriesToNativeSide();
		Intent intent = getIntent();
		if (intent != null && intent.getStringExtra("INTENT_ASSET_FILE_NAME") != null)
		{
			NativeHandler.SetAssetFileName(intent.getStringExtra("INTENT_ASSET_FILE_NAME"));
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		glView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		glView.onResume();
	}

	public static void SetLogTag(String tag)
	{
		logTag = tag;
	}

	public static String GetLogTag()
	{
		return logTag;
	}

	public void setScreenshotFilePrefix(String prefix)
	{
		GLViewRenderer.screenshotFilePrefix = prefix;
	}

	public void setScreenshotFoldername(String folderName)
	{
		GLViewRenderer.screenshotFolderName = folderName;
	}

	public void addSystemEventProcessor(int systemEventType, SystemEventProcessor processor)
	{
		systemEventHandler.addProcessor(systemEventType, processor);
	}

	/**
	 * Called by the renderer on every frame.
	 */
	public void handleEventsRaisedByGame()
	{
		systemEventHandler.handleEventsRaisedByGame();
	}

	protected void setDirectoriesToNativeSide()
	{
		File externalFilesDir = getExternalFilesDir(null);
		NativeHandler.SetDirectories(getFilesDir().getAbsolutePath(),
				externalFilesDir != null ? externalFilesDir.getAbsolutePath() : "",
				getCacheDir().getAbsolutePath());
	}

	public GLSurfaceView getGlView()
	{
		return glView;
	}

	/**
	 * Asks the player whether to quit; Yes finishes the activity.
	 */
	public void askQuit()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(AE3Activity.this)
						.setMessage("Do you really want to quit the game?")
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
							}
						})
						.setNegativeButton(android.R.string.no, null)
						.show();
			}
		});
	}

	public void openAchievements()
	{
		NativeHandler.openAchievements();
	}

	public void showAllLeaderboards()
	{
		NativeHandler.showAllLeaderboards();
	}

	public void beginGooglePlusLogin()
	{
		NativeHandler.beginGooglePlusLogin();
	}
}
