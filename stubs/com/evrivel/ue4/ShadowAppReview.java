package com.evrivel.ue4;

import com.minomex.MobileNativeCode.AppReview;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's native side of AppReview (see NativeCallbacks). */
@Implements(AppReview.class)
public class ShadowAppReview
{
	@Implementation
	protected static void CallBackCppAndroid(String StatusStr)
	{
		NativeCallbacks.received("CallBackCppAndroid", StatusStr);
	}
}
