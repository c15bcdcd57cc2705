package net.syvevo.gofa;

import android.content.Intent;

import net.syvevo.ae3.GLViewRenderer;
import net.syvevo.downloader.DownloaderActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game screen with its asset, as DownloaderActivity starts it.
 */
public final class Game
{
	private Game() {}

	/**
	 * The game's intent: the asset file name as DownloaderActivity hands it on.
	 */
	public static Intent intent()
	{
		return new Intent().putExtra(DownloaderActivity.INTENT_ASSET_FILE_NAME, "assets.ae3");
	}

	/**
	 * Boots the device and sets up the game screen with this intent.
	 */
	public static ActivityController<MainActivity> start(Intent intent) throws Exception
	{
		Device.boot();
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	public static ActivityController<MainActivity> start() throws Exception
	{
		return start(intent());
	}

	/**
	 * The renderer on the game's GL view.
	 */
	public static GLViewRenderer renderer(MainActivity game)
	{
		return ReflectionHelpers.getField(game.getGlView(), "mRenderer");
	}
}
