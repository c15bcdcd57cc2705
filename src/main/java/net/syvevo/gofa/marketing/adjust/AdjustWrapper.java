package net.syvevo.gofa.marketing.adjust;

import android.content.Intent;

import net.syvevo.ae3.AE3Activity;

public class AdjustWrapper
{
	private static AE3Activity activity;

	/**
	 * Not instantiable; everything here is static.
	 */
	private AdjustWrapper()
	{
		throw new AssertionError();
	}

	/**
	 * Must be called before onResume, which hands the stored activity to Adjust.
	 */
	public static void onCreate( final AE3Activity anActivity )
	{
		assert(anActivity != null);
		// This keeps rejecting null even when assertions are disabled.
		if( anActivity == null )
		{
			throw new NullPointerException( "activity must be set" );
		}
		activity = anActivity;
	}

	public static void trackEvent( String aNameOfTheEvent )
	{

	}

	public static void trackRevenue( float aRevenue )
	{

	}

	public static void trackRevenue( final float aRevenue, String anEventString )
	{

	}

	/*
	 * This method has to be called in every resume()
	 * method of the wrapping activity.
	 */
	public static void onResume()
	{
		com.adjust.sdk.Adjust.onResume( activity );
	}
	
	public static void openUrl( final Intent anIntent )
	{
		if( anIntent != null && anIntent.getData() != null )
		{
			
		}
	}
	
	/*
	 * This method has to be called in every pause()
	 * method of the wrapping activity.
	 */
	public static void onPause()
	{
		com.adjust.sdk.Adjust.onPause();
	}
}
