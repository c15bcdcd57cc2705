/*
 * On each broadcast, asks the expansion downloader library to start SyvevoDownloaderService if a
 * download is still required; the pending intent it passes leads back to DownloaderActivity.
 */
package net.syvevo.downloader;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Receives the downloader service's alarm and starts the service again if the expansion file is
 * still missing.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// FLAG_UPDATE_CURRENT reuses any existing pending intent for this activity and replaces
		// its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, DownloaderActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		try
		{
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent, SyvevoDownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("SyvevoDownloader", "Cannot find own package: " + e);
		}
	}
}
