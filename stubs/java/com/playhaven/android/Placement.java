// Plain stand-in for the PlayHaven/Upsight SDK (ad service, not rebuilt) for this project.
// There is never content: preload() answers contentFailed, posted to the main looper.
package com.playhaven.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Placement {
    /** The placement most recently passed to preload(), or null. */
    public static volatile Placement lastPreloaded;

    private final String placementTag;
    private PlacementListener listener;

    public Placement(String placementTag) {
        this.placementTag = placementTag;
    }

    public void setListener(PlacementListener listener) {
        this.listener = listener;
    }

    public String getPlacementTag() {
        return placementTag;
    }

    /** Always false: the stand-in never has content to show. */
    public boolean isDisplayable() {
        return false;
    }

    /**
     * Posts listener.contentFailed(this, PlayHavenException("no content")) to the main looper.
     * The listener set at the time of this call is used; with no listener nothing is posted.
     */
    public void preload(Context context) {
        lastPreloaded = this;
        final PlacementListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.contentFailed(Placement.this, new PlayHavenException("no content"));
            }
        });
    }

    @Override
    public String toString() {
        return "Placement[" + placementTag + "]";
    }
}
