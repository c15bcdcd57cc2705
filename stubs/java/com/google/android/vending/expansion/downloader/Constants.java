// Stand-in for the constants of Google Play's APK expansion downloader library, written for this project.
package com.google.android.vending.expansion.downloader;

public final class Constants {
    /** Expansion files live in external storage under this path plus the package name. */
    public static final String EXP_PATH = "/Android/obb/";

    private Constants() {
    }
}
