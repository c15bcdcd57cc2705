/*
 * Forwards each activity lifecycle event and activity result of an AE3Activity to a matching
 * native method, first logging a verbose line under the "GPG" tag. Each public method passes its
 * arguments through unchanged. No state is kept here, so calls reach native code in whatever order
 * the activity delivers them.
 */
package net.syvevo.gofa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import net.syvevo.ae3.AE3Activity;

public class GpgHelper {
	public static void onCreate(AE3Activity activity, Bundle savedInstanceState) {
		Log.v("GPG", "onCreate(Activity activity)");
		nativeOnActivityCreated(activity, savedInstanceState);
	}

	public static void onDestroy(AE3Activity activity) {
		Log.v("GPG", "onDestroy(Activity activity)");
		nativeOnActivityDestroyed(activity);
	}

	public static void onPause(AE3Activity activity) {
		Log.v("GPG", "onPause(Activity activity)");
		nativeOnActivityPaused(activity);
	}

	public static void onResume(AE3Activity activity) {
		Log.v("GPG", "onResume(Activity activity)");
		nativeOnActivityResumed(activity);
	}

	public static void onSaveInstanceState(AE3Activity activity, Bundle outState) {
		Log.v("GPG", "onSaveInstanceState(Activity activity)");
		nativeOnActivitySaveInstanceState(activity, outState);
	}

	public static void onStart(AE3Activity activity) {
		Log.v("GPG", "onStart(Activity activity)");
		nativeOnActivityStarted(activity);
	}

	public static void onStop(AE3Activity activity) {
		Log.v("GPG", "onStop(Activity activity)");
		nativeOnActivityStopped(activity);
	}

	/**
	 * requestCode, resultCode and data go to native code unfiltered; nothing here checks which
	 * component the request belongs to.
	 */
	public static void onActivityResult(AE3Activity activity, int requestCode, int resultCode, Intent data) {
		Log.v("GPG", "onActivityResult(AE3Activity activity, int requestCode, int resultCode, Intent data)");
		nativeOnActivityResult(activity, requestCode, resultCode, data);
	}	

	/**
	 * The native methods take the base Activity type, so any AE3Activity passes through. JNI binds
	 * their implementations at runtime, and a call made before the native library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	private static native void nativeOnActivityCreated(Activity activity, Bundle savedInstanceState);

	private static native void nativeOnActivityDestroyed(Activity activity);

	private static native void nativeOnActivityPaused(Activity activity);

	private static native void nativeOnActivityResumed(Activity activity);

	private static native void nativeOnActivitySaveInstanceState(Activity activity, Bundle outState);

	private static native void nativeOnActivityStarted(Activity activity);

	private static native void nativeOnActivityStopped(Activity activity);
	
	private static native void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
