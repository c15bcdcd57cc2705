// Plain stand-in for the SponsorPay/Fyber SDK (ad service, not rebuilt) for this project.
// The game reads nothing from it; the stand-in never creates one.
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerSuccessfulResponse {
}
