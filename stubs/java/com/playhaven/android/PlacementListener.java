// Plain stand-in for the PlayHaven/Upsight SDK (ad service, not rebuilt) for this project.
package com.playhaven.android;

import android.os.Bundle;

import com.playhaven.android.view.PlayHavenView;

public interface PlacementListener {
    void contentLoaded(Placement placement);

    void contentDismissed(Placement placement, PlayHavenView.DismissType dismissType, Bundle data);

    void contentFailed(Placement placement, PlayHavenException exception);
}
