package net.syvevo.gofa;

import android.os.Environment;
import android.util.Log;

public class ExternalStorage {

	public static void initialize() {
		init();
	}

	/**
	 * A path is returned only in the MEDIA_MOUNTED state. Read-only mounts and every other state
	 * give "" and a verbose log line.
	 */
	public static String getExternalStorageDirectory() {
		String result;
		// When the external storage is mounted
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			// Retrieve and return the path
			result = Environment.getExternalStorageDirectory().getAbsolutePath();

		} else {
			// Log the state and return an empty string
			Log.v(MainActivity.GetLogTag(),
					"Cannot get ExternalStorageDirectory because the state is: "
							+ Environment.getExternalStorageState());
			result = "";
		}
		return result;
	}

	private native static void init();
}
