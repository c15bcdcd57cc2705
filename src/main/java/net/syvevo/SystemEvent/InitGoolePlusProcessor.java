package net.syvevo.SystemEvent;

import android.util.Log;

/**
 * Handles the Google Plus login event by asking the activity to begin login, logging before and
 * after.
 */
public class InitGoolePlusProcessor implements SystemEventProcessor {

	public void processEvent(SystemEvent e) throws Exception {

	    Log.i("InitGooglePlusProcessor", "Begin...");
	    
		e.getActivity().beginGooglePlusLogin();
		
		Log.i("InitGooglePlusProcessor","End!");
	}
}
