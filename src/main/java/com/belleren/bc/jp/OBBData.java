package com.belleren.bc.jp;

public class OBBData
{
	public static final String AppType = "";
	/**
	 * One entry per expansion file; the version string equals VERSION_CODE and the size is the
	 * file's exact length in bytes.
	 */
	public static final XAPKFile[] xAPKS = {
		new XAPKFile(
			true, // true signifies a main file
			"109069", // the version of the APK that the file was uploaded against
			885616453L // the length of the file in bytes
		),
    };


	 public static class XAPKFile
	 {
		public final boolean mIsMain;
		public final String mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, String fileVersion, long fileSize) 
		{
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}
}
