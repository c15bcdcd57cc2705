// Plain stand-in for the Melvezo polls SDK (poll service, not rebuilt) for this project.
// It keeps what it is given; getPoll always answers PJPollNotAvailable, posted to the main looper.
package com.melvezo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class Melvezo {
    public interface MelvezoDelegate {
        void PJPollNotAvailable(PJResponseStatus status);

        void PJPollIsReady(ArrayList<PJPoll> polls);

        void PJPollWillShow(PJPoll poll);

        void PJPollDidShow(PJPoll poll);

        void PJPollWillDismiss(PJPoll poll);

        void PJPollDidDismiss(PJPoll poll);

        void PJPollDidResponded(PJPoll poll);

        void PJPollDidSkipped(PJPoll poll);
    }

    /** From the last startSession() call. */
    public static volatile Context context;
    public static volatile String appKey;
    /** From the last setUserId() call. */
    public static volatile String userId;
    /** Number of showPoll() calls (there is never a poll to show, so nothing else happens). */
    public static volatile int showPollCount;
    /** From the last getPoll() call; the four-argument form records 0, 0 and null for the rest. */
    public static volatile String lastGameVersion;
    public static volatile int lastLevel;
    public static volatile int lastSessionCount;
    public static volatile int lastSessionLength;
    public static volatile PJUserType lastUserType;
    public static volatile String lastTag;
    public static volatile MelvezoDelegate lastDelegate;

    private Melvezo() {
    }

    public static void startSession(Context context, String appKey) {
        Melvezo.context = context;
        Melvezo.appKey = appKey;
    }

    public static void setUserId(String userId) {
        Melvezo.userId = userId;
    }

    public static synchronized void showPoll() {
        showPollCount++;
    }

    public static void getPoll(String gameVersion, int level, PJUserType userType, MelvezoDelegate delegate) {
        getPoll(gameVersion, level, 0, 0, userType, null, delegate);
    }

    /**
     * Posts delegate.PJPollNotAvailable(new PJResponseStatus(NO_POLL, "no poll")) to the main
     * looper (nothing is posted if delegate is null).
     */
    public static void getPoll(String gameVersion, int level, int sessionCount, int sessionLength,
            PJUserType userType, String tag, final MelvezoDelegate delegate) {
        lastGameVersion = gameVersion;
        lastLevel = level;
        lastSessionCount = sessionCount;
        lastSessionLength = sessionLength;
        lastUserType = userType;
        lastTag = tag;
        lastDelegate = delegate;
        if (delegate == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                delegate.PJPollNotAvailable(new PJResponseStatus(PJResponseStatus.NO_POLL, "no poll"));
            }
        });
    }
}
