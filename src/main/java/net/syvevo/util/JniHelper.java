/*
 * Declares one native entry point, init, implemented outside Java.
 */
package net.syvevo.util;

public class JniHelper 
{	
	public static native void init();
}
