/*
 * Tests the device-info and utility plug-ins against values that Robolectric reports or the test
 * sets. It also covers both paths of the permission popup: Allow reports OnPermissionAllowed at
 * once, while Don't allow opens the app settings page through SimpleActivityForResult and reports
 * only after that page returns.
 */
package com.minomex.MobileNativeCode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.belleren.bc.jp.BuildConfig;
import com.belleren.bc.jp.OBBData;
import com.evrivel.ue4.GameActivity;
import com.evrivel.ue4.Ue4Log;

import java.util.Locale;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeCodeTest
{
	private GameActivity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@Test
	public void deviceInfoGivesThisDevicesValues()
	{
		// Setting ANDROID_ID and the default locale gives getAndroidId and GetDeviceLanguage known
		// values; the Japan locale comes back as the tag ja-JP.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		Locale.setDefault(Locale.JAPAN);

		assertEquals(Build.VERSION.SDK_INT, DeviceInfo.getSdkInt());
		assertEquals(Build.BRAND, DeviceInfo.getBrand());
		assertEquals(Build.MODEL, DeviceInfo.getModel());
		assertEquals("0123456789abcdef", DeviceInfo.getAndroidId(activity));
		// GetExternalFilesDir adds a trailing slash, so callers can append file names directly.
		assertEquals(activity.getExternalFilesDir(null).getPath() + "/", DeviceInfo.GetExternalFilesDir(activity));
		assertEquals("ja-JP", DeviceInfo.GetDeviceLanguage());
	}

	@Test
	public void nativeLogWritesUnderTheGivenTag()
	{
		NativeUtil.NativeLog("GameTag", "hello from C++");

		assertEquals("hello from C++", ShadowLog.getLogsForTag("GameTag").get(0).msg);
	}

	@Test
	public void silenceModeOnlyWhenTheRingerIsSilent()
	{
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertTrue(NativeUtil.IsSilenceMode(activity));
		// Only RINGER_MODE_SILENT counts as silence; vibrate does not.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertFalse(NativeUtil.IsSilenceMode(activity));
	}

	@Test
	public void uuidIsMadeOnceAndKept()
	{
		String first = NativeUtil.GetUUID(activity);

		// Round-tripping through UUID.fromString proves the value is canonical UUID text; the
		// second call returning the same value shows it is kept rather than made anew.
		assertEquals(first, UUID.fromString(first).toString());
		assertEquals(first, NativeUtil.GetUUID(activity));
	}

	@Test
	public void appVersionIsTheManifestsVersionCode()
	{
		assertEquals(BuildConfig.VERSION_CODE, NativeUtil.GetAndroidAppVersion(activity));
		// The first OBB entry's file version equals the version code as text.
		assertEquals(String.valueOf(BuildConfig.VERSION_CODE), OBBData.xAPKS[0].mFileVersion);
	}

	@Test
	public void allowingThePermissionTellsNativeCode()
	{
		showPopup().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[OnPermissionAllowed()]", Ue4Log.lines().toString());
		// Allowing reports straight to native code and starts no activity.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void notAllowingOpensTheAppSettingsAndReportsTheReturn()
	{
		showPopup().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SimpleActivityForResult.class.getName(), started.getComponent().getClassName());
		SimpleActivityForResult settings = Robolectric.buildActivity(SimpleActivityForResult.class, started).setup().get();
		// SimpleActivityForResult forwards to the app details settings screen for this package and
		// waits for its result; nothing is reported to native code before then.
		Intent details = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.belleren.bc.jp", details.getDataString());
		assertTrue(Ue4Log.lines().isEmpty());

		// A result code of 0 (RESULT_CANCELED) still brings OnSimpleActivityResult, after which
		// the forwarding activity finishes.
		shadowOf(settings).receiveResult(details, 0, null);

		assertEquals("[OnSimpleActivityResult()]", Ue4Log.lines().toString());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void jniSamplesGiveTheirFixedValues()
	{
		// TestArray returns the fixed pair even for empty inputs, and getBundleJava returns an
		// empty value.
		assertArrayEquals(new String[] {"string", "Array"}, ExampleArrayClass.TestArray(new String[0], new boolean[0], new int[0], new long[0], new float[0]));
		assertTrue(MyJavaObjects.getBundleJava().isEmpty());
	}

	private AlertDialog showPopup()
	{
		NativeUtil.ShowAndroidPermissionAllowRequestPopup(activity, "Allow notifications?", "Allow", "Don't allow");
		// Idling runs any work the popup call posted to the main looper before the latest dialog
		// is fetched and its message checked.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Allow notifications?", shadowOf(dialog).getMessage().toString());
		return dialog;
	}
}
