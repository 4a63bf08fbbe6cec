package com.evrivel.ue4;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the engine's native (C++) side, which receives the plug-ins' native callbacks.
 * The Shadow* classes beside it implement those callbacks under Robolectric (registered in
 * robolectric.properties); each call writes one log line under the tag "UE4": the method's name
 * and all its arguments, arrays in full.
 */
final class NativeCallbacks
{
	static void received(String method, Object... args)
	{
		String list = Arrays.deepToString(args);
		Log.i("UE4", method + "(" + list.substring(1, list.length() - 1) + ")");
	}
}
