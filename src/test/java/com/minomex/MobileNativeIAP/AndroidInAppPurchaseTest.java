/*
 * Tests the in-app purchase plug-in against a BillingClient that reads the static BillingStore.
 * Each test seeds a two-product catalog and connects. It then checks the UE4 callback lines
 * produced by each product query, purchase, receipt query and consume call.
 */
package com.minomex.MobileNativeIAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingStore;
import com.evrivel.ue4.GameActivity;
import com.evrivel.ue4.Ue4Log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidInAppPurchaseTest {

    /**
     * Matches a success callback. Group 1 is the order id, repeated as the next argument through a
     * back-reference, followed by a literal 1. Group 2 is the hex-and-dash token, group 3 the
     * signature and group 4 the purchase JSON. Example: OnPurchaseSuccess(GPA.12, GPA.12, 1, ab-3,
     * sig, {...}).
     */
    private static final Pattern SUCCESS = Pattern.compile(
            "OnPurchaseSuccess\\((GPA\\.\\d+), \\1, 1, ([-0-9a-f]+), (\\S+), (\\{.*\\})\\)");

    private GameActivity activity;

    @Before
    public void setUp() throws Exception {
        // BillingStore state is static and outlives a test, so it is reset before the catalog is
        // seeded.
        BillingStore.reset();
        // Prices are in micros: 160000000 is 160 yen.
        BillingStore.addProduct("{\"productId\":\"gem_100\",\"title\":\"100 Gems\",\"description\":\"A pouch of gems\","
                + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"¥160\",\"priceAmountMicros\":160000000,\"priceCurrencyCode\":\"JPY\"}}");
        BillingStore.addProduct("{\"productId\":\"gem_500\",\"title\":\"500 Gems\",\"description\":\"A chest of gems\","
                + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"¥730\",\"priceAmountMicros\":730000000,\"priceCurrencyCode\":\"JPY\"}}");
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AndroidInAppPurchase.IAP_Initialize(activity);
        // Idling lets the posted connection result arrive, so every test starts with a connected
        // client.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs one call as native code makes it, and returns the callbacks it brought. */
    private static List<String> call(Runnable nativeCall) {
        // Clearing the log first means the returned lines are only those this call produced.
        ShadowLog.clear();
        nativeCall.run();
        shadowOf(Looper.getMainLooper()).idle();
        return Ue4Log.lines();
    }

    private List<String> queryProducts() {
        return call(() -> AndroidInAppPurchase.IAP_GetProductInfo(activity, new String[] {"gem_100", "gem_500", "gem_none"}));
    }

    private Matcher buyPaid(String productId) {
        queryProducts();
        // Payment is accepted only once set; without it the purchase reports a user cancel, code
        // 1, as the first purchase in the test below shows.
        BillingStore.setPaymentAccepted(true);
        List<String> lines = call(() -> AndroidInAppPurchase.IAP_Purchase(activity, productId));
        Matcher success = SUCCESS.matcher(lines.get(0));
        assertTrue(lines.toString(), lines.size() == 1 && success.matches());
        return success;
    }

    @Test
    public void initializeConnectsTheBillingClient() {
        assertTrue(AndroidInAppPurchase.IAP_IsBillingClientConnected(activity));
    }

    @Test
    public void productInfoListsTheCatalogsProducts() {
        // gem_none is not in the catalog, so it is left out of the found list, and IAP_GetProduct
        // later returns an empty object for it.
        assertEquals("[OnGetProductInfoResult(true, [gem_100, gem_500], Success)]", queryProducts().toString());

        // Price is passed through in micros unchanged: 730000000 for 730 yen.
        assertEquals("{ \"Id\" : \"gem_500\", \"Title\" : \"500 Gems\", \"Description\" : \"A chest of gems\", "
                + "\"PriceText\" : \"¥730\", \"Price\" : 730000000, \"CurrencyCode\" : \"JPY\" }",
                AndroidInAppPurchase.IAP_GetProduct(activity, "gem_500"));
        assertEquals("{ }", AndroidInAppPurchase.IAP_GetProduct(activity, "gem_none"));
    }

    @Test
    public void purchaseSucceedsOnlyWhenPaidAndForAKnownProduct() throws Exception {
        queryProducts();
        assertEquals("[OnPurchaseFailed(1, onPurchasesUpdated ResponseCode = 1)]",
                call(() -> AndroidInAppPurchase.IAP_Purchase(activity, "gem_100")).toString());
        // An unknown product fails with code 4, item unavailable.
        assertEquals("[OnPurchaseFailed(4, Cannot find productId = gem_none)]",
                call(() -> AndroidInAppPurchase.IAP_Purchase(activity, "gem_none")).toString());

        Matcher success = buyPaid("gem_100");
        // The purchase JSON in group 4 carries the same order id and token that the callback gave
        // as separate arguments.
        JSONObject json = new JSONObject(success.group(4));
        assertEquals(success.group(1), json.getString("orderId"));
        assertEquals(success.group(2), json.getString("purchaseToken"));
        assertEquals("gem_100", json.getString("productId"));
        assertEquals("com.belleren.bc.jp", json.getString("packageName"));
    }

    @Test
    public void receiptsListTheOwnedPurchases() throws Exception {
        assertEquals("[OnGetReceipts([])]", call(() -> AndroidInAppPurchase.IAP_QueryReceipts(activity)).toString());

        Matcher success = buyPaid("gem_500");
        String line = call(() -> AndroidInAppPurchase.IAP_QueryReceipts(activity)).get(0);
        assertTrue(line, line.startsWith("OnGetReceipts([{ ") && line.endsWith(" }])"));
        // Cutting off the leading text and the closing ]) leaves the single receipt object.
        JSONObject receipt = new JSONObject(line.substring("OnGetReceipts([".length(), line.length() - 2));
        assertEquals(success.group(1), receipt.getString("OrderId"));
        assertEquals("gem_500", receipt.getString("ProductId"));
        assertEquals("com.belleren.bc.jp", receipt.getString("PackageName"));
        assertEquals(1, receipt.getInt("PurchaseState"));
        assertEquals(success.group(2), receipt.getString("PurchaseToken"));
        assertEquals(success.group(3), receipt.getString("Signature"));
        assertEquals(success.group(4), receipt.getJSONObject("OriginalJson").toString());
    }

    @Test
    public void consumeByOrderIdRemovesTheOwnedPurchase() {
        String orderId = buyPaid("gem_100").group(1);

        // Consuming takes the order id, not the token; afterwards the purchase no longer appears
        // among the receipts.
        call(() -> AndroidInAppPurchase.IAP_Consume(activity, orderId));

        assertEquals("[OnGetReceipts([])]", call(() -> AndroidInAppPurchase.IAP_QueryReceipts(activity)).toString());
    }
}
