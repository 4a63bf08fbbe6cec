package com.android.billingclient.api;

/* Stand-in for the Play Billing library, which no registry here serves (see BillingStore). */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
