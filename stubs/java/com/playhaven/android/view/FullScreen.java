// Plain stand-in for the PlayHaven/Upsight SDK (ad service, not rebuilt) for this project.
// There is never content to show, so the activity finishes at once (RESULT_CANCELED, no data).
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.playhaven.android.Placement;

public class FullScreen extends Activity {
    public static final String EXTRA_PLACEMENT_TAG = "placementTag";
    public static final String EXTRA_DISPLAY_OPTIONS = "displayOptions";

    /** An explicit Intent for FullScreen carrying the placement tag and the display options. */
    public static Intent createIntent(Context context, Placement placement, int displayOptions) {
        Intent intent = new Intent(context, FullScreen.class);
        intent.putExtra(EXTRA_PLACEMENT_TAG, placement == null ? null : placement.getPlacementTag());
        intent.putExtra(EXTRA_DISPLAY_OPTIONS, displayOptions);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
