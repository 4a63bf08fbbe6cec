/*
 * Receives a broadcast that carries a notification type, id, title and body, and posts a system
 * notification that opens GameActivity when tapped. onReceive reads the extras, fills in
 * placeholder text when the title or body is missing, and asks IsIgnoreNotification whether a
 * daily type has already fired today. If not, it calls On_Receive_Notify. The daily check keeps a
 * JSON object of per-type last-notify timestamps in the "notificationLog" string of the
 * "LocalNotificationPreferences" shared preferences. The static IgnoreDailyCheck flag is set from
 * each intent and is used up by the next check.
 */
package com.evrivel.ue4;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLocalNotificationReceiver extends BroadcastReceiver
{
	/**
	 * Static, so it is shared by every receiver instance. onReceive overwrites it on each
	 * broadcast, and IsIgnoreNotification clears it after one use.
	 */
	static public boolean IgnoreDailyCheck = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// 上位からの情報を取得している.
		int notificationType = intent.getIntExtra("NotificationType", 0);
		int notificationId = intent.getIntExtra("NotificationId", 0);
		String notificationTitle = intent.getStringExtra("NotificationTitle");
		String notificationBody = intent.getStringExtra("NotificationBody");
		// The default of false means a broadcast without this extra clears any earlier true value.
		IgnoreDailyCheck = intent.getBooleanExtra("IgnoreDailyCheck", false);

		Log.i("Push",  "Call onReceive(), Type = " + notificationType + ", NotificationID = " + notificationId + ", Title = " + notificationTitle);

		// 通知情報が無い時は仮の文字列で通知する.
		if (notificationTitle == null || notificationBody == null)
		{
			Log.i("Push", "onReceive(), Invalid Notification, Title = " + notificationTitle + ", Body = " + notificationBody);

			// 通知情報が無い時はnotificationLogを残したいので, ここでは return しない.
			notificationTitle = "Invalid_Title";
			// Placeholder text still goes through the daily check and is posted, so the daily log
			// is still written for a broadcast that has no text.
			notificationBody = "Invalid_body";
		}

		// 毎日通知のログを確認して既に通知している時は通知しない.
		if (IsIgnoreNotification(context, notificationType))
		{
			Log.i("Push",  "onReceive(), Notification ignored !!!, Title = " +notificationTitle + ", Body = " + notificationBody);
			// Returning here skips On_Receive_Notify, so the stored notification data for this id
			// is not deleted.
			return;
		}

		// 通知する.
		On_Receive_Notify(context, notificationType, notificationId, notificationTitle, notificationBody);
	}

	// Intentで通知する
	public static void On_Receive_Notify(Context context, int type, int idNum, String title, String body)
	{
		Intent appIntent = new Intent(context, GameActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings back an existing GameActivity instead of stacking a new
		// copy on top of it.
		appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		appIntent.putExtra("NotificationId", idNum);
		appIntent.putExtra("localNotificationAppLaunched", true);
		int iconID = getNotificationIconID(context);
		// idNum is the request code, so each id gets its own PendingIntent. FLAG_UPDATE_CURRENT
		// replaces the extras of an earlier intent that has the same id.
		PendingIntent pendingintent = PendingIntent.getActivity(context, idNum, appIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The name returned for the type is passed as the channel id, so that channel must exist
		// for the notification to show on API 26 and later.
		String channelName = MobileLocalNotificationChannel.GetChannelName(type);
		Log.i("Push",  "onReceive(), ChannelName = " + channelName);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelName)
				.setSmallIcon(iconID)
				.setContentIntent(pendingintent)
				.setWhen(System.currentTimeMillis())
				.setTicker(body)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
		// Below API 21 the body appears only as the ticker and the expanded big text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			builder.setContentText(body);
			builder.setColor(0xFF0E1E43);
		}
		Notification notify = builder.build();

		// Auto-cancel removes the notification from the shade once the user taps it.
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		// defaultsはレガシープロパティ.
		notify.defaults |= (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

		// When no manager is returned, nothing is posted and the notification data is kept.
		if (notificationManager != null)
		{
			Log.i("Push",  "onReceive(), Show Notification, Notification ID = " + idNum);
			// Posting again with the same idNum replaces any notification already shown under that
			// id.
			notificationManager.notify(idNum, notify);
			// 通知終わったので通知データの消去.
			MobileLocalNotification.DeleteNotificationData(context, idNum);
		}
	}

	// 通知に使用するアイコンを取得する.
	public static int getNotificationIconID(Context context)
	{
		// getIdentifier returns 0 for a missing resource. The code tries three drawable names in
		// turn and can still return 0 if none of them exist.
		int iconID = context.getResources().getIdentifier("ic_notification_simple", "drawable", context.getPackageName());
		if (iconID == 0)
		{
			iconID = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
		}

		if (iconID == 0)
		{
			iconID = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
		}

		return iconID;
	}


	/**
	 * Returns true only for a daily type whose stored timestamp falls on today's date. Every other
	 * path that returns false for a daily type, except the one-time bypass and a JSON error,
	 * writes the current time. A false result therefore counts as today's notification.
	 */
	public static boolean IsIgnoreNotification(Context context, int notificationType)
	{
		Log.d("Push", "Check notificationLog..., NotificationType = " + notificationType);

		// IgnoreDailyCheck が指定された時は一度だけ日付チェックをしない.
		if (IgnoreDailyCheck == true)
		{
			// Cleared before returning, so the bypass covers a single check only.
			IgnoreDailyCheck = false;
			Log.d("Push", "Ignore Daily Check... NotificationType = " + notificationType);
			return false;
		}

		// 毎日通知以外は常に return false としている.
		if (!MobileLocalNotificationChannel.IsIgnoreNotificationType(notificationType))
		{
			Log.d("Push", "NotificationType = " + notificationType + " is not ignorable NotificationType.");
			return false;
		}

		SharedPreferences prefs = context.getSharedPreferences("LocalNotificationPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		try
		{
			// 毎日通知のログを取得する.
			Log.d("Push", "Try find notificationLog...");
			// The "{}" default gives an empty object on first use, which leads to the branch that
			// creates the key.
			JSONObject notificationLog = new JSONObject(prefs.getString("notificationLog", "{}"));
			Log.d("Push", "Find NotificationLog = " + notificationLog.toString());
			String key = MobileLocalNotificationChannel.GetNotificationLogName(notificationType);
			Log.d("Push", "Find NotificationChannel : Type = " + notificationType + ", Name = " + key);

			// 最後に通知した日のタイムスタンプを取得する.
			Log.d("Push", "Try get last notification timestamp...");
			if (notificationLog.has(key))
			{
				long timestamp = notificationLog.getLong(key);
				Log.d("Push", "find last notification timestamp = " + timestamp);

				// 最後に通知した日のタイムスタンプが0の時は通知させる.
				if (timestamp == 0)
				{
					// 毎日通知を許可するので今の時間をログに残す.
					long timeNow = System.currentTimeMillis();
					Log.d("Push", "Save new last notification timestamp = " + timeNow);
					notificationLog.put(key, timeNow);
					edit.putString("notificationLog", notificationLog.toString());
					// commit writes to storage synchronously before the method returns false.
					edit.commit();
					Log.d("Push", "Save new last notification timestamp success. Type = " + notificationType + ", Timestamp = " + timeNow);
					// 今日通知してよいので return false する.
					return false;
				}

				// 現在日時と最後に通知した日時のCalendarオブジェクトを取得.
				Calendar nowDate = Calendar.getInstance();
				nowDate.setTimeInMillis(System.currentTimeMillis());
				Log.d("Push", "Current Time = " + nowDate.toString());

				// Calendar uses the default time zone, so "same day" means the same local date.
				// For example, a last notify at 23:50 and a check at 00:10 the next day differ in
				// DATE, so the notification is allowed.
				Calendar lastNotifyDate = Calendar.getInstance();
				lastNotifyDate.setTimeInMillis(timestamp);
				Log.d("Push", "Last Notification Time = " + lastNotifyDate.toString());

				// 最後に通知した日が今日だったら毎日通知しない.
				if ((nowDate.get(Calendar.YEAR) == lastNotifyDate.get(Calendar.YEAR)) &&
						(nowDate.get(Calendar.MONTH) == lastNotifyDate.get(Calendar.MONTH)) &&
						(nowDate.get(Calendar.DATE) == lastNotifyDate.get(Calendar.DATE)))
				{
					Log.d("Push", "notificationLog is same day, Ignore NotificationType = " + notificationType);
					// The stored timestamp is left as it is, so later checks on the same day also
					// return true.
					return true;
				}
				else
				{
					Log.d("Push", "notificationLog is not same day, NotificationType = " + notificationType);
					// 毎日通知を許可するので今の時間をログに残す.
					long timeNow = System.currentTimeMillis();
					notificationLog.put(key, timeNow);
					edit.putString("notificationLog", notificationLog.toString());
					edit.commit();
					return false;
				}

			}
			else
			{
				// 毎日通知を許可するので今の時間をログに残す.
				long timeNow = System.currentTimeMillis();
				Log.d("Push", "Save new last notification timestamp = " + timeNow);
				notificationLog.put(key, timeNow);
				edit.putString("notificationLog", notificationLog.toString());
				edit.commit();
				Log.d("Push", "Save new last notification timestamp success. Type = " + notificationType + ", Timestamp = " + timeNow);
				// 今日通知してよいので return false する.
				return false;
			}
		}
		catch (JSONException e)
		{
			Log.d("Push", "Check notificationLog failed, NotificationType = " + notificationType + ", Exception = " + e.toString());
			e.printStackTrace();
			// A log that cannot be parsed lets the notification through and is left as stored, so
			// each later check takes this path again.
			return false;
		}
	}
}
