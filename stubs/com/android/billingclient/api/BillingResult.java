package com.android.billingclient.api;

/* Stand-in for the Play Billing library, which no registry here serves (see BillingStore). */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
