/*
 * Runs rewarded video offers from the SponsorPay SDK for native code. onCreate stores the
 * activity. initFyberSDK starts the SDK on the UI thread, and requestOffers asks for an offer,
 * which comes back through this enum's listener methods. Those methods store the offer intent in
 * offerIntent and tell native code whether an offer exists. startVideo launches the stored intent
 * for a result, and onActivityResult turns the engagement status into native callbacks. All state
 * is static and shared between UI-thread runnables and whichever thread calls these methods.
 */
package net.syvevo.gofa.marketing.fyber;

import android.content.Intent;
import android.util.Log;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

import net.syvevo.ae3.AE3Activity;
import net.syvevo.gofa.MainActivity;
import net.syvevo.util.RequestCodeFactory;

public enum FyberWrapper implements SPBrandEngageRequestListener
{
	INSTANCE;
	
	private static AE3Activity activity;
	private static Intent offerIntent;
	
	private static String userId = "";
	
	/**
	 * A unique code lets onActivityResult tell this video's result apart from other activities'
	 * results.
	 */
	private static final int FYBER_VIDEO_REQUEST_CODE = RequestCodeFactory.getUniqueRequestCode();
	
	/**
	 * Volatile because it is written in UI-thread runnables and in onActivityResult but read by
	 * callers of requestOffers and isVideoPlaying on other threads.
	 */
	private static volatile boolean videoIsPlaying = false; 
	
	/**
	 * Passed with each offer request. Server errors are only logged and currency deltas are
	 * ignored.
	 */
	private SPCurrencyServerListener vCSListener = new SPCurrencyServerListener()
	{
		@Override
		public void onSPCurrencyServerError(SPCurrencyServerErrorResponse errorResponse)
		{
			Log.e( MainActivity.GetLogTag(), "FyberWrapper -> VCS error received - " + errorResponse.getErrorMessage() );
		}
		
		@Override
		public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse successfulResponse)
		{
			// no implementation needed
		}
	};
	
	public static void initFyberSDK( final String userId, final String appId, final String securityToken )
	{
		MainActivity.Log( "FyberWrapper -> initFyberSDK" );
		
		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				FyberWrapper.userId = userId;
				
				SponsorPay.start( appId, userId, securityToken, activity );
			}
		} );
	}
	
	public static void onCreate( final AE3Activity anActivity )
	{
		activity = anActivity;
	}
	
	public static void onActivityResult( int requestCode, int resultCode, Intent data )
	{
        // Other request codes are ignored. The playing flag is cleared only on this path.
        if ( requestCode == FYBER_VIDEO_REQUEST_CODE )
        {
        	final String engagementResult = data != null ? data.getStringExtra( "ENGAGEMENT_STATUS" ) : null;
        	
        	// A missing or unknown status fires no native callback but still clears the playing flag.
        	if ( "CLOSE_FINISHED".equals( engagementResult ))
	    	{
	    		videoPlaybackCompleted();
	    	} 
        	else if ( "CLOSE_ABORTED".equals( engagementResult )) 
        	{
	    		videoPlaybackAborted();
	    	} 
        	else if ( "ERROR".equals( engagementResult ))
	     	{
	    		videoPlaybackErrorOccured();
	    	}
        	
        	videoIsPlaying = false;
        }		
	}
	
	public static void requestOffers() 
	{
		MainActivity.Log( "FyberWrapper -> requestOffers()" );
		
		// No offer is requested while a video plays; startVideo sets the flag and onActivityResult
		// clears it.
		if( !videoIsPlaying )
		{
			activity.runOnUiThread( new Runnable()
			{
				
				@Override
				public void run()
				{
					if ( activity != null )
					{
						// Any offer intent arrives later through onSPBrandEngageOffersAvailable,
						// not through this call.
						SponsorPayPublisher.getIntentForMBEActivity( activity, FyberWrapper.INSTANCE, INSTANCE.vCSListener );
					}
					else
					{
						Log.e( MainActivity.GetLogTag(), "FyberWrapper -> startVideoError: activity == " + activity );
					}
				}
			} );
		}
	}
	
	public static void startVideo()
	{	
		MainActivity.Log( "FyberWrapper -> startVideo" );
		
		activity.runOnUiThread( new Runnable()
		{		
			@Override
			public void run()
			{
				// A video starts only after onSPBrandEngageOffersAvailable has stored an intent
				// that no later callback or earlier start has cleared.
				if ( activity != null && offerIntent != null )
				{
					videoIsPlaying = true;
					activity.startActivityForResult( offerIntent, FYBER_VIDEO_REQUEST_CODE );
					// Each offer intent is used once; another video needs a fresh offer request.
					offerIntent = null;
				}
				else
				{
					StringBuilder msg = new StringBuilder( "FyberWrapper -> startVideoError: activity == " );
					msg.append( activity );
					msg.append( " && intent == " );
					msg.append( offerIntent );
					
					Log.e( MainActivity.GetLogTag(), msg.toString() );
				}
			}
		} );
	}

	@Override
	public void onSPBrandEngageError( String errorMessage )
	{

		Log.e( MainActivity.GetLogTag(), "FyberWrapper -> SPBrandEngage - an error occurred:\n" + errorMessage );
	    // The stored offer is cleared so startVideo cannot launch a stale one after a failure.
	    offerIntent = null;
	    
	    offerErrorOccured();
	}

	@Override
	public void onSPBrandEngageOffersAvailable( Intent spBrandEngageActivity )
	{
		MainActivity.Log( "FyberWrapper -> SPBrandEngage - intent available" );
		
	    offerIntent = spBrandEngageActivity;
	    // The intent is kept for the next startVideo call, and native code learns that an offer is
	    // ready.
	    isOfferAvailable( true );	
	}
	

	@Override
	public void onSPBrandEngageOffersNotAvailable() {
	    MainActivity.Log( "FyberWrapper -> SPBrandEngage - no offers for the moment" );
	    // Clearing the intent makes a later startVideo only log an error instead of launching an
	    // offer that is gone.
	    offerIntent = null;
	    
	    isOfferAvailable( false );	
	}
	
	private static native void offerErrorOccured();
	private static native void isOfferAvailable( boolean isOfferAvailable );
	private static native void videoPlaybackAborted();
	private static native void videoPlaybackCompleted();
	private static native void videoPlaybackErrorOccured();

	// -- Video playback methods --//

	public static boolean isVideoPlaying()
	{
		return videoIsPlaying;
	}
}
