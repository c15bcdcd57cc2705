package net.syvevo.gofa;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * The calls that the engine stand-in logged (tag "engine"), as "Class.method(args)".
 */
public final class Engine
{
	private Engine() {}

	public static List<String> calls()
	{
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine"))
		{
			calls.add(item.msg);
		}
		return calls;
	}

	/**
	 * The logged calls that start with the given text, e.g. "NativeHandler.SetAssetFileName(".
	 */
	public static List<String> calls(String prefix)
	{
		List<String> calls = new ArrayList<>();
		for (String call : calls())
		{
			if (call.startsWith(prefix))
			{
				calls.add(call);
			}
		}
		return calls;
	}

	public static void clear()
	{
		ShadowLog.clear();
	}
}
