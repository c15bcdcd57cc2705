// Plain stand-in for the PlayHaven/Upsight SDK (ad service, not rebuilt) for this project.
// Only the nested DismissType is needed by the game.
package com.playhaven.android.view;

public final class PlayHavenView {
    /** Enums are Serializable, so a value can travel as an Intent extra. */
    public enum DismissType {
        Normal, Purchase
    }

    private PlayHavenView() {
    }
}
