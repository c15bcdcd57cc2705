/*
 * Looks for .dmp files in the files folder that Constants holds and, if any exist, uploads them
 * one after another on a new thread. For each dump it writes a short text log of package, version,
 * device and date beside it and posts both as one multipart request. The dump is deleted only
 * after a 2xx reply, and the log is deleted in every case, so a dump that failed stays for the
 * next call.
 */
package net.syvevo.gofa;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.utils.SimpleMultipartEntity;

/**
 * Sends the minidumps that Breakpad left in HockeyApp's files folder to HockeyApp's crash upload,
 * in the background. A dump is deleted once it was sent.
 */
public class NativeCrashManager
{
	public static void handleDumpFiles(Activity activity, final String appId)
	{
		// Fills Constants, including FILES_PATH and the fields that writeLog reads, so it must run
		// before either is used.
		Constants.loadFromContext(activity);
		final File[] dumps = new File(Constants.FILES_PATH).listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				return name.endsWith(".dmp");
			}
		});
		// listFiles gives null when the folder does not exist or cannot be listed; in that case,
		// and when there are no dumps, no thread is started.
		if (dumps == null || dumps.length == 0)
		{
			return;
		}

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				for (File dump : dumps)
				{
					// The log name is derived from the dump's path, so crash.dmp gets
					// crash.faketrace in the same folder.
					File log = new File(dump.getPath().replace(".dmp", ".faketrace"));
					try
					{
						writeLog(log);
						if (upload(appId, dump, log))
						{
							dump.delete();
						}
						else
						{
							Log.e("NativeCrashManager", "Crash upload refused for " + dump.getName());
						}
					}
					catch (Exception e)
					{
						Log.e("NativeCrashManager", "Crash upload failed for " + dump.getName() + ": " + e);
					}
					log.delete();
				}
			}
		}).start();
	}

	private static void writeLog(File log) throws Exception
	{
		FileWriter writer = new FileWriter(log);
		writer.write("Package: " + Constants.APP_PACKAGE + "\n");
		writer.write("Version: " + Constants.APP_VERSION + "\n");
		writer.write("Android: " + Constants.ANDROID_VERSION + "\n");
		writer.write("Manufacturer: " + Build.MANUFACTURER + "\n");
		writer.write("Model: " + Constants.PHONE_MODEL + "\n");
		writer.write("Date: " + new Date() + "\n\n");
		writer.write("MinidumpContainer");
		writer.close();
	}

	private static boolean upload(String appId, File dump, File log) throws Exception
	{
		SimpleMultipartEntity entity = new SimpleMultipartEntity();
		entity.writeFirstBoundaryIfNeeds();
		entity.addPart("attachment0", dump, false);
		entity.addPart("log", log, true);

		HttpURLConnection connection = (HttpURLConnection) new URL(Constants.BASE_URL + "api/2/apps/" + appId + "/crashes/upload").openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", entity.getContentType());
		OutputStream out = connection.getOutputStream();
		out.write(entity.getOutputStream().toByteArray());
		out.close();
		int status = connection.getResponseCode();
		connection.disconnect();
		// Any 2xx reply counts as accepted: 201 / 100 is 2, while 302 or 500 give false, and the
		// dump is kept.
		return status / 100 == 2;
	}
}
