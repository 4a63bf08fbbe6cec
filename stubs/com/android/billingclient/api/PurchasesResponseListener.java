package com.android.billingclient.api;

import java.util.List;

/* Stand-in for the Play Billing library, which no registry here serves (see BillingStore). */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
