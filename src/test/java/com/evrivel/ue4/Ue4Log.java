package com.evrivel.ue4;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** Test helper: the native callbacks heard so far, as the "UE4" lines NativeCallbacks writes. */
public final class Ue4Log
{
	public static List<String> lines()
	{
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UE4"))
		{
			lines.add(item.msg);
		}
		return lines;
	}

	/** Runs the main looper until a line starting with prefix arrives (at most 10 s), and returns it. */
	public static String await(String prefix) throws InterruptedException
	{
		for (int i = 0; i < 1000; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			for (String line : lines())
			{
				if (line.startsWith(prefix))
				{
					return line;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no UE4 line " + prefix + " in " + lines());
	}
}
