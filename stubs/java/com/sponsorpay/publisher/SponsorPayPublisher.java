// Plain stand-in for the SponsorPay/Fyber SDK (ad service, not rebuilt) for this project.
// There are never offers: the request listener hears onSPBrandEngageOffersNotAvailable().
package com.sponsorpay.publisher;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

public final class SponsorPayPublisher {
    /** The arguments of the last getIntentForMBEActivity() call, or null. */
    public static volatile Activity lastActivity;
    public static volatile SPBrandEngageRequestListener lastRequestListener;
    public static volatile SPCurrencyServerListener lastCurrencyListener;

    private SponsorPayPublisher() {
    }

    /**
     * Posts requestListener.onSPBrandEngageOffersNotAvailable() to the main looper (nothing is
     * posted if requestListener is null). The currency listener is kept but never called.
     */
    public static void getIntentForMBEActivity(Activity activity,
            final SPBrandEngageRequestListener requestListener,
            SPCurrencyServerListener currencyListener) {
        lastActivity = activity;
        lastRequestListener = requestListener;
        lastCurrencyListener = currencyListener;
        if (requestListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                requestListener.onSPBrandEngageOffersNotAvailable();
            }
        });
    }
}
