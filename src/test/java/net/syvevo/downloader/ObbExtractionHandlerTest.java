/*
 * Checks how ObbExtractionHandler picks and stamps an expansion file in a temporary folder. With
 * the folder empty, extraction throws FileNotFoundException. A versioned main file is unzipped
 * into the asset file, and a marker named after its version is left beside it. Renaming that file
 * to a newer version makes the handler report the files as not yet extracted. Once the dev file is
 * present it is the one extracted, and its marker carries "dev" instead of a number.
 */
package net.syvevo.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObbExtractionHandlerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void choosesTheDevFileFirstAndStampsByVersion() throws Exception
	{
		File obb = tmp.newFolder();
		File out = tmp.newFolder();
		String dir = obb.getPath() + File.separator;
		File asset = new File(out, "assets.ae3");
		try
		{
			// With no expansion file in the folder the call must throw; fail() catches the case
			// where it returns normally.
			new ObbExtractionHandler(out.getPath(), dir).extractFiles();
			fail();
		}
		catch (FileNotFoundException expected)
		{
		}

		File main = DownloaderActivityTest.zip(new File(obb, "main.12.net.syvevo.gofa.obb"), "v12");
		ObbExtractionHandler v12 = new ObbExtractionHandler(out.getPath(), dir);
		assertFalse(v12.filesAlreadyExtracted());
		v12.extractFiles(DownloaderActivity.SRC_ASSET_FILE_NAME, DownloaderActivity.DST_ASSET_FILE_NAME);
		assertEquals("v12", new String(Files.readAllBytes(asset.toPath())));
		// The marker takes its version, 12, from the "main.12." part of the file name.
		assertTrue(new File(out, "expansion_files_extracted_12").exists());
		assertTrue(v12.filesAlreadyExtracted());
		// a new version is extracted again
		assertTrue(main.renameTo(new File(obb, "main.13.net.syvevo.gofa.obb")));
		// A handler built after the rename sees version 13, which the "_12" marker does not match.
		assertFalse(new ObbExtractionHandler(out.getPath(), dir).filesAlreadyExtracted());

		// The dev file sits next to main.13, and the asset content checked below shows that dev
		// wins.
		DownloaderActivityTest.zip(new File(obb, DownloaderActivity.DEV_OBB_FILENAME + ".mid"), "dev");
		ObbExtractionHandler dev = new ObbExtractionHandler(out.getPath(), dir);
		assertFalse(dev.filesAlreadyExtracted());
		// The no-argument form writes the same asset file as the named form above.
		dev.extractFiles();
		assertEquals("dev", new String(Files.readAllBytes(asset.toPath())));
		assertTrue(new File(out, "expansion_files_extracted_dev").exists());
	}
}
