/*
 * Gathers device facts once at startup and pushes each one to native code through its setter: the
 * language code, manufacturer and model, OS release, display size, and the secure ANDROID_ID.
 * initialize stores the activity in a static field that the display, clipboard and telephony
 * helpers all read. It must therefore be called before any of them.
 */
package net.syvevo.gofa;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

import net.syvevo.ae3.AE3Activity;

public class DeviceInfo {

	private static AE3Activity activity = null;

	public static void initialize(AE3Activity activity) {

		DeviceInfo.activity = activity;

		setLanguage(getCurrentLanguage());
		setDeviceType(getDeviceType());
		setOsVersion(getOSVersion());
		setDisplayDimensions(getDisplayDimensions());
		setVendorId(Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}

	private static String getCurrentLanguage() {

		String languageCode = Locale.getDefault().getLanguage();

		// special handling for Chinese because
		// Locale.getDefault().getLanguage() returns simply 'zh'.
		if (languageCode.endsWith("zh")) {
			// Locale.SIMPLIFIED_CHINESE prints as zh_CN, so only that exact locale becomes
			// zh-Hans. zh_TW, zh_HK and a bare zh all become zh-Hant.
			if (Locale.getDefault().toString().equals(Locale.SIMPLIFIED_CHINESE
					.toString())) {
				languageCode = "zh-Hans";
			} else {
				languageCode = "zh-Hant";
			}
		}

		return languageCode;
	}

	private static String getDeviceType() {
		return Build.MANUFACTURER + ' ' + Build.MODEL;
	}

	private static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static void setClipboardText(final String text) {

		assert (activity != null);

		if (activity != null) {
			// The clipboard write is posted to the UI thread, so it happens after this method
			// returns. With no stored activity the call does nothing.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ClipboardManager clipboard = (ClipboardManager) activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("copied text", text);
					clipboard.setPrimaryClip(clip);
				}
			});
		}
	}
	
	private static int[] getDisplayDimensions() {
		
		// Stays null when no activity is stored. Otherwise it holds three ints: width and height
		// in pixels, then the diagonal in whole millimetres.
		int[] result = null;
		
		assert (activity != null);
		
		if(activity != null) {
		
			// Width and height
			result = new int[3];
			WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displaymetrics);
			result[0] = displaymetrics.widthPixels;
			result[1] = displaymetrics.heightPixels;
			
			// Diagonal (in millimeter)
			float height = displaymetrics.heightPixels / displaymetrics.ydpi;
			float width = displaymetrics.widthPixels / displaymetrics.xdpi;
			// Pixels divided by dpi gives inches, and dividing by 0.03937 (inches per millimetre)
			// gives millimetres. For example, 1080x1920 at 480 dpi gives 2.25 by 4 inches, a
			// diagonal of about 4.589 inches, and 116.57 mm, which truncates to 116.
			int diagonal_mm = (int) (Math.sqrt(width*width + height*height)/0.03937);
			
			result[2] = diagonal_mm;
		}
		return result;
	}
	
	private static String getNetworkOperatorName() {
		TelephonyManager telephonyManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		String result = "";
		if (telephonyManager != null) {
			// The operator name is read only while the SIM is ready. Any other SIM state, a
			// missing TelephonyManager or a null name all give an empty string.
			if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
			{
				result = telephonyManager.getNetworkOperatorName();
				if (result == null)
					result = "";
			}
		}
		
		return result;
	}
	
	private static String getSimOperatorMccAndMnc() {
		TelephonyManager telephonyManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		String result = "";
		if (telephonyManager != null) {
			if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
			{
				// getSimOperator gives the SIM's MCC followed by its MNC as one digit string,
				// under the same ready-SIM and empty-string rules as the operator name.
				result = telephonyManager.getSimOperator();
				if (result == null)
					result = "";
			}
		}
		
		return result;
	}

	private native static void setLanguage(String language);

	private native static void setDeviceType(String deviceType);

	private native static void setOsVersion(String osVersion);

	private native static void setDisplayDimensions(int[] dimensions);

	private native static void setVendorId(String vendorId);
}
