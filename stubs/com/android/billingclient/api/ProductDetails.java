package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/* Stand-in for the Play Billing library, which no registry here serves (see BillingStore). */
public final class ProductDetails {
    private final JSONObject json;
    private final OneTimePurchaseOfferDetails offerDetails;

    /**
     * Accepts JSON with an empty productId or no type, where the library's constructor throws
     * IllegalArgumentException for either.
     */
    ProductDetails(String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
        JSONObject offer = json.optJSONObject("oneTimePurchaseOfferDetails");
        offerDetails = offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offerDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject json;

        OneTimePurchaseOfferDetails(JSONObject json) {
            this.json = json;
        }

        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }
    }
}
