/*
 * Under Robolectric these callbacks only log their arguments through NativeCallbacks instead of
 * reaching the engine's native code.
 */
package com.evrivel.ue4;

import com.minomex.MobileNativeIAP.AndroidInAppPurchase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's native side of AndroidInAppPurchase (see NativeCallbacks). */
@Implements(AndroidInAppPurchase.class)
public class ShadowAndroidInAppPurchase
{
	@Implementation
	protected static void OnPurchaseSuccess(String orderId, String orderId2, int purchaseState, String receiptToken, String signature, String jsonData)
	{
		NativeCallbacks.received("OnPurchaseSuccess", orderId, orderId2, purchaseState, receiptToken, signature, jsonData);
	}

	@Implementation
	protected static void OnPurchaseFailed(int resultCode, String errorCode)
	{
		NativeCallbacks.received("OnPurchaseFailed", resultCode, errorCode);
	}

	@Implementation
	protected static void OnGetProductInfoResult(boolean isSuccess, String[] productList, String errorCode)
	{
		NativeCallbacks.received("OnGetProductInfoResult", isSuccess, productList, errorCode);
	}

	@Implementation
	protected static void OnGetReceipts(String[] receiptList)
	{
		NativeCallbacks.received("OnGetReceipts", (Object) receiptList);
	}
}
