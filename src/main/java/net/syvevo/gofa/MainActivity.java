/*
 * Hosts the game's native-backed activity: it loads the native library, sets up crash handling and
 * a long chain of platform and marketing helpers in onCreate, then forwards lifecycle callbacks
 * and activity results to those helpers. A launch intent that carries DownloaderActivity's asset
 * file name extra is handled here. Any other launch intent starts DownloaderActivity first, with
 * its data and extras copied. processIntent treats an intent's URI as a link and its extras as a
 * notification. A broadcast receiver, registered only between onResume and onPause, sends push
 * notifications through the same path and flags them as arriving in the foreground. Static flags
 * let other classes read whether the activity is running or in the foreground.
 */
package net.syvevo.gofa;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import net.syvevo.FLTracker.FLTracker;
import net.syvevo.SystemEvent.SystemEventType;
import net.syvevo.ae3.AE3Activity;
import net.syvevo.ae3.NativeHandler;
import net.syvevo.downloader.DownloaderActivity;
import net.syvevo.gofa.SystemEvent.SetClipboardTextProcessor;
import net.syvevo.gofa.branch.BranchWrapper;
import net.syvevo.gofa.marketing.adjust.AdjustWrapper;
import net.syvevo.gofa.marketing.fyber.FyberWrapper;
import net.syvevo.gofa.marketing.upsight.UpsightWrapper;
import net.syvevo.gofa.social.SocialWrapper;
import net.syvevo.util.JniHelper;
import net.hockeyapp.android.CrashManager;

/**
 * Extends AE3Activity, whose SurfaceCreated flag, log tag, screenshot settings, system-event
 * processors and setDirectoriesToNativeSide are all used below.
 */
public class MainActivity extends AE3Activity {
    // ======================================================================
    // STATIC VARIABLES
    // ======================================================================
    static {
        // Loads the main native library
        System.loadLibrary("gofa");
    }

    // HockeyApp takes only a 32-digit hex app id; this one stands for the real one.
    private static final String HOCKEYAPP_ID = "00000000000000000000000000000000";

    /**
     * Set true in onStart and onRestart and false in onDestroy; static so other classes can read
     * it without holding an activity reference.
     */
    public static boolean isRunning = false;
    /**
     * True only between onResume and onPause.
     */
    public static boolean isInForeGround = false;
    public static boolean isKeyboardVisible = false;
    /**
     * Set by notificationReceiver just before it calls processIntent, passed on to
     * LocalPushNotifications.processNotification, and cleared right after, so only the broadcast
     * path reports a notification as arriving in the foreground.
     */
    private static boolean wasNotificationCalledWhileInForeground = false;

    /**
     * Captured in onCreate; until then getDisplayMetrics returns null.
     */
    private static DisplayMetrics displayMetrics = null;

    /**
     * Created in onCreate and used again in onResume, which the lifecycle always runs after
     * onCreate.
     */
    private GCMHelper gcmHelper;

    // ======================================================================
    // LIFECYCLE FUNCTIONS
    // ======================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JniHelper.init();
        Breakpad.initialize(this);            // native crash handler!
        // Dump files are handled right after the native crash handler is installed, using the same
        // app id later given to CrashManager.register in onResume.
        NativeCrashManager.handleDumpFiles(this, HOCKEYAPP_ID);

        SoftinputHelper.INSTANCE.init(this);
        setScreenshotFilePrefix("gofa");
        setScreenshotFoldername("Galaxy On Fire Alliances");
        AE3Activity.SetLogTag("gofa");

        // Native SET_CLIPBOARD_TEXT system events are routed to SetClipboardTextProcessor.
        addSystemEventProcessor(SystemEventType.SET_CLIPBOARD_TEXT, new SetClipboardTextProcessor());

        // Cached once here so static callers can reach screen metrics through getDisplayMetrics
        // without a context.
        MainActivity.displayMetrics = this.getResources().getDisplayMetrics();

