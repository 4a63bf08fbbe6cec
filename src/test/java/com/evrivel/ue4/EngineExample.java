/*
 * Calls each plug-in entry point in a fixed order inside one Robolectric run: device queries and
 * utilities, then notification channel and scheduling, then billing, then app review. Results of
 * direct calls are printed at once. After each asynchronous call, printCallbacks idles the main
 * looper and prints any new UE4 lines, keeping count of how many it has already shown.
 */
package com.evrivel.ue4;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minomex.MobileNativeCode.AppReview;
import com.minomex.MobileNativeCode.DeviceInfo;
import com.minomex.MobileNativeCode.ExampleArrayClass;
import com.minomex.MobileNativeCode.MyJavaObjects;
import com.minomex.MobileNativeCode.NativeUtil;
import com.minomex.MobileNativeIAP.AndroidInAppPurchase;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the engine's part under Robolectric. It starts GameActivity, calls the plug-ins'
 * entry points once each with sample values as the game's C++ would, prints each return value,
 * and prints the native callbacks ("UE4" lines) as they arrive. Not a test: run it by name,
 * mvn -q test -Dtest=EngineExample
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample
{
	/**
	 * Count of UE4 log lines already printed; printCallbacks prints from this index on, so each
	 * callback appears once. Example: with 2 lines printed, a third arriving prints only that one
	 * and sets this to 3.
	 */
	private int printed = 0;

	private void print(String call, Object result)
	{
		System.out.println(call + " -> " + result);
	}

	private void printCallbacks()
	{
		// Idling the main looper first runs the callbacks posted there, so they are in the log
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = Ue4Log.lines();
		for (String line : lines.subList(printed, lines.size()))
		{
			System.out.println("UE4: " + line);
		}
		printed = lines.size();
	}

	@Test
	public void run() throws Exception
	{
		// setup() carries the activity through create, start and resume, so the plug-ins get a
		// running activity.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		print("DeviceInfo.getSdkInt", DeviceInfo.getSdkInt());
		print("DeviceInfo.getBrand", DeviceInfo.getBrand());
		print("DeviceInfo.getModel", DeviceInfo.getModel());
		print("DeviceInfo.getAndroidId", DeviceInfo.getAndroidId(activity));
		print("DeviceInfo.GetExternalFilesDir", DeviceInfo.GetExternalFilesDir(activity));
		print("DeviceInfo.GetDeviceLanguage", DeviceInfo.GetDeviceLanguage());

		NativeUtil.NativeLog("Game", "Hello from the engine");
		print("NativeUtil.NativeLog(Game, Hello from the engine)", "done");
		print("NativeUtil.IsSilenceMode", NativeUtil.IsSilenceMode(activity));
		print("NativeUtil.GetUUID", NativeUtil.GetUUID(activity));
		print("NativeUtil.GetAndroidAppVersion", NativeUtil.GetAndroidAppVersion(activity));
		print("ExampleArrayClass.TestArray", Arrays.toString(ExampleArrayClass.TestArray(new String[] {"a"}, new boolean[] {true}, new int[] {1}, new long[] {2L}, new float[] {3f})));
		print("MyJavaObjects.getBundleJava", MyJavaObjects.getBundleJava());

		// The channel is added before any notification is scheduled, so type 1 notifications have
		// a channel to post on.
		String channel = MobileLocalNotificationChannel.GetChannelName(1);
		MobileLocalNotificationChannel.AddChannel(activity, 1, channel, "Local Push");
		print("MobileLocalNotificationChannel.AddChannel(1, " + channel + ", Local Push)", MobileLocalNotificationChannel.GetNotificationChannel(activity, channel).getName());
		// One minute ahead keeps the time in the future, since a past date makes
		// RegisterNotification return -1. The month is passed as 1 to 12, hence the + 1 on
		// Calendar's zero-based month.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, 1);
		print("MobileLocalNotification.RegisterNotification(a minute ahead)", MobileLocalNotification.RegisterNotification(activity, 1, "Stamina full", "Come back and play!",
				at.get(Calendar.YEAR), at.get(Calendar.MONTH) + 1, at.get(Calendar.DATE), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND), false));
		MobileLocalNotification.TestNotification(activity, 1, "Test", "A test notification");
		print("MobileLocalNotification.TestNotification(1, Test, A test notification)", "done");
		print("MobileLocalNotification.IsEnable_DeviceNotification", MobileLocalNotification.IsEnable_DeviceNotification(activity));

		// Billing results come back through the main looper, so printCallbacks follows each
		// billing call.
		AndroidInAppPurchase.IAP_Initialize(activity);
		printCallbacks();
		print("AndroidInAppPurchase.IAP_IsBillingClientConnected", AndroidInAppPurchase.IAP_IsBillingClientConnected(activity));
		AndroidInAppPurchase.IAP_GetProductInfo(activity, new String[] {"gem_100", "gem_500"});
		printCallbacks();
		AndroidInAppPurchase.IAP_QueryReceipts(activity);
		printCallbacks();

		AppReview.requestReview(activity);
		// await keeps idling and polling until a CallBackCppAndroid line is logged, for at most 10
		// seconds, before the lines are printed.
		Ue4Log.await("CallBackCppAndroid");
		printCallbacks();
		AppReview.requestFakeReview(activity);
		printCallbacks();
	}
}
