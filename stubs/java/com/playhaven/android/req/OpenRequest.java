// Plain stand-in for the PlayHaven/Upsight SDK (ad service, not rebuilt) for this project.
// send() only records the request; nothing goes over the network and no callback follows.
package com.playhaven.android.req;

import android.content.Context;

public class OpenRequest {
    /** The request most recently sent, or null. */
    public static volatile OpenRequest lastSent;

    public OpenRequest() {
    }

    public void send(Context context) {
        lastSent = this;
    }
}
