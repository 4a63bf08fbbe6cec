/*
 * Connects native code to the Google Play Billing library: static entry points start a
 * BillingClient, fetch one-time in-app product details, launch purchases, list owned purchases and
 * consume them, and report results through the four native callbacks. IAP_Initialize has to run
 * first, because the query, purchase and consume calls all use the billingClient it creates.
 * IAP_GetProductInfo then has to succeed before FindProduct, IAP_GetProduct or IAP_Purchase can
 * see a product, since they read the cached ProductList. Purchase outcomes arrive later through
 * the listener set at initialization. Receipt and consume requests each refresh the shared
 * PurchaseList before using it.
 */
package com.minomex.MobileNativeIAP;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in static fields, so one client and one product cache serve the whole process;
 * calling IAP_Initialize again replaces the client.
 */
public class AndroidInAppPurchase {

    /**
     * Written only by the connection listener: set true after an OK setup result, false after a
     * failed setup or a service disconnect.
     */
    static boolean IsBillingClientConnected = false;
    static BillingClient billingClient = null;
    /**
     * Holds the product list from the last successful product details query; stays null until the
     * first one, and each later success replaces it rather than merging into it.
     */
    static List<ProductDetails> ProductList = null;
    /**
     * Holds the purchases from the latest INAPP query made by IAP_QueryReceipts or IAP_Consume;
     * each response sets it to null first, so a failed query leaves an empty state rather than an
     * older list.
     */
    static List<Purchase> PurchaseList = null;

    /**
     * Implemented outside Java and called for an OK purchase update; the same order id fills both
     * orderId and orderId2, and jsonData is the purchase's original JSON unchanged.
     */
    public static native void OnPurchaseSuccess(
            String orderId,
            String orderId2,
            int purchaseState,
            String receiptToken,
            String signature,
            String jsonData);

    /**
     * resultCode is a BillingResponseCode from the library, or ITEM_UNAVAILABLE for a product id
     * not in the cache; an OK update with no purchase, or with unparseable JSON, also lands here
     * with resultCode OK.
     */
    public static native void OnPurchaseFailed(
            int resultCode,
            String errorCode);

    /**
     * On success productList holds the ids the store returned, which can be fewer than were
     * requested; on failure it is empty and errorCode is the numeric response code as text.
     */
    public static native void OnGetProductInfoResult(
            boolean isSuccess,
            String[] productList,
            String errorCode);

    /**
     * Each element is one JSON object string built by IAP_GetReceipts; an empty array covers both
     * no purchases and a failed query.
     */
    public static native void OnGetReceipts(
            String[] receiptList
    );

