/*
 * Tests the local notification plug-in through Robolectric's alarm and notification managers and
 * the LocalNotificationPreferences file where the plug-in keeps its state. Registering should
 * schedule an alarm and store the title and body as JSON by id. Firing the alarm runs the
 * receiver, which shows the notification and deletes those details. Other tests seed the stored id
 * list and daily log directly to check id reuse and the once-a-day limit, and cover channels, bulk
 * unregistering and the device setting.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MobileLocalNotificationTest
{
	private GameActivity activity;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;
	private SharedPreferences prefs;

	@Before
	public void setUp()
	{
		// The receiver's flag is static, so it is reset before each test; otherwise a value set
		// elsewhere could let daily types through.
		MobileLocalNotificationReceiver.IgnoreDailyCheck = false;
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		prefs = activity.getSharedPreferences("LocalNotificationPreferences", Context.MODE_PRIVATE);
	}

	/**
	 * Builds date fields from now plus the given seconds, with the month passed as 1 to 12, and
	 * returns the id RegisterNotification gives back.
	 */
	private int registerAhead(int type, String title, String body, int seconds)
	{
		Calendar at = Calendar.getInstance();
		at.add(Calendar.SECOND, seconds);
		return MobileLocalNotification.RegisterNotification(activity, type, title, body, at.get(Calendar.YEAR), at.get(Calendar.MONTH) + 1,
				at.get(Calendar.DATE), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND), false);
	}

	/**
	 * Calls the receiver directly with the extras an alarm intent carries, so the daily check is
	 * tested without scheduling anything.
	 */
	private void deliver(int type, int id, boolean ignoreDailyCheck)
	{
		Intent intent = new Intent(activity, MobileLocalNotificationReceiver.class)
				.putExtra("NotificationType", type).putExtra("NotificationId", id)
				.putExtra("NotificationTitle", "Daily").putExtra("NotificationBody", "Body").putExtra("IgnoreDailyCheck", ignoreDailyCheck);
		new MobileLocalNotificationReceiver().onReceive(activity, intent);
	}

	@Test
	public void registerSetsAnAlarmForAFutureTimeOnly()
	{
		long elapsed = SystemClock.elapsedRealtime();
		assertEquals(1, registerAhead(1, "Stamina full", "Come back!", 60));
		// getNextScheduledAlarm removes the alarm it returns from Robolectric's list, so the null
		// check below sees only what later calls scheduled.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// The date-field overload schedules on elapsed realtime: 60 s ahead gives about elapsed +
		// 60000 ms. The 2000 ms slack covers the milliseconds the fields drop and the time that
		// passes during the call.
		assertEquals(elapsed + 60_000, alarm.triggerAtTime, 2_000);
		assertEquals("{\"1\":{\"local-notification-title\":\"Stamina full\",\"local-notification-body\":\"Come back!\"}}",
				prefs.getString("notificationDetails", ""));

		// A date in the past is refused with -1 and schedules nothing.
		assertEquals(-1, MobileLocalNotification.RegisterNotification(activity, 1, "t", "b", 2020, 1, 1, 0, 0, 0, false));
		assertNull(alarms.getNextScheduledAlarm());

		long stamp = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
		// The millisecond overload uses wall-clock RTC_WAKEUP and the exact stamp; 3 is the id
		// handed out after this test's two earlier calls.
		assertEquals(3, MobileLocalNotification.RegisterNotification(activity, 1, "t", "b", stamp, false));
		alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(stamp, alarm.triggerAtTime);

		MobileLocalNotification.RegisterNotificationRepeat(activity, 1, "t", "b", stamp, false);
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, 1);
		MobileLocalNotification.RegisterNotificationRepeat(activity, 1, "t", "b", at.get(Calendar.YEAR), at.get(Calendar.MONTH) + 1,
				at.get(Calendar.DATE), at.get(Calendar.HOUR_OF_DAY), 0, 0, false);
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);

		assertEquals("Stamina", MobileLocalNotification.GetNotificationTypeName(2));
		assertEquals("InvalidType", MobileLocalNotification.GetNotificationTypeName(7));
	}

	@Test
	public void firedAlarmShowsTheNotificationAndDeletesItsDetails() throws Exception
	{
		String channel = MobileLocalNotificationChannel.GetChannelName(1);
		MobileLocalNotificationChannel.AddChannel(activity, 1, channel, "Local Push");
		int id = registerAhead(1, "Stamina full", "Come back!", 60);

		// Sending the alarm's PendingIntent fires it as AlarmManager would; idling then lets the
		// broadcast reach the receiver.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		Notification shown = notifications.getNotification(id);
		assertEquals("Stamina full", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(activity.getResources().getIdentifier("ic_notification_simple", "drawable", activity.getPackageName()),
				shown.getSmallIcon().getResId());
		// getIdentifier yields 0 when no drawable has that name, so this rules out a missing icon.
		assertTrue(shown.getSmallIcon().getResId() != 0);
		assertEquals(channel, shown.getChannelId());
		assertEquals("{}", prefs.getString("notificationDetails", ""));
	}

	@Test
	public void dailyTypesShowOnceACalendarDay() throws Exception
	{
		// Type 1 has no daily limit, so both notifications show.
		deliver(1, 1, false);
		deliver(1, 2, false);
		assertEquals(2, notifications.size());

		// Type 3 is limited to one a day: id 4 is dropped and the count stays at 3, while the
		// IgnoreDailyCheck extra lets id 5 through.
		deliver(3, 3, false);
		deliver(3, 4, false);
		assertEquals(3, notifications.size());
		deliver(3, 5, true);
		assertEquals(4, notifications.size());

		// Seeding the log with a time one day back lets the first type 4 notification show today;
		// the second is then blocked, so id 7 is never posted.
		prefs.edit().putString("notificationLog", "{\"Notification_StoryTicket\":" + (System.currentTimeMillis() - AlarmManager.INTERVAL_DAY) + "}").commit();
		deliver(4, 6, false);
		deliver(4, 7, false);
		assertEquals(5, notifications.size());
		assertNull(notifications.getNotification(7));
	}

	@Test
	public void newIdsTakeTheSmallestFreeNumber()
	{
		// Ids are stored as one dash-joined string. The smallest free number, 3, is taken and
		// appended, and removing 2 leaves the list in stored order, [1, 4, 3].
		prefs.edit().putString("notificationIDs", "1-2-4").commit();

		assertEquals(3, MobileLocalNotification.GerenateNewNotificationID(activity));
		MobileLocalNotification.RemoveNotificationID(activity, 2);
		assertEquals(Arrays.asList(1, 4, 3), MobileLocalNotification.GetRegisteredIDs(activity));
	}

	@Test
	public void unregisterAllClearsIdsAlarmsAndShownNotifications()
	{
		registerAhead(1, "a", "b", 60);
		registerAhead(1, "c", "d", 120);
		// TestNotification shows at once without an alarm, so only two alarms exist, yet
		// UnRegisterNotificationAll also clears the notification it showed.
		MobileLocalNotification.TestNotification(activity, 1, "Test", "Now");
		assertEquals(2, alarms.getScheduledAlarms().size());

		MobileLocalNotification.UnRegisterNotificationAll(activity);

		assertTrue(MobileLocalNotification.GetRegisteredIDs(activity).isEmpty());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, notifications.size());
		assertEquals("{}", prefs.getString("notificationDetails", ""));
	}

	@Test
	public void testNotificationShowsIdOneAtOnce()
	{
		MobileLocalNotification.TestNotification(activity, 1, "Test", "Now");

		assertEquals("Test", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void channelsAreCreatedRenamedFoundAndDeleted()
	{
		MobileLocalNotificationChannel.AddChannel(activity, 5, "event.channel", "Events");
		// Adding the same channel id again renames the channel rather than making a second one; it
		// can then be found by its id string or by type 5.
		MobileLocalNotificationChannel.AddChannel(activity, 5, "event.channel", "Event news");

		assertEquals("Event news", MobileLocalNotificationChannel.GetNotificationChannel(activity, "event.channel").getName().toString());
		assertEquals("event.channel", MobileLocalNotificationChannel.GetNotificationChannel(activity, 5).getId());
		MobileLocalNotificationChannel.RemoveChannel(activity, "event.channel");
		assertNull(MobileLocalNotificationChannel.GetNotificationChannel(activity, "event.channel"));
	}

	@Test
	public void deviceNotificationsFollowTheSystemSetting()
	{
		notifications.setNotificationsEnabled(false);
		assertFalse(MobileLocalNotification.IsEnable_DeviceNotification(activity));
		notifications.setNotificationsEnabled(true);
		assertTrue(MobileLocalNotification.IsEnable_DeviceNotification(activity));
	}
}
