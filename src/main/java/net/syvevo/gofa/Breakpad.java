package net.syvevo.gofa;

import android.app.Activity;

import net.hockeyapp.android.Constants;

public class Breakpad {
	
	/**
	 * loadFromContext must run first so that FILES_PATH is filled before the native side gets it.
	 */
	public static void initialize(Activity mainActivity)
	{
        // Get the save directory
        Constants.loadFromContext(mainActivity);
        // Init the breakpad library
        init(Constants.FILES_PATH);
	}

	private native static void init(String path);
}
