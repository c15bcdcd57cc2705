/*
 * Connects Branch deep links to native code. onStart stores the activity, takes the Branch test
 * instance and opens a session with the launching intent's data. When the session is ready, it
 * pulls userId and worldId out of the referring parameters and reports them, or an error, through
 * native signals. generateUrl builds a short link carrying both ids on the UI thread and reports
 * the URL or the failure in the same way. onStart has to run first, because onStop and generateUrl
 * use the static fields it sets.
 */
package net.syvevo.gofa.branch;

import android.util.Log;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Iterator;

import net.syvevo.ae3.AE3Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchWrapper
{
	private static AE3Activity activity;
	private static Branch branch;

	private final static String USER_ID  = "userId";
	private final static String WORLD_ID = "worldId";

	public static void onStart( AE3Activity anActivity )
	{
		activity = anActivity;
		branch = Branch.getTestInstance( activity.getApplicationContext() );

		branch.initSession
		(
			new Branch.BranchReferralInitListener()
			{
				@Override
				public void onInitFinished( JSONObject referringParams, BranchError error )
				{
					if( error == null )
					{
						Log.i( "BranchSDK", "BranchReferralInitListener::onInitFinished() -> error == null" );

						try
						{
							// -1 marks a key as absent, so an id that really is -1 reads as
							// missing.
							int userId  = -1;
							int worldId = -1;

							Iterator<String> keys = referringParams.keys();

							while( keys.hasNext() )
							{
								String key = keys.next();

								Log.i( "BranchSDK", key + ", " + referringParams.getString(key) );

								if (key.compareTo( USER_ID ) == 0)
								{
									// getInt throws JSONException for a value that is not numeric,
									// which sends control to the catch block and raises the error
									// signal.
									userId = referringParams.getInt(key);
								}
								else if (key.compareTo( WORLD_ID ) == 0)
								{
									worldId = referringParams.getInt(key);
								}
							}

							// Exactly one id present is an error, for example {userId: 5} gives
							// "WorldId missing". Both present sends the success signal, and
							// neither present reports nothing at all.
							if (userId == -1 && worldId != -1)
							{
								processedInputParamsErrorSignal( "BranchReferralInitListener::onInitFinished() -> Error: UserId missing!" );
							}
							else if (worldId == -1 && userId != -1)
							{
								processedInputParamsErrorSignal( "BranchReferralInitListener::onInitFinished() -> Error: WorldId missing!" );
							}
							else if (userId != -1 && worldId != -1)
							{
								processedInputParamsSignal( userId, worldId );
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();

							String errorMsg = "BranchReferralInitListener::onInitFinished() -> Error: " + e.getMessage();
							processedInputParamsErrorSignal( errorMsg );
						}
					}
					else
					{
						String errorMsg = "BranchReferralInitListener::onInitFinished() -> Error: " + error.getMessage();
						Log.i( "BranchSDK", errorMsg );
						processedInputParamsErrorSignal( errorMsg );
					}
				}
			},
			activity.getIntent().getData(),
			anActivity
		);
	}

	public static void onStop()
	{
		branch.closeSession();
	}

	public static void generateUrl( final int userId, final int worldId )
	{
		activity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					JSONObject linkData = new JSONObject();

					try
					{
						Log.i( "BranchSDK", "userId: " + userId );
						Log.i( "BranchSDK", "worldId: " + worldId );

						// If a put fails, the exception is only printed and the link is still
						// requested with whatever linkData holds.
						linkData.put( USER_ID, userId );
						linkData.put( WORLD_ID, worldId );
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					branch.getShortUrl
					(
						linkData,
						new Branch.BranchLinkCreateListener()
						{
							@Override
							public void onLinkCreate( String url, BranchError error )
							{
								// Each link request ends in exactly one of the two native URL
								// signals.
								if( error != null )
								{
									String errorMsg = "Branch.BranchLinkCreateListener::onLinkCreate() -> Error: " + error.getMessage();
									Log.i( "BranchSDK", errorMsg );
									urlGeneratedErrorSignal( errorMsg );
								}
								else
								{
									Log.i( "BranchSDK", "generated URL: " + url );
									urlGeneratedSignal( url );
								}
							}
						}
					);
				}
			}
		);
	}

	private static native void processedInputParamsSignal( int userId, int worldId );
	private static native void processedInputParamsErrorSignal( String errorMsg );
	private static native void urlGeneratedSignal( String url );
	private static native void urlGeneratedErrorSignal( String errorMsg );
}