        // Helpers receive their matching lifecycle calls in the methods below; GpgHelper, for
        // example, also gets onStart, onResume, onPause, onStop, onDestroy, onSaveInstanceState
        // and onActivityResult.
        GpgHelper.onCreate(this, savedInstanceState);
        FacebookWrapper.onCreate(this);
        UpsightWrapper.onCreate(this);
        FyberWrapper.onCreate(this);
        AdjustWrapper.onCreate(this);
        SocialWrapper.onCreate(this);
        PlatformTextboxItem.onCreate(this);
        MelvezoWrapper.onCreate(this);
        MoviePlayer.initialize(getApplicationContext(), this);
        DeviceInfo.initialize(this);
        BundleInfo.initialize(getApplicationContext());
        Localization.initialize(getApplicationContext());
        FModSound.initialize(getApplicationContext());
        ExternalStorage.initialize();
        IAPController.initialize(getApplicationContext(), this);
        FLTracker.initialize(getApplicationContext(), "gof_dominion_android");
        LocalPushNotifications.initialize(this);

        // GCMHelper is the only helper held as an instance rather than called statically; onResume
        // calls it through this field.
        gcmHelper = new GCMHelper();
        gcmHelper.onCreate(this);

        // If the intent comes from the DownloaderActivity (it carries the asset file name),
        // it is processed here. Otherwise the DownloaderActivity is started first and
        // receives the data and extras of the current intent.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null && getIntent().hasExtra(DownloaderActivity.INTENT_ASSET_FILE_NAME)) {
                Log.d(MainActivity.GetLogTag(), "MainActivity::onCreate(): Intent called from DownloaderActivity => processing intent in MainActivity");
                processIntent(getIntent());
            } else {
                Log.d(MainActivity.GetLogTag(), "MainActivity::onCreate(): Intent NOT called from DownloaderActivity => starting Downloader Activity");
                Intent loadingIntent = new Intent(getApplicationContext(), DownloaderActivity.class);

                if (getIntent() != null && getIntent().getData() != null)
                    loadingIntent.setData(getIntent().getData());

                if (getIntent() != null && getIntent().getExtras() != null) {
                    loadingIntent.putExtras(getIntent().getExtras());
                }

                // This activity is not finished after DownloaderActivity is started, so it stays
                // created behind it.
                startActivity(loadingIntent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // IAPController gets the first chance at the result, and only results it does not claim
        // reach super. The wrappers below are called with every result, including ones
        // IAPController already handled.
        if (!IAPController.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("gofa", "onActivityResult handled by IABUtil.");
        }
        UpsightWrapper.onActivityResult(requestCode, resultCode, data);
        FacebookWrapper.onActivityResult(requestCode, resultCode, data);
        FyberWrapper.onActivityResult(requestCode, resultCode, data);
        GpgHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        MainActivity.isRunning = true;
        LocalPushNotifications.onStart();
        GpgHelper.onStart(this);
        super.onStart();
        BranchWrapper.onStart(this);
    }

    @Override
    protected void onRestart() {
        MainActivity.isRunning = true;
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalPushNotifications.onStop();
        GpgHelper.onStop(this);
        MoviePlayer.onStop();
        BranchWrapper.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.isInForeGround = true;
        // Registered on every resume, not just once in onCreate.
        CrashManager.register(this, HOCKEYAPP_ID);
        AdjustWrapper.onResume();
        GpgHelper.onResume(this);
        gcmHelper.onResume();
        MoviePlayer.onResume();
        // Registered only while the activity is in the foreground. It accepts only broadcasts from
        // senders that hold the C2D_MESSAGE permission. onPause unregisters it, and because
        // unregisterReceiver throws for a receiver that is not registered, the two calls must stay
        // paired.
        registerReceiver(notificationReceiver, new IntentFilter("net.syvevo.gofa.NOTIFICATION"),
                Manifest.permission.C2D_MESSAGE, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainActivity.isInForeGround = false;
        AdjustWrapper.onPause();
        GpgHelper.onPause(this);
        MoviePlayer.onPause();
        unregisterReceiver(notificationReceiver);
    }

    @Override
    protected void onDestroy() {
        // Cleared before the helpers are torn down.
        MainActivity.isRunning = false;
        IAPController.dispose();
        GpgHelper.onDestroy(this);
        MoviePlayer.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log("onNewIntent");

        // Directories and the asset file name go to native code only when the new intent carries
        // extras; a failure there is logged and the intent is still processed.
        if (intent != null && intent.getExtras() != null) {
            try {
                ensureDirectorysAreSetToNativeSide(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(GetLogTag(), "Directory init failure: " + e.toString());
            }
        }
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // launched the activity.
        setIntent(intent);
        processIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        GpgHelper.onSaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Both branches can run for one intent. A URI that GofaLinkHandler accepts is split into
     * tokens and handled in-game; any other URI goes to AdjustWrapper.openUrl.
     */
    private void processIntent(Intent intent) {
        // Check for gofa link
        assert (intent != null);

        // Java asserts are off unless enabled, so this explicit check is what guards against a
        // null intent.
        if (intent != null && intent.getData() != null) {
            MainActivity.Log(intent.getDataString());

            if (GofaLinkHandler.isValidGofaLink(intent.getData())) {
                String[] tokens = GofaLinkHandler.getUriTokens(intent.getData());
                GofaLinkHandler.processLink(tokens);
            } else {
                AdjustWrapper.openUrl(intent);
            }
        }

        if (intent != null && intent.getExtras() != null) {
            // Every intent with extras is handed over, including launches back from
            // DownloaderActivity; resetting the flag after each call keeps a later intent from
            // being reported as a foreground one.
            LocalPushNotifications.processNotification(intent, wasNotificationCalledWhileInForeground);
            wasNotificationCalledWhileInForeground = false;
        }
    }

    // ======================================================================
    // INPUT FUNCTIONS
    // ======================================================================
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Once the surface exists, every touch event is also passed to the TouchHandler
        if (SurfaceCreated) {
            TouchHandler.process(event);
        }

        // Touch events keep their normal view dispatch after TouchHandler, whose result is not
        // used.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key down and up are both sent to native code and consumed, so the default Back
        // handling does not run; all other keys keep the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NativeHandler.onKeyDown(keyCode);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NativeHandler.onKeyUp(keyCode);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    // ======================================================================
    // HELPER FUNCTION
    // ======================================================================
    public static void Log(String s) {
        // Null strings are dropped; others are logged at verbose level under the activity's log
        // tag.
        if (s != null)
            Log.v(MainActivity.GetLogTag(), s);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    // ======================================================================
    // SETUP FUNCTIONS
    // ======================================================================

    private void ensureDirectorysAreSetToNativeSide(Intent intent) throws Exception {
        // Directories are always sent first. The asset file name is sent only when the extra
        // exists, and callers must make sure getExtras is non-null, as onNewIntent does.
        super.setDirectoriesToNativeSide();

        String assetFileName = intent.getExtras().getString(DownloaderActivity.INTENT_ASSET_FILE_NAME);
        if (assetFileName != null) {
            NativeHandler.SetAssetFileName(assetFileName);
        }
    }

    // ======================================================================
    // BROADCAST RECEIVER FOR PUSH-NOTIFICATIONS WHILE APP IS RUNNING
    // ======================================================================

    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Notifications", "MainActivity is processing notification intent!");
            // Set before processIntent so LocalPushNotifications learns that the notification
            // arrived while the activity was visible; processIntent clears it again.
            wasNotificationCalledWhileInForeground = true;
            processIntent(intent);
            // The result code only matters when the broadcast was sent as an ordered broadcast.
            setResultCode(Activity.RESULT_OK);
        }
    };
}
