/*
 * Boots the game under a faked device and checks the facts handed to the engine. The facts are
 * read from the logged engine calls, and three lookups that the engine makes itself are run on the
 * engine thread. A second test checks Taiwan Chinese and read-only external storage. The default
 * time zone is global, so it is saved in a field and put back after each test.
 */
package net.syvevo.gofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest
{
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * The engine thread fills these slots, and the test thread reads them once that work has
	 * finished.
	 */
	private final String[] answers = new String[3];

	@After
	public void restore()
	{
		// TimeZone.setDefault changes the whole JVM, so the zone saved at construction is put back
		// or later tests would run in Tokyo time.
		TimeZone.setDefault(zone);
	}

	@Test
	public void engineGetsTheDeviceFacts() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// At xxhdpi, three pixels per dp, 360x640 dp gives the 1080x1920 pixels expected below.
		RuntimeEnvironment.setQualifiers("zh-rCN-w360dp-h640dp-xxhdpi");
		// Tokyo is UTC+9, which gives the 540 minutes expected in setTimezoneMinutesFromUtc.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("SM-G930F");
		ShadowBuild.setVersionRelease("8.0.0");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);

		Game.start();
		String ext = app.getExternalFilesDir(null).getAbsolutePath();
		// The zh-rCN qualifier must reach the engine as the script tag zh-Hans.
		assertEquals(Arrays.asList("DeviceInfo.setLanguage(zh-Hans)", "DeviceInfo.setDeviceType(samsung SM-G930F)",
				"DeviceInfo.setOsVersion(8.0.0)", "DeviceInfo.setDisplayDimensions([1080, 1920, 116])",
				"DeviceInfo.setVendorId(9774d56d682e549c)"), Engine.calls("DeviceInfo."));
		assertEquals(Arrays.asList("BundleInfo.setBundleVersion(2.1)"), Engine.calls("BundleInfo."));
		assertEquals(Arrays.asList("FLTracker.setWritePath(" + ext + ")", "FLTracker.setDeviceModel(samsung SM-G930F)",
				"FLTracker.setTimezoneMinutesFromUtc(540)", "FLTracker.setAppVersion(1.0)", "FLTracker.setLanguageId(zh-Hans)",
				"FLTracker.setDeviceFirmwareVersion(8.0.0)", "FLTracker.initWithAppCode(gof_dominion_android)"),
				Engine.calls("FLTracker."));
		assertTrue(Engine.calls().contains("Breakpad.init(" + app.getFilesDir().getAbsolutePath() + ")"));

		// These lookups are made from the engine's own thread, so they are checked there and not
		// on the test thread.
		MoviePlayerTest.onEngineThread(() -> {
			answers[0] = ExternalStorage.getExternalStorageDirectory();
			answers[1] = String.valueOf(FModSound.isMusicActive());
			answers[2] = PlatformOperations.relativeToAbsolutePath("data/x");
		});
		assertEquals(Arrays.asList(Environment.getExternalStorageDirectory().getAbsolutePath(), "true",
				new File("data/x").getAbsolutePath()), Arrays.asList(answers));
	}

	@Test
	public void otherChineseIsTraditionalAndUnmountedStorageHasNoPath() throws Exception
	{
		// Any Chinese region other than CN is expected to map to zh-Hant.
		RuntimeEnvironment.setQualifiers("zh-rTW");
		Game.start();
		assertTrue(Engine.calls().contains("DeviceInfo.setLanguage(zh-Hant)"));
		assertTrue(Engine.calls().contains("FLTracker.setLanguageId(zh-Hant)"));

		// Storage mounted read-only counts as unavailable, so the engine gets an empty path rather
		// than a directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		MoviePlayerTest.onEngineThread(() -> answers[0] = ExternalStorage.getExternalStorageDirectory());
		assertEquals("", answers[0]);
	}
}
