/*
 * Stores a context and starts native audio through init. isMusicActive then asks AudioManager
 * whether music is playing, so initialize must run first.
 */
package net.syvevo.gofa;

import android.content.Context;
import android.media.AudioManager;

public class FModSound {
	private static Context context = null;

	public static void initialize(Context c) {
		context = c;
		init();
	}

	public static boolean isMusicActive() {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		return am.isMusicActive();
	}

	private native static void init();
}
