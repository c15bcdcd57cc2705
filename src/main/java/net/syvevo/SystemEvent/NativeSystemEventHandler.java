/*
 * Drains events queued by native game code and hands each one to a processor chosen by its integer
 * type. The constructor keeps the activity and registers the default processors keyed by
 * SystemEventType. For each event the loop reads the type and both arguments, wraps them with the
 * activity in a SystemEvent, runs the matching processor, and then advances the native queue.
 */
package net.syvevo.SystemEvent;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.syvevo.ae3.AE3Activity;

public class NativeSystemEventHandler { 
 
	/**
	 * Holds one processor per event type, since a second put for the same key replaces the first.
	 */
	private Map<Integer, SystemEventProcessor> eventProcessors = new HashMap<Integer, SystemEventProcessor> ();

    private AE3Activity ae3Activity;

    public NativeSystemEventHandler(AE3Activity activity) {
        ae3Activity = activity;
        initializeProcessors();
    }

    private void initializeProcessors() {
        eventProcessors.put(SystemEventType.TAKE_SCREENSHOT, new TakeScreenshotProcessor());
        eventProcessors.put(SystemEventType.SHARE_LAST_SCREENSHOT, new ShareLastScreenshotProcessor());
        eventProcessors.put(SystemEventType.OPEN_BROWSER, new OpenBrowserProcessor());
        eventProcessors.put(SystemEventType.OPEN_ACHIEVEMENTS, new OpenAchievementsProcessor());
        eventProcessors.put(SystemEventType.BEGIN_GOOGLE_PLUS_LOGIN, new InitGoolePlusProcessor());
        eventProcessors.put(SystemEventType.SHOW_ALL_LEADERBOARDS, new ShowAllLeaderboardsProcessor());
        eventProcessors.put(SystemEventType.SET_CLIPBOARD_TEXT, new SetClipboardTextProcessor());
        eventProcessors.put(SystemEventType.QUIT, new QuitGameProcessor());
    }

    /**
     * Replaces any processor already registered for the type, so a caller can override a default
     * such as TAKE_SCREENSHOT.
     */
    public void addProcessor( int systemEventType, SystemEventProcessor proc )
    {
    	eventProcessors.put( systemEventType, proc );
    }

    /*
     * Processes the events queued by the native game code, one after another
     */
    public void handleEventsRaisedByGame() {

        while ( EventAvailable() != 0) {
            int eventType = GetCurrentEventType();
            String evtArgStr = GetCurrentEventArgString();
            int evtArgInt = GetCurrentEventArgInt();

            try {
                Log.i(getClass().toString(),
                        "Processing event type -- " + eventType
                                + " -- argInt -- " + evtArgInt
                                + " -- argString -- " + evtArgStr);

                // A type with no registered processor makes get return null, and the exception
                // from calling it is caught and logged like any processor failure.
                SystemEventProcessor processor = eventProcessors.get(eventType);
                processor.processEvent(new SystemEvent(ae3Activity, evtArgInt, evtArgStr));

            } catch (Exception e) {

                String errorString = "Error Processing System Event of Type " + eventType + " error: " + e.toString();
                Log.e("AE3_SYSTEM_EVENT", errorString);
            }

            // Sits outside the try, so the queue still moves past an event whose processing threw.
            LoadNextEvent();
        }
    }

    public static native void ProcessIncomingSystemEvents();
    public static native void PostSystemEvent(int eventType, int evtArgInt, String evtArgString);
    public static native int EventAvailable();
    public static native int GetCurrentEventType();
    public static native String GetCurrentEventArgString();
    public static native int GetCurrentEventArgInt();
    public static native void LoadNextEvent();
}
