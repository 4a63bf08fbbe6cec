package com.evrivel.ue4;

import com.minomex.MobileNativeCode.NativeUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's native side of NativeUtil (see NativeCallbacks). */
@Implements(NativeUtil.class)
public class ShadowNativeUtil
{
	@Implementation
	protected static void OnPermissionAllowed()
	{
		NativeCallbacks.received("OnPermissionAllowed");
	}
}
