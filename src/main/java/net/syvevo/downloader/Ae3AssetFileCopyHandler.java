/*
 * Copies one asset out of the APK into the target directory in chunks of up to 16384 bytes,
 * reporting progress to an optional listener, and then creates a stamp file there.
 * filesAlreadyExtracted checks only that stamp, so a copy that threw before reaching it is done
 * again on the next call.
 */
package net.syvevo.downloader;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Copies the asset file that ships inside the APK to the target directory and leaves a stamp file
 * behind, so the copy is done only once.
 */
public class Ae3AssetFileCopyHandler implements ExtractionHandler
{
	private AssetManager assetManager;
	private String targetDirectory;
	private OnProgressChangedListener progressListener = null;

	public Ae3AssetFileCopyHandler(AssetManager assetManager_, String targetDirectory_)
	{
		assetManager = assetManager_;
		targetDirectory = targetDirectory_;
	}

	@Override
	public void extractFiles() throws Exception
	{
		extractFiles(DownloaderActivity.SRC_ASSET_FILE_NAME, DownloaderActivity.DST_ASSET_FILE_NAME);
	}

	@Override
	public void extractFiles(String srcFileName, String fileName) throws Exception
	{
		InputStream in = assetManager.open(srcFileName);
		// The floor of 1 keeps the division below from being by zero when available() reports 0.
		float totalSize = Math.max(in.available(), 1);
		FileOutputStream out = new FileOutputStream(new File(targetDirectory, fileName));
		byte[] buffer = new byte[16384];
		long copied = 0;
		int len;
		while ((len = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, len);
			copied += len;
			if (progressListener != null)
			{
				// With 40000 bytes reported, a first 16384-byte chunk gives 0.41; once more bytes
				// have been read than were reported, the value stays at 1.
				progressListener.onProgressChanged(Math.min(copied / totalSize, 1f));
			}
		}
		out.close();
		in.close();

		getStampFile().createNewFile();
	}

	@Override
	public boolean filesAlreadyExtracted()
	{
		return getStampFile().exists();
	}

	private File getStampFile()
	{
		return new File(targetDirectory, "asset_file_copied");
	}

	@Override
	public void setOnProgressChangedListener(OnProgressChangedListener listener)
	{
		progressListener = listener;
	}
}
