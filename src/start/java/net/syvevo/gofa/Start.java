package net.syvevo.gofa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.syvevo.downloader.DownloaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game from the home screen on a Robolectric device:
 * mvn -q test -Dtest=Start [-Dobb=path/to/expansion.zip]. The zip, if given, is placed as the main
 * expansion file of this version. Prints what each screen shows and the engine's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	private int engineLines = 0;
	private String lastScreen = "";

	@Test
	public void start() throws Exception
	{
		Device.boot();
		String obb = System.getProperty("obb", "");
		if (!obb.isEmpty())
		{
			File placed = Device.placeExpansionFile(Device.mainExpansionFileName(), new File(obb).getAbsoluteFile());
			System.out.println("device: expansion file " + placed);
		}
		else
		{
			System.out.println("device: no expansion file");
		}
		System.out.println("device: home screen launch of " + MainActivity.class.getName());
		Device.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// Runs until nothing has changed for three seconds (at most a minute).
		long end = System.currentTimeMillis() + 60000;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3000)
		{
			Device.settle(200);
			if (print())
			{
				quietSince = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Prints new engine lines and the screen if it changed; true if anything was printed.
	 */
	private boolean print()
	{
		boolean printed = false;
		List<ShadowLog.LogItem> engine = ShadowLog.getLogsForTag("engine");
		for (; engineLines < engine.size(); ++engineLines)
		{
			System.out.println("engine: " + engine.get(engineLines).msg);
			printed = true;
		}
		Activity top = Device.top();
		String screen = top == null ? "no screen" : describe(top);
		if (!screen.equals(lastScreen))
		{
			System.out.println(screen);
			lastScreen = screen;
			printed = true;
		}
		return printed;
	}

	private static String describe(Activity activity)
	{
		StringBuilder s = new StringBuilder("screen: " + activity.getClass().getSimpleName());
		if (activity instanceof DownloaderActivity)
		{
			ProgressBar bar = activity.findViewById(R.id.progressBar);
			s.append("\n  status:   ").append(text(activity, R.id.statusText));
			s.append("\n  status 2: ").append(text(activity, R.id.statusText2));
			s.append("\n  intro:    ").append(text(activity, R.id.introText));
			s.append("\n  progress: ").append(bar.getProgress()).append('/').append(bar.getMax()).append(' ').append(text(activity, R.id.progressAsPercentage));
			s.append("\n  info:     ").append(text(activity, R.id.remainingInfo));
			s.append("\n  button:   ").append(text(activity, R.id.actionButton));
		}
		else if (activity instanceof MainActivity)
		{
			View content = activity.findViewById(android.R.id.content);
			s.append("\n  intent:   ").append(activity.getIntent()).append(' ').append(activity.getIntent().getExtras());
			s.append("\n  content:  ").append(((android.view.ViewGroup) content).getChildAt(0).getClass().getName());
		}
		return s.toString();
	}

	private static String text(Activity activity, int id)
	{
		TextView view = activity.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}
}
