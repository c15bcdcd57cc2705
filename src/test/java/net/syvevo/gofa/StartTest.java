package net.syvevo.gofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.syvevo.downloader.DownloaderActivity;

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
		File zip = tmp.newFile("game.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			out.putNextEntry(new ZipEntry("assets.ae3"));
			out.write("asset".getBytes());
		}
		Device.boot();
		Device.placeExpansionFile(Device.mainExpansionFileName(), zip);

		Device.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Device.settle(20000);

		assertTrue(Device.top() instanceof MainActivity);
		assertEquals("assets.ae3", Device.top().getIntent().getStringExtra(DownloaderActivity.INTENT_ASSET_FILE_NAME));
		assertTrue(Engine.calls().contains("NativeHandler.SetAssetFileName(assets.ae3)"));
	}
}
