// Plain stand-in for the SponsorPay/Fyber SDK (ad service, not rebuilt) for this project.
// start() only keeps the credentials it is given.
package com.sponsorpay;

import android.app.Activity;

public final class SponsorPay {
    /** The strings from the last start() call, or null. */
    public static volatile String appId;
    public static volatile String userId;
    public static volatile String securityToken;

    private SponsorPay() {
    }

    public static void start(String appId, String userId, String securityToken, Activity activity) {
        SponsorPay.appId = appId;
        SponsorPay.userId = userId;
        SponsorPay.securityToken = securityToken;
    }
}
