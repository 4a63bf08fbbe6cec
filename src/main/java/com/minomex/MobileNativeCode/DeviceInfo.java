package com.minomex.MobileNativeCode;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

public class DeviceInfo 
{
	// Android SDK Version code
	public static int getSdkInt() 
	{
        return Build.VERSION.SDK_INT;
    }

	// device's brand(ex) samsung, LG, ...)
	public static String getBrand() 
	{
        return Build.BRAND;
    }

	// device's model name
	public static String getModel() 
	{
        return Build.MODEL;
    }

	// device's android id (UTF8, 64bit(8byte, 16letter))
	public static String getAndroidId(Activity activity) 
	{
		// ANDROID_ID is a per-device value that Android 8 and later also scope to the app signing
		// key and user.
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

	// device's android external data path
	public static String GetExternalFilesDir(Activity activity) 
	{
		// The trailing "/" lets callers append a file name directly.
		return activity.getExternalFilesDir(null).getPath() + "/";
    }

	// device's country & language (currently valid language & country code)
	public static String GetDeviceLanguage()
	{
		// Gives values like "en-US"; with no country set, the result ends in "-", as in "en-".
		return Locale.getDefault().getLanguage()+ "-" + Locale.getDefault().getCountry();
	}
}
