// Plain stand-in for the SponsorPay/Fyber SDK (ad service, not rebuilt) for this project.
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerErrorResponse {
    private final String errorMessage;

    public SPCurrencyServerErrorResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
