/*
 * Bridges native code and the Melvezo poll SDK in both directions. Static entry points post each
 * request as a Runnable on the UI thread of the activity that onCreate stored, and every poll
 * request passes the enum's single instance as the delegate. The SDK's callbacks then arrive on
 * that instance, which logs them and hands them to matching native methods. onCreate must run
 * first, because every other static entry point dereferences the stored activity.
 */
package net.syvevo.gofa;

import com.melvezo.PJPoll;
import com.melvezo.PJResponseStatus;
import com.melvezo.PJUserType;
import com.melvezo.Melvezo;

import java.util.ArrayList;

import net.syvevo.ae3.AE3Activity;

/**
 * Singleton that serves as the Melvezo delegate and forwards every callback to native.
 */
public enum MelvezoWrapper implements Melvezo.MelvezoDelegate {
	/**
	 * The single instance; every getPoll call passes it as the delegate, so all SDK callbacks come
	 * back here.
	 */
	INSTANCE;
	
	/**
	 * Set only by onCreate. Until then, any other static entry point throws NullPointerException
	 * when it calls runOnUiThread.
	 */
	private static AE3Activity activity      = null;
	/**
	 * Defaults to non-paying. It is written and read only inside UI-thread runnables, so a
	 * setPayUser call affects poll requests posted after it.
	 */
	private static PJUserType  userType      = PJUserType.PJNonPayUser;
	/**
	 * The tag that showRateApp sends, with level, session count and session length all 0.
	 */
	private static String	   ratePollTag   = "RATE";
	
	public static void setPayUser( final boolean isPayUser ) {
		activity.runOnUiThread( new Runnable() { @Override public void run() {
			userType = isPayUser ? PJUserType.PJPayUser : PJUserType.PJNonPayUser;
		} } );
	}
	
	public static void initMelvezoSDK( final String appKey ) {		
		MainActivity.Log("MelvezoWrapper -> initMelvezoSDK");
		activity.runOnUiThread( new Runnable() { @Override public void run() {
			MainActivity.Log("MelvezoWrapper.run() -> initMelvezoSDK(" + appKey + ")");
			Melvezo.startSession(activity.getApplicationContext(), appKey);
		} } );
	}

	public static void setUserId ( final long userId ) {
		activity.runOnUiThread( new Runnable() { @Override public void run() {
			Melvezo.setUserId(String.valueOf(userId));
		} } );
	}

	public static void onCreate( AE3Activity anActivity ) {
		MainActivity.Log("MelvezoWrapper -> onCreate");
		activity = anActivity;
	}
	
	public static void requestPolls( ) {	
		MainActivity.Log("MelvezoWrapper -> requestPolls");
		activity.runOnUiThread( new Runnable() { @Override public void run() {
			Melvezo.getPoll (null, 0, userType, INSTANCE);	
		} } );
	}

	public static void requestPolls( final int level, final String tag ) {
		MainActivity.Log("MelvezoWrapper -> requestPolls");
		activity.runOnUiThread( new Runnable() { @Override public void run() {
			Melvezo.getPoll(null, level, 0, 0, userType, tag, INSTANCE);
		} } );
	}

	public static void showRateApp( ) {
		MainActivity.Log("MelvezoWrapper -> showRateApp");
		activity.runOnUiThread( new Runnable() { @Override public void run() {
			Melvezo.getPoll (null, 0, 0, 0, userType, ratePollTag, INSTANCE);
		} } );
	}
	
	public static void requestPolls( final String gameVersion, final int level, final int sessionCount, final int sessionLength, final String tag ) {
		MainActivity.Log("MelvezoWrapper -> requestPolls");
		activity.runOnUiThread( new Runnable() { @Override public void run() {
			// An empty gameVersion is sent to the SDK as null. gameVersion must not be null, or
			// isEmpty throws on the UI thread.
			Melvezo.getPoll ( gameVersion.isEmpty() ? null : gameVersion, level, sessionCount, sessionLength, userType, tag, INSTANCE );
		} } );
	}
	
	public static void showPoll( ) {
		MainActivity.Log("MelvezoWrapper -> showPoll");
		activity.runOnUiThread( new Runnable() { @Override public void run() {
			Melvezo.showPoll();
		} } );
	}

	@Override
	public void PJPollNotAvailable(PJResponseStatus status) {
		MainActivity.Log("MelvezoWrapper -> PJPollNotAvailable");
		// Only the numeric status code is passed to native.
		pollNotAvailable(status.statusCode());
	}

	@Override
	public void PJPollIsReady(ArrayList<PJPoll> polls) {
		MainActivity.Log("MelvezoWrapper -> PJPollIsReady");
		// Copies the list into an array sized to match, so native receives a PJPoll[]; an empty
		// list gives a zero-length array.
		pollIsReady(polls.toArray(new PJPoll[polls.size()]));
	}

	@Override
	public void PJPollWillShow(PJPoll poll) {
		MainActivity.Log("MelvezoWrapper -> PJPollWillShow");
		pollWillShow(poll);
	}

	@Override
	public void PJPollDidShow(PJPoll poll) {
		MainActivity.Log("MelvezoWrapper -> PJPollDidShow");
		pollDidShow( poll );
	}

	@Override
	public void PJPollWillDismiss(PJPoll poll) {
		MainActivity.Log("MelvezoWrapper -> PJPollWillDismiss");
		pollWillDismiss( poll );
	}

	@Override
	public void PJPollDidDismiss(PJPoll poll) {
		MainActivity.Log("MelvezoWrapper -> PJPollDidDismiss");
		pollDidDismiss( poll );
	}

	@Override
	public void PJPollDidResponded(PJPoll poll) {
		MainActivity.Log("MelvezoWrapper -> PJPollDidResponded");
		pollDidResponded( poll );
	}

	@Override
	public void PJPollDidSkipped(PJPoll poll) {
		MainActivity.Log("MelvezoWrapper -> PJPollDidSkipped");
		pollDidSkipped( poll );
	}

	/**
	 * These are implemented in native code and must match its registered names.
	 */
	private static native void pollNotAvailable( int statusCode );
	private static native void pollIsReady( PJPoll[] polls );
	private static native void pollWillShow( PJPoll poll );
	private static native void pollDidShow( PJPoll poll );
	private static native void pollWillDismiss( PJPoll poll );
	private static native void pollDidDismiss( PJPoll poll );
	private static native void pollDidResponded( PJPoll poll );
	private static native void pollDidSkipped( PJPoll poll );
}
