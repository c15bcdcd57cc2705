/*
 * Boots a simulated device with a main expansion file in place and launches the app as the home
 * screen would. It then checks that the launch ends in MainActivity, with assets.ae3 named in its
 * intent and passed to the engine through NativeHandler.SetAssetFileName.
 */
package net.syvevo.gofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.syvevo.downloader.DownloaderActivity;
import net.syvevo.downloader.DownloaderActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void homeScreenLaunchWithExpansionFileReachesTheGameWithItsAsset() throws Exception
	{
		Device.boot();
		Device.placeExpansionFile(Device.mainExpansionFileName(), DownloaderActivityTest.zip(tmp.newFile(), "asset"));

		Device.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Device.settle(20000);

		assertTrue(Device.top() instanceof MainActivity);
		assertEquals("assets.ae3", Device.top().getIntent().getStringExtra(DownloaderActivity.INTENT_ASSET_FILE_NAME));
		assertTrue(Engine.calls().contains("NativeHandler.SetAssetFileName(assets.ae3)"));
	}
}
