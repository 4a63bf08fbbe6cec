/*
 * These native callbacks only write a log line here, and no native code runs.
 */
package com.evrivel.ue4;

import com.minomex.MobileNativeCode.MobileNativeDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's native side of MobileNativeDownloader (see NativeCallbacks). */
@Implements(MobileNativeDownloader.class)
public class ShadowMobileNativeDownloader
{
	@Implementation
	protected static void OnNativeDownloadStatus(boolean IsFinished, String FileURL, String FileName, String FilePath, long DownloadedSize, long FullSize)
	{
		NativeCallbacks.received("OnNativeDownloadStatus", IsFinished, FileURL, FileName, FilePath, DownloadedSize, FullSize);
	}

	@Implementation
	protected static void OnNativeDownloadComplete(boolean IsSuccess, String FailedReason)
	{
		NativeCallbacks.received("OnNativeDownloadComplete", IsSuccess, FailedReason);
	}
}
