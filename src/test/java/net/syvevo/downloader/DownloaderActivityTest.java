/*
 * Runs the launch path through DownloaderActivity on a Device that plays activities and services.
 * The tests check that an expansion zip is extracted into the external files directory and
 * stamped, and that the game activity receives the launch link, the extras and the asset name.
 * They also check how the screen shows download states, progress and errors. boot() resets Device
 * and Engine, records every activity created, optionally places an expansion file, then launches
 * and settles. zip() builds the expansion layout the extraction expects.
 */
package net.syvevo.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.syvevo.gofa.Device;
import net.syvevo.gofa.Engine;
import net.syvevo.gofa.MainActivity;
import net.syvevo.gofa.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest
{
	/**
	 * Compared with the extracted movies/intro.mp4 to show that entries inside folders are
	 * extracted with their path.
	 */
	static final byte[] MOVIE = "movie in a folder".getBytes();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<Activity> created = new ArrayList<>();

	/** An expansion file: the asset file and a movie in a folder. */
	public static File zip(File zip, String asset) throws Exception
	{
		// Closing the stream finishes the archive; without try-with-resources the zip would lack
		// its central directory and could not be read. Each putNextEntry ends the previous entry.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			out.putNextEntry(new ZipEntry("assets.ae3"));
			out.write(asset.getBytes());
			out.putNextEntry(new ZipEntry("movies/intro.mp4"));
			out.write(MOVIE);
		}
		return zip;
	}

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A device with the given file (if any) as expansion file; the home screen launches the game. */
	Activity boot(String obbName, File obb, Intent launch) throws Exception
	{
		Device.boot();
		Engine.clear();
		created.clear();
		// A proxy listener adds each created activity to the list in order. Tests can then find
		// the downloader after it has left the stack, and check which activity came first.
		app().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
				(p, m, args) -> {
					if (m.getName().equals("onActivityCreated"))
					{
						created.add((Activity) args[0]);
					}
					return null;
				}));
		if (obb != null)
		{
			Device.placeExpansionFile(obbName, obb);
		}
		// A null launch leaves the device booted with nothing started, so a test can first change
		// the storage state or open a link instead.
		if (launch != null)
		{
			Device.launch(launch);
			Device.settle(20000);
		}
		// The activity on top after settling: the downloader while it waits, MainActivity once the
		// game has started.
		return Device.top();
	}

	/**
	 * Searches the created list rather than the stack, because Device removes the downloader once
	 * it finishes after starting the game.
	 */
	Activity downloader()
	{
		for (Activity a : created)
		{
			if (a instanceof DownloaderActivity)
			{
				return a;
			}
		}
		return null;
	}

	static File files(String name)
	{
		// Extracted assets and the extraction stamp are expected here, in the app's external files
		// directory.
		return new File(app().getExternalFilesDir(null), name);
	}

	@Test
	public void homeScreenLaunchHandsLinkAndExtrasToDownloaderAndThenToTheGame() throws Exception
	{
		Uri link = Uri.parse("gofa://fleet/42");
		Activity d = boot(null, null, new Intent(Intent.ACTION_MAIN).setData(link).putExtra("worldId", 7));
		assertTrue(d instanceof DownloaderActivity);
		assertEquals(link, d.getIntent().getData());
		assertEquals(7, d.getIntent().getIntExtra("worldId", 0));

		// the download puts the expansion file in place and completes
		Device.placeExpansionFile(Device.mainExpansionFileName(), zip(tmp.newFile(), "asset"));
		((DownloaderActivity) d).onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		Device.settle(20000);
		Activity game = Device.top();
		assertTrue(game instanceof MainActivity);
		assertEquals(link, game.getIntent().getData());
		assertEquals(7, game.getIntent().getIntExtra("worldId", 0));
		assertEquals("assets.ae3", game.getIntent().getStringExtra(DownloaderActivity.INTENT_ASSET_FILE_NAME));
		assertTrue(Engine.calls().contains("GofaLinkHandler.processLink([fleet, 42])"));
	}

	@Test
	public void expansionFileIsExtractedOnceAndTheGameStarts() throws Exception
	{
		String name = Device.mainExpansionFileName();
		Activity game = boot(name, zip(tmp.newFile(), "asset"), new Intent(Intent.ACTION_MAIN));
		assertTrue(game instanceof MainActivity);
		assertEquals("assets.ae3", game.getIntent().getStringExtra(DownloaderActivity.INTENT_ASSET_FILE_NAME));
		assertTrue(Engine.calls().contains("NativeHandler.SetAssetFileName(assets.ae3)"));
		assertArrayEquals("asset".getBytes(), Files.readAllBytes(files("assets.ae3").toPath()));
		assertArrayEquals(MOVIE, Files.readAllBytes(files("movies/intro.mp4").toPath()));
		// The stamp is named after the version part of the expansion name. For example,
		// main.12.net.syvevo.gofa.obb splits into main, 12, ... and gives
		// expansion_files_extracted_12.
		assertTrue(files("expansion_files_extracted_" + name.split("\\.")[1]).exists());
		Activity d = downloader();
		// After extraction the bar has a maximum of 10000 and the percentage reads 100%.
		assertEquals(10000, ((ProgressBar) d.findViewById(R.id.progressBar)).getMax());
		assertEquals("100%", text(d, R.id.progressAsPercentage));

		// A known timestamp is set before the second boot. Because the stamp exists, the second
		// launch must not rewrite assets.ae3, so the timestamp stays 1000000.
		files("assets.ae3").setLastModified(1000000L);
		game = boot(null, null, new Intent(Intent.ACTION_MAIN));
		assertTrue(game instanceof MainActivity);
		assertEquals(1000000L, files("assets.ae3").lastModified());
	}

	@Test
	public void developerExpansionFileIsExtractedWithTheDevStamp() throws Exception
	{
		for (String quality : new String[] {".lo", ".mid", ".hi"})
		{
			// Each zip's asset holds its own quality suffix, so reading assets.ae3 shows which
			// file was extracted. Deleting the dev stamp (delete returning true proves it existed)
			// and the dev obb gives the next pass a fresh start; otherwise the stamp would make it
			// skip extraction.
			Activity game = boot(DownloaderActivity.DEV_OBB_FILENAME + quality, zip(tmp.newFile(), quality), new Intent(Intent.ACTION_MAIN));
			assertTrue(game instanceof MainActivity);
			assertArrayEquals(quality.getBytes(), Files.readAllBytes(files("assets.ae3").toPath()));
			assertTrue(files("expansion_files_extracted_dev").delete());
			new File(Environment.getExternalStorageDirectory(), "Android/obb/net.syvevo.gofa/" + DownloaderActivity.DEV_OBB_FILENAME + quality).delete();
		}
	}

	@Test
	public void withoutExpansionFileTheScreenFollowsTheDownloaderService() throws Exception
	{
		Activity d = boot(null, null, new Intent(Intent.ACTION_MAIN));
		// With no expansion file, the screen shows the unlicensed failure and offers to resume.
		assertEquals(d.getString(R.string.state_failed_unlicensed), text(d, R.id.statusText));
		assertEquals(d.getString(R.string.text_button_resume), text(d, R.id.actionButton));

		d.findViewById(R.id.actionButton).performClick(); // continue
		assertEquals(d.getString(R.string.text_button_pause), text(d, R.id.actionButton));
		d.findViewById(R.id.actionButton).performClick(); // pause
		assertEquals(d.getString(R.string.text_button_resume), text(d, R.id.actionButton));
		// The button label changes at once on a click, but the status text waits until the
		// service's state change has been delivered, hence the settle.
		Device.settle(2000);
		assertEquals(d.getString(R.string.state_paused_by_request), text(d, R.id.statusText));
		d.findViewById(R.id.actionButton).performClick(); // continue
		Device.settle(2000);
		assertEquals(d.getString(R.string.state_failed_unlicensed), text(d, R.id.statusText));

		// mDownloaderClientStub is private; reflection gets its messenger so that a progress
		// message can be sent the way the service sends one.
		Field stub = DownloaderActivity.class.getDeclaredField("mDownloaderClientStub");
		stub.setAccessible(true);
		Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS);
		Bundle data = new Bundle();
		// 1 MiB of 4 MiB gives 1.00MB / 4.00MB and 25%. The expected speed 12.50 KB/s equals 12.8
		// × 1000 / 1024.
		data.putParcelable(DownloaderClientMarshaller.PARAM_PROGRESS, new DownloadProgressInfo(4 << 20, 1 << 20, 0, 12.8f));
		msg.setData(data);
		((IStub) stub.get(d)).getMessenger().send(msg);
		Device.settle(2000);
		assertEquals("12.50 KB/s", text(d, R.id.remainingInfo));
		assertEquals("1.00MB / 4.00MB", text(d, R.id.statusText));
		assertEquals("25%", text(d, R.id.progressAsPercentage));
	}

	@Test
	public void downloadStatesSetProgressModeButtonLabelAndTexts() throws Exception
	{
		DownloaderActivity d = (DownloaderActivity) boot(null, null, new Intent(Intent.ACTION_MAIN));
		ProgressBar bar = d.findViewById(R.id.progressBar);
		// state, indeterminate, paused (resume label), failure (texts cleared)
		int[][] cases = {{IDownloaderClient.STATE_CONNECTING, 1, 0, 0}, {IDownloaderClient.STATE_DOWNLOADING, 0, 0, 0},
				{IDownloaderClient.STATE_PAUSED_ROAMING, 0, 1, 1}, {99, 1, 1, 0}};
		// Each row first reports 50 of 100, so the percentage reads 50% unless the state clears
		// it. 99 is not a named state, yet it is expected to show an indeterminate bar and the
		// resume label. Only the roaming pause is expected to empty status 2, the percentage and
		// the remaining info.
		for (int[] c : cases)
		{
			d.onDownloadProgress(new DownloadProgressInfo(100, 50, 0, 1f));
			d.onDownloadStateChanged(c[0]);
			String state = d.getString(Helpers.getDownloaderStringResourceIDFromState(c[0]));
			assertEquals(state, text(d, R.id.statusText));
			assertEquals(c[1] == 1, bar.isIndeterminate());
			assertEquals(d.getString(c[2] == 1 ? R.string.text_button_resume : R.string.text_button_pause), text(d, R.id.actionButton));
			assertEquals(c[3] == 1 ? "" : state, text(d, R.id.statusText2));
			assertEquals(c[3] == 1 ? "" : "50%", text(d, R.id.progressAsPercentage));
			assertEquals(c[3] == 1, text(d, R.id.remainingInfo).isEmpty());
		}
	}

	@Test
	public void brokenExpansionFileShowsTheErrorAndTheGameDoesNotStart() throws Exception
	{
		File broken = tmp.newFile();
		Files.write(broken.toPath(), "not a zip".getBytes());
		// A file that is not a zip fails extraction. The downloader stays up with the ZipException
		// in red, and the engine never gets an asset name.
		Activity d = boot(Device.mainExpansionFileName(), broken, new Intent(Intent.ACTION_MAIN));
		assertTrue(d instanceof DownloaderActivity);
		assertFalse(d.isFinishing());
		TextView status = d.findViewById(R.id.statusText);
		assertTrue(status.getText().toString().startsWith("IOError during Extraction: java.util.zip.ZipException"));
		assertEquals(Color.RED, status.getCurrentTextColor());
		assertTrue(Engine.calls("NativeHandler.SetAssetFileName").isEmpty());
	}

	@Test
	public void missingExternalStorageShowsTheErrorAndNothingStarts() throws Exception
	{
		boot(null, null, null);
		// Device.boot mounts storage, so the state must be changed after booting and before
		// launching. The button is then hidden and the DownloaderService never logs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		Device.launch(new Intent(Intent.ACTION_MAIN));
		Device.settle(20000);
		Activity d = Device.top();
		TextView status = d.findViewById(R.id.statusText);
		assertEquals("Could not access external data: unknown", status.getText().toString());
		assertEquals(Color.RED, status.getCurrentTextColor());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.actionButton).getVisibility());
		assertFalse(d.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("DownloaderService").isEmpty());
	}

	@Test
	public void linkStartsTheDownloaderWhichHandsItToTheGameOnce() throws Exception
	{
		boot(Device.mainExpansionFileName(), zip(tmp.newFile(), "asset"), null);
		Device.open(Uri.parse("gofa://alliance/77/join"));
		Device.settle(20000);
		// Opening the link makes the downloader the first created activity. It hands over to the
		// game, and the engine records processLink exactly once.
		assertTrue(created.get(0) instanceof DownloaderActivity);
		Activity game = Device.top();
		assertTrue(game instanceof MainActivity);
		assertEquals("assets.ae3", game.getIntent().getStringExtra(DownloaderActivity.INTENT_ASSET_FILE_NAME));
		assertEquals("[GofaLinkHandler.processLink([alliance, 77, join])]", Engine.calls("GofaLinkHandler.").toString());
	}

	@Test
	public void linkOpenedWhileTheDownloaderRunsReachesTheEngineAndTheGameStillStarts() throws Exception
	{
		// Started by a link, the downloader runs before anything has loaded the engine's library.
		boot(null, null, null);
		Device.open(Uri.parse("gofa://alliance/77/join"));
		Device.settle(20000);
		Activity d = Device.top();
		Device.open(Uri.parse("gofa://fleet/42/attack"));
		Device.settle(20000);
		// The same downloader instance stays on top for the second link. At this point the record
		// holds only the processLink call for that second link.
		assertTrue(Device.top() == d);
		assertEquals("[GofaLinkHandler.processLink([fleet, 42, attack])]", Engine.calls("GofaLinkHandler.").toString());

		Device.placeExpansionFile(Device.mainExpansionFileName(), zip(tmp.newFile(), "asset"));
		((DownloaderActivity) d).onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		Device.settle(20000);
		assertEquals("assets.ae3", Device.top().getIntent().getStringExtra(DownloaderActivity.INTENT_ASSET_FILE_NAME));
		assertTrue(Engine.calls().contains("NativeHandler.SetAssetFileName(assets.ae3)"));
	}

	@Test
	public void linkOpenedWhileTheGameRunsReachesTheEngineAndTheGameKeepsItsAsset() throws Exception
	{
		Activity game = boot(Device.mainExpansionFileName(), zip(tmp.newFile(), "asset"), new Intent(Intent.ACTION_MAIN));
		// The record is cleared after startup, so the assertions below count only what opening the
		// link caused: the same game instance, one more SetAssetFileName with the same asset, and
		// one processLink.
		Engine.clear();
		Device.open(Uri.parse("gofa://fleet/42"));
		Device.settle(20000);
		assertTrue(Device.top() == game);
		assertEquals("assets.ae3", game.getIntent().getStringExtra(DownloaderActivity.INTENT_ASSET_FILE_NAME));
		assertEquals("[NativeHandler.SetAssetFileName(assets.ae3)]", Engine.calls("NativeHandler.SetAssetFileName").toString());
		assertEquals("[GofaLinkHandler.processLink([fleet, 42])]", Engine.calls("GofaLinkHandler.").toString());
	}

	@Test
	public void alarmRestartsTheDownloaderServiceOnlyWhileTheExpansionFileIsMissing() throws Exception
	{
		boot(null, null, null);
		app().sendBroadcast(new Intent(app(), AlarmReceiver.class));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// No settle here, so the started service is read straight from the shadow's queue before
		// Device could run it.
		assertEquals(SyvevoDownloaderService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// The placed file is empty; only its presence under the main expansion name matters, and
		// then the alarm starts no service.
		Device.placeExpansionFile(Device.mainExpansionFileName(), tmp.newFile());
		app().sendBroadcast(new Intent(app(), AlarmReceiver.class));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(app()).getNextStartedService());
	}

	@Test
	public void assetFileCopyHandlerCopiesAnAssetWithProgressAndStamp() throws Exception
	{
		File target = tmp.newFolder();
		// The copier takes a bundled asset (the font) and writes it under the target name. The
		// listener must see more than one value, ending at 1. filesAlreadyExtracted turns from
		// false to true across the copy.
		Ae3AssetFileCopyHandler handler = new Ae3AssetFileCopyHandler(app().getAssets(), target.getPath());
		List<Float> progress = new ArrayList<>();
		handler.setOnProgressChangedListener(progress::add);
		assertFalse(handler.filesAlreadyExtracted());
		handler.extractFiles("KLAVIKRP.TTF", "assets.ae3");
		assertArrayEquals(app().getAssets().open("KLAVIKRP.TTF").readAllBytes(), Files.readAllBytes(new File(target, "assets.ae3").toPath()));
		assertTrue(progress.size() > 1);
		assertEquals(1f, progress.get(progress.size() - 1), 0f);
		assertTrue(handler.filesAlreadyExtracted());
	}
}
