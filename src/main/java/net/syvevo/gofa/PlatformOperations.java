/*
 * Resolves a path against the process working directory through File.getAbsolutePath.
 */
package net.syvevo.gofa;

import java.io.File;

public class PlatformOperations
{
	public static String relativeToAbsolutePath (String relativePath)
	{
		return new File (relativePath).getAbsolutePath();
	}
}
