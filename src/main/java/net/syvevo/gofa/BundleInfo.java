/*
 * Reads the integer meta-data entries branchVers and revisionVers from the app manifest and passes
 * them to native code as one "branch.revision" string. For example, 3 and 17 become "3.17".
 * initialize must run first because getBundleVersion reads the context it stores.
 */
package net.syvevo.gofa;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class BundleInfo {

	private static Context context = null;

	public static void initialize(Context c) {
		context = c;
		setBundleVersion(getBundleVersion());
	}

	private static String getBundleVersion() {

		String internalVersion = "";

		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// Bundle.getInt gives 0 for a missing key, so an absent entry shows as "0". A null
			// metaData bundle throws NullPointerException, which is caught below, and the version
			// then stays empty.
			String branchVers = Integer.toString(metaData
					.getInt("branchVers"));
			String revisionVers = Integer.toString(metaData
					.getInt("revisionVers"));

			internalVersion = branchVers + '.' + revisionVers;

			assert (internalVersion != null);

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(MainActivity.GetLogTag(),
					"Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(MainActivity.GetLogTag(),
					"Failed to load meta-data, NullPointer: " + e.getMessage());
		}

		return internalVersion == null ? "" : internalVersion;
	}

	private native static void setBundleVersion(String version);
}
