/*
 * Checks that both review requests report to native code through a UE4 callback line: the real
 * request gives Failed under Robolectric, the fake one gives Success, and they arrive in call
 * order.
 */
package com.minomex.MobileNativeCode;

import static org.junit.Assert.assertEquals;

import com.evrivel.ue4.GameActivity;
import com.evrivel.ue4.Ue4Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppReviewTest
{
	@Test
	public void reviewReportsFailedWithoutAPlayStoreAndTheFakeOneSuccess() throws Exception
	{
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		AppReview.requestReview(activity);
		assertEquals("CallBackCppAndroid(Failed)", Ue4Log.await("CallBackCppAndroid"));

		AppReview.requestFakeReview(activity);
		// Waiting for the Success line first makes sure both callbacks are logged before the whole
		// list is compared.
		Ue4Log.await("CallBackCppAndroid(Success)");
		assertEquals("[CallBackCppAndroid(Failed), CallBackCppAndroid(Success)]", Ue4Log.lines().toString());
	}
}
