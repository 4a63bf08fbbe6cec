package com.evrivel.ue4;

import com.minomex.MobileNativeCode.SimpleActivityForResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the engine's native side of SimpleActivityForResult (see NativeCallbacks). As the
 * shadow of an Activity it extends Robolectric's ShadowActivity.
 */
@Implements(SimpleActivityForResult.class)
public class ShadowSimpleActivityForResult extends ShadowActivity
{
	@Implementation
	protected static void OnSimpleActivityResult()
	{
		NativeCallbacks.received("OnSimpleActivityResult");
	}
}
