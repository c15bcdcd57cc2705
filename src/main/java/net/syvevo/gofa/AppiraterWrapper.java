/*
 * Static rating hooks whose empty bodies make every call return at once.
 */
package net.syvevo.gofa;

import net.syvevo.ae3.AE3Activity;

public class AppiraterWrapper
{
	/**
	 * Throwing here blocks instantiation, even through reflection.
	 */
	private AppiraterWrapper() { throw new AssertionError(); }
	
	public static void onCreate(AE3Activity mainActivity) {}
	public static void triggerSignificantEvent() {}
	public static void rateApp() {}
}
