// Plain stand-in for the PlayHaven/Upsight SDK (ad service, not rebuilt) for this project.
// configure() only resolves and keeps the token and secret; nothing is sent anywhere.
package com.playhaven.android;

import android.content.Context;
import android.content.res.Resources;

public final class PlayHaven {
    /** The resolved strings from the last successful configure(), or null. */
    public static volatile String token;
    public static volatile String secret;

    private PlayHaven() {
    }

    /** Throws PlayHavenException if the context is null or a resource id does not resolve. */
    public static void configure(Context context, int tokenResId, int secretResId) throws PlayHavenException {
        if (context == null) {
            throw new PlayHavenException("context is null");
        }
        try {
            String t = context.getString(tokenResId);
            String s = context.getString(secretResId);
            token = t;
            secret = s;
        } catch (Resources.NotFoundException e) {
            throw new PlayHavenException("token or secret resource not found", e);
        }
    }
}
