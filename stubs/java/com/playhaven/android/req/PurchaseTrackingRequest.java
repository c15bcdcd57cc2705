// Plain stand-in for the PlayHaven/Upsight SDK (ad service, not rebuilt) for this project.
// send() only records the purchase; nothing goes over the network and no callback follows.
package com.playhaven.android.req;

import android.content.Context;

import com.playhaven.android.data.Purchase;

public class PurchaseTrackingRequest {
    /** The purchase of the request most recently sent, or null. */
    public static volatile Purchase lastSentPurchase;

    private final Purchase purchase;

    public PurchaseTrackingRequest(Purchase purchase) {
        this.purchase = purchase;
    }

    public void send(Context context) {
        lastSentPurchase = purchase;
    }
}
