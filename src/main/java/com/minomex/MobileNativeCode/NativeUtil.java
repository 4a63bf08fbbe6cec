/*
 * Groups small Android helpers for native code: logging, a silent-ringer check, a per-activity
 * random UUID stored in preferences, the installed version code, and a permission prompt. The
 * prompt starts in ShowAndroidPermissionAllowRequestPopup, which moves to the UI thread and calls
 * PermissionAllowPopupHandler to build the dialog. The allow button reports to native code through
 * OnPermissionAllowed. The other button opens SimpleActivityForResult, which sends the user to
 * this app's settings page.
 */
package com.minomex.MobileNativeCode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import java.util.UUID;

public class NativeUtil 
{
	// UUID 값을 저장할 SharedPerferences를 위한 이름
	private static final String DEVICE_UUID = "UUID";

	// NativeLogcat 함수
	public static void NativeLog(String Tag, String Str)
	{
		Log.i(Tag, Str);
	}

	// 무음 모드 여부
	public static boolean IsSilenceMode(Activity activity)
	{
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Vibrate mode is not silent here; only RINGER_MODE_SILENT returns true.
		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
	}

	// UUID 구하기
	public static  String GetUUID(Activity activity) 
	{
		// getPreferences is scoped to this activity's class, so calling with a different Activity
		// subclass reads a different store and yields a different UUID.
		SharedPreferences pref = activity.getPreferences(Activity.MODE_PRIVATE);

		String idStr = pref.getString(NativeUtil.DEVICE_UUID, "");
		// A missing key returns the "" default, so the first call creates a random UUID, saves it
		// with apply (written in the background), and returns it. Later calls return the saved
		// string.
		if(idStr.length() <= 0) {
			UUID uuid = UUID.randomUUID();
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(NativeUtil.DEVICE_UUID, uuid.toString());
			editor.apply();

			idStr = uuid.toString();
			return idStr;

		}

		return idStr;
	}

	// App Version을 구하는 함수
	public static int GetAndroidAppVersion(Activity activity)
	{
		// Stays 0 if the package lookup throws, so callers get 0 instead of an exception.
		int versionCode = 0;
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}
	
	
	// 안드로이드 권한 요청 알람 팝업 함수
	public static void ShowAndroidPermissionAllowRequestPopup(Activity activity, String text, String allow, String dontAllow)
	{
		// The dialog has to be built on the UI thread, so this only posts the work there and can
		// be called from any thread.
		Log.d("Permission", "---- Call  " + "ShowAndroidPermissionAllowRequestPopup" + "...");

		// UI 스레드에서 실행
		activity.runOnUiThread(new Runnable() 
		{  
			@Override  
        		public void run() 
        		{
				Log.d("Permission", "---- Call  " + "PermissionAllowPopupHandler" + "...");

				//핸들러함수를 호출해서 권한 요청 알람 팝업창 보여줌
				PermissionAllowPopupHandler(activity, text, allow, dontAllow);
		 	}
		});
	}

	// 권한설정 팝업창이 보여지는 함수
	public static void PermissionAllowPopupHandler(Activity activity, String text, String allow, String dontAllow)
	{
		Log.d("Permission", "---- Show AlertDialog, Text = " + text + ", " + "Allow = " + allow + ", " + "Don't Allow = " + dontAllow);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(text);

		builder.setPositiveButton(allow, new DialogInterface.OnClickListener()
		{
			// 사용자가 허가버튼을 누를때
			public void onClick(DialogInterface dialog, int id)
			{
				Log.d("Permission", "---- Click Btn Allow");
				// Native code is told before the dialog is dismissed.
				OnPermissionAllowed();
								
				dialog.cancel();
			}
		})
		
		.setNegativeButton(dontAllow, new DialogInterface.OnClickListener()
		{
			// 사용자가 거부버튼을 누를때
			public void onClick(DialogInterface dialog, int id)
			{
				Log.d("Permission", "---- Click Btn Don't Allow");
				// Declining sends no callback here. Native code hears back only through
				// OnSimpleActivityResult after the user leaves the settings page.
				NativeUtil.GoToAppSettingPage_DetailsSettings(activity);
								
				dialog.cancel();
			}
		});

		Log.d("Permission", "---- Call  " + "AlertDialog create" + "...");
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// App Setting Page - Details Settings로 이동해주는 함수
	public static void GoToAppSettingPage_DetailsSettings(Activity activity)
	{
		Log.d("Permission", "---- Show App Setting Page - Details Settings");
		// Going through a helper activity lets the return from settings be caught in its
		// onActivityResult.
		activity.startActivity(new Intent(activity, SimpleActivityForResult.class));
	}

	// Callback 함수(허가 버튼 선택 시)
	public static native void OnPermissionAllowed();
}
