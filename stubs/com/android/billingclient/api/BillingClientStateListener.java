package com.android.billingclient.api;

/* Stand-in for the Play Billing library, which no registry here serves (see BillingStore). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
