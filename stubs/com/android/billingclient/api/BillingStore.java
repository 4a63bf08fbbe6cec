package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Billing library and the store behind it, which no registry here serves
 * and which is not rebuilt. BillingClient and the classes beside it hold only what
 * AndroidInAppPurchase calls; this class is the store. Its catalog is empty until a test adds
 * products, and it takes no payment (USER_CANCELED) unless a test's own call accepts it.
 */
public final class BillingStore {
    /** The library's Purchase.PurchaseState.PURCHASED. */
    static final int PURCHASED = 1;

    static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    static boolean paymentAccepted = false;
    private static KeyPair signingKey;
    private static int orderCount = 0;

    private BillingStore() {
    }

    /** For tests: a product from its JSON (productId, title, description, oneTimePurchaseOfferDetails). */
    public static void addProduct(String productJson) throws JSONException {
        ProductDetails details = new ProductDetails(productJson);
        catalog.put(details.getProductId(), details);
    }

    /** For tests only: whether the store takes payment for a launched billing flow. */
    public static void setPaymentAccepted(boolean accepted) {
        paymentAccepted = accepted;
    }

    /** For tests: an empty catalog, nothing owned and no payment taken. */
    public static void reset() {
        catalog.clear();
        owned.clear();
        paymentAccepted = false;
    }

    static Purchase pay(String packageName, String productId) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + String.format("%04d", ++orderCount))
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseState", PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString());
            String originalJson = json.toString();
            Purchase purchase = new Purchase(originalJson, sign(originalJson));
            owned.add(purchase);
            return purchase;
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String data) throws GeneralSecurityException {
        if (signingKey == null) {
            signingKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(signingKey.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
