// Plain stand-in for the SponsorPay/Fyber SDK (ad service, not rebuilt) for this project.
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerListener {
    void onSPCurrencyServerError(SPCurrencyServerErrorResponse errorResponse);

    void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse successfulResponse);
}