    /**
     * Builds the client and starts connecting, then returns before setup completes, so readiness
     * must be read later from IAP_IsBillingClientConnected.
     */
    public static void IAP_Initialize(final Activity activity) {
        Log.i("IAP", "---- IAP : Call AndroidInAppPurchase.IAP_Initialize()...");

        // Receives the results of billing flows opened by IAP_Purchase; any non-OK code, such as
        // the user cancelling, goes straight to OnPurchaseFailed with that code.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(
                    BillingResult billingResult,
                    List<Purchase> purchases) {

                Log.i("IAP", "---- IAP : Call onPurchasesUpdated()");

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.i("IAP", "---- IAP : onPurchasesUpdated ResponseCode = " + billingResult.getResponseCode());
                    OnPurchaseFailed(
                            billingResult.getResponseCode(),
                            "onPurchasesUpdated ResponseCode = " + billingResult.getResponseCode());
                } else {
                    // Only the first purchase of the update is reported
                    Purchase purchase = (purchases == null || purchases.isEmpty()) ? null : purchases.get(0);

                    if (purchase == null) {
                        Log.i("IAP", "---- IAP : ResponseCode is OK, but not contain Purchase.");
                        OnPurchaseFailed(
                                billingResult.getResponseCode(),
                                "ResponseCode is OK, but not contain Purchase.");
                    } else {
                        final String orderId1 = purchase.getOrderId(); //Google Play Order ID
                        final String orderId2 = purchase.getOrderId();

                        // The state is forwarded as a raw int, so a pending purchase, which
                        // enablePendingPurchases allows, is also reported through
                        // OnPurchaseSuccess; success here means a purchase arrived, not that
                        // payment completed.
                        final int receiptState = purchase.getPurchaseState();
                        final String receiptToken = purchase.getPurchaseToken();
                        final String receiptSignature = purchase.getSignature();
                        final String receiptJsonData = purchase.getOriginalJson();

                        try {
                            // The JSON is parsed only to read productId for the log; a missing
                            // productId key throws JSONException and turns the purchase into a
                            // failure report.
                            JSONObject jsonData = new JSONObject(receiptJsonData);

                            final String productId = jsonData.getString("productId");

                            Log.i("IAP", "---- IAP : OrderId = " + orderId1
                                    + ", ProductId = " + productId
                                    + ", State = " + receiptState
                                    + ", Token = " + receiptToken
                                    + ", Signature = " + receiptSignature
                                    + ", Json = " + receiptJsonData);

                            OnPurchaseSuccess(
                                    orderId1,
                                    orderId2,
                                    receiptState,
                                    receiptToken,
                                    receiptSignature,
                                    receiptJsonData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("IAP", "---- IAP : Cannot parse Receipt's OriginalJson.");
                            OnPurchaseFailed(
                                    billingResult.getResponseCode(),
                                    "Cannot parse Receipt's OriginalJson.");
                        }
                    }
                }
            }
        };

        Log.i("IAP", "---- IAP : Make BillingClient instance...");
        // The listener is attached at build time because purchase outcomes reach this code only
        // through it, never through launchBillingFlow's return value.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        Log.i("IAP", "---- IAP : BillingClient start connection...");

        // This listener only updates the connection flag; startConnection is called only in
        // IAP_Initialize, so reconnecting after a disconnect means initializing again.
        BillingClientStateListener connectionListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i("IAP", "---- IAP : Call BillingClientStateListener.onBillingSetupFinished()");

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("IAP", "---- IAP : BillingClient connection finished Successful.");
                    IsBillingClientConnected = true;
                } else {
                    Log.i("IAP", "---- IAP : BillingClient connection error = " + billingResult.getResponseCode());
                    IsBillingClientConnected = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i("IAP", "---- IAP : Call BillingClientStateListener.onBillingServiceDisconnected()");
                IsBillingClientConnected = false;
            }
        };
        billingClient.startConnection(connectionListener);
    }

    public static void IAP_GetProductInfo(
            Activity activity,
            String[] productList) {

        Log.i("IAP", "---- IAP : Call AndroidInAppPurchase.IAP_GetProductInfo()...");

        Log.i("IAP", "---- IAP : Make Product List...");
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        // Every id is tagged INAPP, so subscription ids are not looked up by this query.
        for (String productId : productList) {
            QueryProductDetailsParams.Product product =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();

            products.add(product);
        }

        Log.i("IAP", "---- IAP : Try query by product list...");

        // The params builder takes an ImmutableList, so the list built above is copied into one.
        ImmutableList<QueryProductDetailsParams.Product> queryProductList = ImmutableList.copyOf(products);

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(queryProductList)
                        .build();

        ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(
                    BillingResult billingResult,
                    List<ProductDetails> productDetailsList) {

                Log.i("IAP", "---- IAP : Call ProductDetailsResponseListener.onProductDetailsResponse(), ProductCount = " + productDetailsList.size());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("IAP", "---- IAP : BillingClient query finished Successful.");

                    // The library's list is stored as is; any requested id missing from the
                    // response is absent from the cache, and FindProduct later returns null for
                    // it. For example, asking for gem_10 and gem_50 when only gem_10 exists yields
                    // isSuccess true with productIds holding just gem_10.
                    ProductList = productDetailsList;

                    List<String> productIdList = new ArrayList<>();
                    for (ProductDetails productDetails : ProductList) {
                        Log.i("IAP", "---- IAP : Find ProductId = " + productDetails.getProductId());
                        productIdList.add(productDetails.getProductId());
                    }

                    String[] productIds = new String[productIdList.size()];
                    productIdList.toArray(productIds);

                    OnGetProductInfoResult(
                            true,
                            productIds,
                            "Success");
                } else {
                    Log.i("IAP", "---- IAP : BillingClient query error = " + billingResult.getResponseCode());

                    // On failure an empty array is passed rather than null, and the earlier
                    // ProductList cache is left unchanged.
                    String[] productIds = new String[0];

                    OnGetProductInfoResult(
                            false,
                            productIds,
                            "" + billingResult.getResponseCode());
                }
            }
        };

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
    }

    /**
     * Linear search over the cache by exact, case-sensitive id; returns the first match, or null
     * when no entry matches. ProductList starts null, so a successful IAP_GetProductInfo must come
     * first.
     */
    public static ProductDetails FindProduct(String productId) {
        for (ProductDetails productDetails : ProductList) {
            if (productDetails.getProductId().equals(productId)) {
                return productDetails;
            }
        }

        return null;
    }

    /**
     * Returns a JSON object string built by concatenation, or "{ }" when the id is not in the
     * cache.
     */
    public static String IAP_GetProduct(
            Activity activity,
            String productId) {

        ProductDetails productDetails = FindProduct(productId);
        if (productDetails == null) {
            return "{ }";
        }
        String productJson = "{ \"Id\" : \"" + productDetails.getProductId() + "\", \"Title\" : \"" + productDetails.getTitle() + "\", \"Description\" : \"" + productDetails.getDescription() + "\"";

        // One-time offer details exist only for INAPP products; without them the object carries
        // just Id, Title and Description.
        ProductDetails.OneTimePurchaseOfferDetails offerDetail = productDetails.getOneTimePurchaseOfferDetails();
        if (offerDetail != null) {
            productJson += ", \"PriceText\" : \"" + offerDetail.getFormattedPrice() + "\", ";
            // Price is in micros and written as an unquoted number: a price of 0.99 arrives as
            // 990000, so divide by 1,000,000 to get the amount.
            productJson += "\"Price\" : " + offerDetail.getPriceAmountMicros() + ", ";
            productJson += "\"CurrencyCode\" : \"" + offerDetail.getPriceCurrencyCode() + "\"";
        } else {
            Log.i("IAP", "---- IAP : offerDetail is null.");
        }

        productJson += " }";

        return productJson;
    }

    /**
     * Returns the flag kept by the connection listener: true only between an OK setup result and a
     * disconnect.
     */
    public static boolean IAP_IsBillingClientConnected(Activity activity) {
        Log.i("IAP", "---- IAP : Call AndroidInAppPurchase.IAP_IsBillingClientConnected()...");

        return IsBillingClientConnected;
    }

    public static void IAP_Purchase(
            Activity activity,
            String productId) {

        Log.i("IAP", "---- IAP : Call AndroidInAppPurchase.IAP_Purchase(), ProductId = " + productId);

        ProductDetails productDetails = FindProduct(productId);
        // An id missing from the cache is reported as ITEM_UNAVAILABLE right away, before any
        // billing call.
        if (productDetails == null) {
            Log.i("IAP", "---- IAP : Cannot find productId.");
            OnPurchaseFailed(
                    BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                    "Cannot find productId = " + productId);
            return;
        }

        // A single ProductDetailsParams entry with no offer token, which is all a one-time product
        // needs.
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(productDetails)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        Log.i("IAP", "---- IAP : Try purchase...");
        // OK here means only that the purchase screen was opened; the outcome comes later through
        // onPurchasesUpdated, so a launch error is the only failure this method reports itself.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i("IAP", "---- IAP : Starting billing flow...");
        } else {
            Log.i("IAP", "---- IAP : Cannot start billing flow, ResponseCode = " + billingResult.getResponseCode());
            OnPurchaseFailed(
                    billingResult.getResponseCode(),
                    "Cannot start billing flow, ResponseCode = " + billingResult.getResponseCode()
            );
        }
    }

    /**
     * Refreshes PurchaseList with the owned INAPP purchases, then passes them on through
     * IAP_GetReceipts; the caller learns the result only through OnGetReceipts.
     */
    public static void IAP_QueryReceipts(Activity activity) {

        Log.i("IAP", "---- IAP : Call AndroidInAppPurchase.IAP_QueryReceipts()");

        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(
                    BillingResult billingResult,
                    List<Purchase> purchaseList) {

                Log.i("IAP", "---- IAP : Call onQueryPurchasesResponse()...");

                // Cleared before the code is checked, so a failed query hands IAP_GetReceipts a
                // null list and yields an empty receipt array.
                PurchaseList = null;

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("IAP", "---- IAP : Call onQueryPurchasesResponse() Response OK.");

                    PurchaseList = purchaseList;
                } else {
                    Log.i("IAP", "---- IAP : Call onQueryPurchasesResponse() Response Not OK, ResponseCode = " + billingResult.getResponseCode());
                }

                // Called whatever the response code, so OnGetReceipts fires once for each query
                // response.
                IAP_GetReceipts(activity);
            }
        };

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP) // Or SUBS
                        .build(),
                listener
        );
    }

    /**
     * Reads PurchaseList without querying; called directly, it reports whatever the last
     * IAP_QueryReceipts or IAP_Consume query stored, or an empty array if none has run.
     */
    public static void IAP_GetReceipts(Activity activity) {

        Log.i("IAP", "---- IAP : Call AndroidInAppPurchase.IAP_GetReceipts()");

        List<String> receipts = new ArrayList<String>();

        if (PurchaseList != null) {
            for (Purchase purchase : PurchaseList) {

                String receiptJson = "{ ";

                try {
                    // Parsed only to read productId; a purchase whose JSON lacks it throws, is
                    // skipped without any error report, and leaves the array shorter than
                    // PurchaseList.
                    JSONObject jsonData = new JSONObject(purchase.getOriginalJson());

                    receiptJson += "\"OrderId\" : \"" + purchase.getOrderId() + "\"";
                    receiptJson += ", \"ProductId\" : \"" + jsonData.getString("productId") + "\"";
                    receiptJson += ", \"PackageName\" : \"" + purchase.getPackageName() + "\"";
                    receiptJson += ", \"PurchaseState\" : " + purchase.getPurchaseState();
                    receiptJson += ", \"PurchaseToken\" : \"" + purchase.getPurchaseToken() + "\"";
                    receiptJson += ", \"Signature\" : \"" + purchase.getSignature() + "\"";
                    // The original JSON is already JSON text, so it is embedded as a nested object
                    // instead of a quoted string, giving a shape like { "OrderId" : "x", ...,
                    // "OriginalJson" : { "productId" : "y" } }.
                    receiptJson += ", \"OriginalJson\" : " + purchase.getOriginalJson();

                    receiptJson += " }";

                    receipts.add(receiptJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String[] receiptList = new String[receipts.size()];
            receipts.toArray(receiptList);

            OnGetReceipts(receiptList);
        } else {
            String[] receiptList = new String[0];

            OnGetReceipts(receiptList);
        }
    }

    /**
     * Consumes by order id rather than by token: it re-queries the owned INAPP purchases, finds
     * those whose order id matches, and consumes each one by its purchase token. Outcomes are only
     * logged and no native callback is made.
     */
    public static void IAP_Consume(
            Activity activity,
            String orderId) {

        Log.i("IAP", "---- IAP : Call AndroidInAppPurchase.IAP_Consume(), Transaction Id = " + orderId);

        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(
                    BillingResult billingResult,
                    List<Purchase> purchaseList) {

                Log.i("IAP", "---- IAP : Call onQueryPurchasesResponse()...");

                // This also overwrites the shared PurchaseList, so a later IAP_GetReceipts sees
                // this query's result.
                PurchaseList = null;

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("IAP", "---- IAP : Call onQueryPurchasesResponse() Response OK.");

                    PurchaseList = purchaseList;

                    if (PurchaseList != null) {

                        Log.i("IAP", "---- IAP : PurchaseList Count = " + PurchaseList.size());

                        for (Purchase purchase : PurchaseList) {
                            Log.i("IAP", "---- IAP : Check Purchase, OrderId = " + purchase.getOrderId());
                            // The loop keeps going after a match, so every purchase carrying this
                            // order id gets its own consume request.
                            if (purchase.getOrderId().equals(orderId)) {

                                Log.i("IAP", "---- IAP : Find purchase success for OrderId = " + orderId);

                                ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();

                                ConsumeResponseListener listener = new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(
                                            BillingResult billingResult,
                                            String purchaseToken) {

                                        Log.i("IAP", "---- IAP : call onConsumeResponse()...");
                                        // The consume result is only logged; the native side can
                                        // learn whether an item was consumed only through a later
                                        // IAP_QueryReceipts.
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            Log.i("IAP", "---- IAP : Consume Successfully Terminated.");
                                            return;
                                        }

                                        Log.i("IAP", "---- IAP : Consume Failed, ResponseCode = " + billingResult.getResponseCode());
                                    }
                                };

                                billingClient.consumeAsync(consumeParams, listener);
                            }
                        }
                    } else {
                        // Reached only when the library reports OK but hands back a null list; an
                        // empty list instead passes through the loop with no match and no log.
                        Log.i("IAP", "---- IAP : PurchaseList is empty. Cosume Failed = " + orderId);
                    }
                } else {
                    Log.i("IAP", "---- IAP : Call onQueryPurchasesResponse() Response Not OK, ResponseCode = " + billingResult.getResponseCode());
                }
            }
        };

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP) // Or SUBS
                        .build(),
                listener
        );
    }

}
