package net.syvevo.gofa;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Links of the form gofa://host/segment/... that the game handles itself.
 */
public class GofaLinkHandler
{
	static
	{
		// A link can reach the downloader screen before MainActivity has loaded the engine.
		System.loadLibrary("gofa");
	}

	/**
	 * Finds gofa links in text, for Linkify.
	 */
	public static final Pattern LINK_PATTERN = Pattern.compile("gofa://[A-Za-z0-9_\\-./]+");

	public static boolean isValidGofaLink(Uri uri)
	{
		return uri != null && "gofa".equalsIgnoreCase(uri.getScheme());
	}

	/**
	 * The host, then each path segment; gofa://fleet/42/attack gives fleet, 42, attack.
	 */
	public static String[] getUriTokens(Uri uri)
	{
		List<String> tokens = new ArrayList<String>();
		if (uri.getHost() != null)
		{
			tokens.add(uri.getHost());
		}
		tokens.addAll(uri.getPathSegments());
		return tokens.toArray(new String[tokens.size()]);
	}

	public static native void processLink(String[] tokens);
}
