package com.android.billingclient.api;

/* Stand-in for the Play Billing library, which no registry here serves (see BillingStore). */
public final class QueryPurchasesParams {
    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The stand-in store sells one-time products only, so the type is not kept. */
    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
