package net.syvevo.gofa.social;

import net.syvevo.ae3.AE3Activity;

/**
 * Keeps the activity that the social features work on.
 */
public class SocialWrapper
{
	private static AE3Activity activity;

	public static void onCreate(AE3Activity anActivity)
	{
		activity = anActivity;
	}
}
