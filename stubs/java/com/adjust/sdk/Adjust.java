// Plain stand-in for the Adjust SDK (tracking service, not rebuilt) for this project.
// It only keeps the resumed activity and whether it is resumed; nothing is tracked.
package com.adjust.sdk;

import android.app.Activity;

public final class Adjust {
    /** The activity from the last onResume(); onPause() leaves it in place. */
    public static volatile Activity activity;
    /** True after onResume(), false after onPause(). */
    public static volatile boolean resumed;

    private Adjust() {
    }

    public static void onResume(Activity activity) {
        Adjust.activity = activity;
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }
}
