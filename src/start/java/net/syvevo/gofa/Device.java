package net.syvevo.gofa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device's part of a run under Robolectric, which does not start activities or services by
 * itself: external storage is mounted, Google Play's billing service is installed, and every
 * activity and service of the game that is started or bound runs in turn, with the launch modes
 * of the manifest.
 */
public final class Device
{
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static int startId = 0;

	private Device() {}

	private static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A device with mounted external storage, Google Play's billing service and the game's own
	 * services ready to be bound.
	 */
	public static void boot() throws Exception
	{
		stack.clear();
		services.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		installBillingService(new BillingServiceStandIn.UnpaidBinder());
		PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_SERVICES);
		for (ServiceInfo serviceInfo : info.services)
		{
			service(new ComponentName(app(), serviceInfo.name));
		}
	}

	/**
	 * Google Play's billing service as a device with Google Play has it.
	 */
	public static void installBillingService(IBinder binder)
	{
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.serviceInfo = new ServiceInfo();
		resolveInfo.serviceInfo.packageName = "com.android.vending";
		resolveInfo.serviceInfo.name = BillingServiceStandIn.class.getName();
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(bind, resolveInfo);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name), binder);
	}

	/**
	 * Puts a file where Google Play puts the game's expansion files and returns it.
	 */
	public static File placeExpansionFile(String name, File source) throws Exception
	{
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app().getPackageName());
		folder.mkdirs();
		File target = new File(folder, name);
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return target;
	}

	public static String mainExpansionFileName() throws Exception
	{
		int versionCode = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode;
		return "main." + versionCode + "." + app().getPackageName() + ".obb";
	}

	/**
	 * The home screen's launch intent.
	 */
	public static void launch(Intent intent)
	{
		startActivity(intent.setClassName(app(), MainActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * A link tapped in a browser; the device gives it to the activity whose filter takes it.
	 */
	public static void open(Uri link)
	{
		app().startActivity(new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static Activity top()
	{
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * Runs the main looper and whatever the game starts until nothing has moved for a while
	 * (background work included), at most for the given time.
	 */
	public static void settle(long maxMillis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + maxMillis;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < end)
		{
			if (step())
			{
				quietSince = System.currentTimeMillis();
			}
			else
			{
				Thread.sleep(10);
			}
		}
	}

	private static boolean step()
	{
		boolean moved = false;
		if (!shadowOf(Looper.getMainLooper()).isIdle())
		{
			shadowOf(Looper.getMainLooper()).idle();
			moved = true;
		}
		Intent activityIntent = shadowOf(app()).getNextStartedActivity();
		// An implicit intent (e.g. a tapped gofa link) goes to the activity whose filter takes it.
		if (activityIntent != null && activityIntent.getComponent() == null)
		{
			activityIntent.setComponent(activityIntent.resolveActivity(app().getPackageManager()));
		}
		if (activityIntent != null && activityIntent.getComponent() != null && activityIntent.getComponent().getPackageName().equals(app().getPackageName()))
		{
			startActivity(activityIntent);
			moved = true;
		}
		Intent serviceIntent = shadowOf(app()).getNextStartedService();
		if (serviceIntent != null && serviceIntent.getComponent() != null && serviceIntent.getComponent().getPackageName().equals(app().getPackageName()))
		{
			service(serviceIntent.getComponent()).startCommand(0, ++startId);
			moved = true;
		}
		// An activity that finishes after starting another is closed once that one has started.
		if (!stack.isEmpty() && top().isFinishing() && shadowOf(app()).peekNextStartedActivity() == null)
		{
			stack.remove(stack.size() - 1).pause().stop().destroy();
			if (!stack.isEmpty())
			{
				stack.get(stack.size() - 1).restart().resume();
			}
			moved = true;
		}
		return moved;
	}

	private static void startActivity(Intent intent)
	{
		try
		{
			ActivityInfo info = app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
			Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
			int existing = -1;
			for (int i = 0; i < stack.size(); ++i)
			{
				if (stack.get(i).get().getClass() == cls)
				{
					existing = i;
				}
			}
			boolean reuse = existing >= 0 && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
					|| (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && existing == stack.size() - 1));
			if (reuse)
			{
				// Activities above a single-task activity are closed; it gets the intent.
				boolean wasTop = existing == stack.size() - 1;
				while (stack.size() - 1 > existing)
				{
					stack.remove(stack.size() - 1).pause().stop().destroy();
				}
				if (wasTop)
				{
					stack.get(existing).newIntent(intent);
				}
				else
				{
					stack.get(existing).newIntent(intent).restart().resume();
				}
			}
			else
			{
				ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				if (previous != null)
				{
					previous.pause();
				}
				stack.add(Robolectric.buildActivity(cls, intent).setup());
				if (previous != null)
				{
					previous.stop();
				}
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static ServiceController<? extends Service> service(ComponentName component)
	{
		ServiceController<? extends Service> controller = services.get(component.getClassName());
		if (controller == null)
		{
			try
			{
				Intent intent = new Intent().setComponent(component);
				controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
				services.put(component.getClassName(), controller);
				shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, component, controller.get().onBind(intent));
			}
			catch (ClassNotFoundException e)
			{
				throw new RuntimeException(e);
			}
		}
		return controller;
	}
}
