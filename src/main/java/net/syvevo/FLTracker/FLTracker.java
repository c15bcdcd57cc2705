/*
 * Gathers device and app details and hands each one to a native tracker library through JNI
 * setters, then starts that library with the application code. The only caller-facing entry is
 * initialize, which needs a Context and runs every setter before initWithAppCode. getAppVersion
 * reads the package's version name and falls back to "0.0", and getLanguageId turns Chinese
 * locales into a script-tagged code.
 */
package net.syvevo.FLTracker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

import net.syvevo.gofa.MainActivity;

public class FLTracker
{
	public FLTracker()
	{
		
	}
	
	public static void initialize( Context c, String applicationCode )
	{
		// set some device info in native flTracker lib
		// Without external storage the path is "", as ExternalStorage gives it.
		File writePath = c.getExternalFilesDir(null);
		FLTracker.setWritePath( writePath != null ? writePath.getAbsolutePath() : "" );
		FLTracker.setDeviceModel( Build.MANUFACTURER + " " + Build.MODEL );
		// getRawOffset is in milliseconds and leaves out daylight saving, so dividing by 60000
		// gives standard minutes: a zone at UTC+1 gives 3600000 / 60000 = 60.
		FLTracker.setTimezoneMinutesFromUtc( TimeZone.getDefault().getRawOffset() / 60000 );
		FLTracker.setAppVersion( getAppVersion( c ) );
		FLTracker.setLanguageId( getLanguageId() );
		FLTracker.setDeviceFirmwareVersion( Build.VERSION.RELEASE );
	
		// init native flTracker lib
		FLTracker.initWithAppCode( applicationCode );
	}

	////////////////////// init relevant device and app info
	
	private static String getAppVersion( Context c )
	{
		String versionName = null;
		
		try
		{
			PackageInfo pInfo = c.getPackageManager().getPackageInfo( c.getPackageName(), 0);
			versionName = pInfo.versionName; 
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			Log.e( MainActivity.GetLogTag(), "Failed to read versionName: " + e.getMessage() );
		}
		
		// Both a failed lookup and a package without a version name end here, so the native side
		// always gets a non-null string.
		if( versionName == null )
			versionName = "0.0";

		return versionName;
	}
	
	private static String getLanguageId()
	{
		String deviceLangCode = Locale.getDefault().getLanguage();
		
		// chinese double-special
		if( deviceLangCode.endsWith("zh") )
		{
		   // Only a locale whose full string equals that of SIMPLIFIED_CHINESE, zh_CN, becomes
		   // "zh-Hans". Every other Chinese locale, such as zh_TW or a bare zh, becomes "zh-Hant".
		   if( Locale.getDefault().toString().equals( Locale.SIMPLIFIED_CHINESE.toString() ) )
			   deviceLangCode = "zh-Hans";
			else
			   deviceLangCode = "zh-Hant";
		}
		
		return deviceLangCode;
	}

	
	////////////////////////////////// JNI
	
	private static native void initWithAppCode( String _appCode );
	private static native void setWritePath( String _writePath );
	private static native void setDeviceModel( String _model );
	private static native void setTimezoneMinutesFromUtc( int _minutes );
	private static native void setAppVersion( String _versionString );
	private static native void setLanguageId( String _languageId );
	private static native void setDeviceFirmwareVersion( String _version );
}
