/*
 * Schedules local notifications through AlarmManager and keeps their bookkeeping in the
 * "LocalNotificationPreferences" shared preferences. Each public RegisterNotification* entry point
 * first reserves a new id with GerenateNewNotificationID. It then calls a Register or
 * RegisterRepeat overload, which packs type, id, title, body and the daily-check flag into a
 * broadcast PendingIntent aimed at MobileLocalNotificationReceiver. Only on success does it store
 * title and body with SaveNotificationID. Two preference keys are shared by all methods:
 * "notificationIDs", a dash-separated id list, and "notificationDetails", a JSON object keyed by
 * id; UnRegisterNotificationAll clears both along with every pending alarm.
 */
package com.evrivel.ue4;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLocalNotification {

	/**
	 * Hands the values straight to the receiver's On_Receive_Notify with a fixed id of 1, skipping
	 * alarms, id reservation and preferences.
	 */
	public static void TestNotification(Activity p_Activity, int p_NotificationType, String p_Title, String p_Body)
	{		
		MobileLocalNotificationReceiver.On_Receive_Notify(p_Activity, p_NotificationType, 1, p_Title, p_Body);
	}
	
	/**
	 * Returns the reserved id, or -1 when Register rejects the date as already past; the id is
	 * written to "notificationIDs" before scheduling is attempted, while title and body are saved
	 * only after it succeeds.
	 */
	public static int RegisterNotification(Activity p_activity, int p_NotificationType, String p_Title, String p_Body, int p_Year, int p_Month, int p_Day, int p_Hour, int p_Minute, int p_Second, boolean p_IsIgnoreDailyCheck)
	{
		Log.d("Push", "Call RegisterNotification(), Type = " + p_NotificationType + ", Title = " + p_Title + ", Time = " + p_Year + "." + p_Month + "." + p_Day + "_" + p_Hour + ":" + p_Minute + ":" + p_Second);
		int l_NotificationId = GerenateNewNotificationID(p_activity);
		
		boolean l_Result = Register(p_activity, p_NotificationType, l_NotificationId, p_Title, p_Body, p_Year, p_Month, p_Day, p_Hour, p_Minute, p_Second, p_IsIgnoreDailyCheck);
		if(l_Result == false)
		{
			return -1;
		}
		
		SaveNotificationID(p_activity, l_NotificationId, p_Title, p_Body);
		return l_NotificationId;
	}
	
	/**
	 * Same flow as the datetime overload, but p_AlarmTimeStamp is wall-clock milliseconds since
	 * the epoch; the timestamp Register always reports true, so this path never returns -1.
	 */
	public static int RegisterNotification(Activity p_activity, int p_NotificationType, String p_Title, String p_Body, long p_AlarmTimeStamp, boolean p_IsIgnoreDailyCheck)
	{
		Log.d("Push", "Call RegisterNotification(), Type = " + p_NotificationType + ", Title = " + p_Title + ", TimeStamp = " + p_AlarmTimeStamp);
		
		int l_NotificationId = GerenateNewNotificationID(p_activity);
		boolean l_Result = Register(p_activity, p_NotificationType, l_NotificationId, p_Title, p_Body, p_AlarmTimeStamp, p_IsIgnoreDailyCheck);
		if(l_Result == false)
		{
			return -1;
		}

		SaveNotificationID(p_activity, l_NotificationId, p_Title, p_Body);
		return l_NotificationId;
	}
	
	/**
	 * Daily-repeating counterpart of the datetime RegisterNotification: the first firing is at the
	 * given date and later ones follow at a daily interval, with -1 only when that first date has
	 * passed.
	 */
	public static int RegisterNotificationRepeat(Activity p_activity, int p_NotificationType, String p_Title, String p_Body, int p_Year, int p_Month, int p_Day, int p_Hour, int p_Minute, int p_Second, boolean p_IsIgnoreDailyCheck)
	{
		Log.d("Push", "Call RegisterNotificationRepeat(), Type = " + p_NotificationType + ", Title = " + p_Title + ", Time = " + p_Year + "." + p_Month + "." + p_Day + "_" + p_Hour + ":" + p_Minute + ":" + p_Second);
		int l_NotificationId = GerenateNewNotificationID(p_activity);
		
		boolean l_Result = RegisterRepeat(p_activity, p_NotificationType, l_NotificationId, p_Title, p_Body, p_Year, p_Month, p_Day, p_Hour, p_Minute, p_Second, p_IsIgnoreDailyCheck);
		if(l_Result == false)
		{
			return -1;
		}
		
		SaveNotificationID(p_activity, l_NotificationId, p_Title, p_Body);
		return l_NotificationId;
	}
	
	/**
	 * Daily-repeating counterpart for a wall-clock timestamp; RegisterRepeat with a timestamp
	 * always returns true, so the reserved id is always returned.
	 */
	public static int RegisterNotificationRepeat(Activity p_activity, int p_NotificationType, String p_Title, String p_Body, long p_AlarmTimeStamp, boolean p_IsIgnoreDailyCheck)
	{
		Log.d("Push", "Call RegisterNotificationRepeat(), Type = " + p_NotificationType + ", Title = " + p_Title + ", TimeStamp = " + p_AlarmTimeStamp);
		
		int l_NotificationId = GerenateNewNotificationID(p_activity);
		boolean l_Result = RegisterRepeat(p_activity, p_NotificationType, l_NotificationId, p_Title, p_Body, p_AlarmTimeStamp, p_IsIgnoreDailyCheck);
		if(l_Result == false)
		{
			return -1;
		}
		
		SaveNotificationID(p_activity, l_NotificationId, p_Title, p_Body);
		return l_NotificationId;
	}

	/**
	 * Converts a local calendar date (month 1-12) into an alarm time on the since-boot clock used
	 * by ELAPSED_REALTIME_WAKEUP, returning -1 when the target is earlier than now. Example: with
	 * a target 90 seconds ahead and elapsedRealtime at 5,000,000 ms, the result is 5,090,000 ms.
	 */
	public static long CalcSystemElapsedTimeStamp(int p_Year, int p_Month, int p_Day, int p_Hour, int p_Minute, int p_Second)
	{
		/* Datetime information for notification call-time */
		Date l_TargetDate = new Date();
		// Date counts years from 1900 and months from 0, so the 1-based month input is shifted
		// down. Milliseconds are never set, so the target keeps the current time's millisecond
		// part. The day starts at 1, so today's 29th-31st can't roll a shorter target month over.
		l_TargetDate.setDate(1);
		l_TargetDate.setYear(p_Year - 1900);
		l_TargetDate.setMonth(p_Month - 1);
		l_TargetDate.setDate(p_Day);
		l_TargetDate.setHours(p_Hour);
		l_TargetDate.setMinutes(p_Minute);
		l_TargetDate.setSeconds(p_Second);
		
		/* Current DateTime */
		Date l_CurrentDate = new Date();
		
		// The formatter uses the default time zone and serves only the log line below.
		SimpleDateFormat l_DateFormater = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Log.d("Push", "CurrentDate = " + l_DateFormater.format(l_CurrentDate.getTime()) + ", TargetDate = " + l_DateFormater.format(l_TargetDate.getTime()));
		
		/* Difference in milliseconds between target datetime and current datetime. */
		long l_DateBaseTimeDiff = l_TargetDate.getTime() - l_CurrentDate.getTime();
		/* if alarm notification time has passed, return -1. */
		if(l_DateBaseTimeDiff < 0) return -1;
		/* convert to uptime : diffmilliseconds + boottime(ms) */
		Log.d("Push", "ElapsedRealTime = " + SystemClock.elapsedRealtime() + ", Diff = " + l_DateBaseTimeDiff);
		// Adding the wall-clock gap to elapsedRealtime keeps the alarm on time across deep sleep,
		// since that clock keeps counting while the device sleeps; a later change to the device's
		// wall clock does not move the alarm.
		long l_AlarmTimeElapsedTime = SystemClock.elapsedRealtime() + l_DateBaseTimeDiff;
		
		return l_AlarmTimeElapsedTime;
	}
	
	/* Datetime Alarm */
	public static boolean Register(Activity p_activity, int p_NotificationType, int p_NotificationId, String p_Title, String p_Body, int p_Year, int p_Month, int p_Day, int p_Hour, int p_Minute, int p_Second, boolean p_IsIgnoreDailyCheck)
	{
		// Returns false only when the date is already past; otherwise an alarm is set and true is
		// returned.
		Log.d("Push", "Call Register(), NotificationId = " + p_NotificationId);
		
		/* Pending Intent param */
		Intent l_CallerIntent = new Intent(p_activity, MobileLocalNotificationReceiver.class);
		// These five extras are the alarm's whole payload; the same keys are used in every
		// scheduling overload in this class.
		l_CallerIntent.putExtra("NotificationType", p_NotificationType);
		l_CallerIntent.putExtra("NotificationId", p_NotificationId);
		l_CallerIntent.putExtra("NotificationTitle", p_Title);
		l_CallerIntent.putExtra("NotificationBody", p_Body);
		l_CallerIntent.putExtra("IgnoreDailyCheck", p_IsIgnoreDailyCheck);
 		// The notification id doubles as the request code, so each id gets its own PendingIntent;
 		// FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same id, and
 		// FLAG_IMMUTABLE is required when targeting Android 12 and above.
 		PendingIntent l_CallerPendingIntent = PendingIntent.getBroadcast(p_activity, p_NotificationId, l_CallerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
 		
 		// Milliseconds since boot, or -1 when the date has passed.
 		long l_AlarmTimeElapsedTime = CalcSystemElapsedTimeStamp(p_Year, p_Month, p_Day, p_Hour, p_Minute, p_Second);
 		if(l_AlarmTimeElapsedTime < 0) return false;
 		
 		/* Get AlaramManger and Set Alarm to Manager. */
 		AlarmManager l_AlarmManager = (AlarmManager)p_activity.getSystemService(Context.ALARM_SERVICE);
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) { /* android 12 or above */
 			// From Android 12 exact alarms need the app to be allowed to schedule them; without
 			// that the code falls back to set(), which the system may deliver late to batch
 			// wakeups.
 			if(l_AlarmManager.canScheduleExactAlarms())
 			{
 				// setExactAndAllowWhileIdle can fire while the device is in Doze, unlike plain
 				// setExact.
 				l_AlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, l_AlarmTimeElapsedTime, l_CallerPendingIntent);
 				Log.d("Push", "alarmManager.setExact() : Alarm Registerd, RTC_WAKEUP, UTC = " + l_AlarmTimeElapsedTime);
 			}
 			else
 			{
 				l_AlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, l_AlarmTimeElapsedTime, l_CallerPendingIntent);
 				Log.d("Push", "alarmManager.set() : Alarm Registerd, RTC_WAKEUP, UTC = " + l_AlarmTimeElapsedTime);
 			}
 		}
 		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { /* android 6 or above */
 			l_AlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, l_AlarmTimeElapsedTime, l_CallerPendingIntent);
 			Log.d("Push", "alarmManager.setExactAndAllowWhileIdle() : Alarm Registerd, RTC_WAKEUP, UTC = " + l_AlarmTimeElapsedTime);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { /* Otherwise KITKAT or above */
			// Before Android 6 there is no Doze; from KitKat set() became inexact, so setExact is
			// used to keep the exact time.
			l_AlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, l_AlarmTimeElapsedTime, l_CallerPendingIntent);
			Log.d("Push", "alarmManager.setExact() : Alarm Registerd, RTC_WAKEUP, UTC = " + l_AlarmTimeElapsedTime);
		} 
		else { /* older versions */
			// Before KitKat, set() is already delivered at the exact time.
			l_AlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, l_AlarmTimeElapsedTime, l_CallerPendingIntent);
			Log.d("Push", "alarmManager.set() : Alarm Registerd, RTC_WAKEUP, UTC = " + l_AlarmTimeElapsedTime);
		}
 		
		return true;
	}
	
	/* Long Alarm */
	public static boolean Register(Activity p_activity, int p_NotificationType, int p_NotificationId, String p_Title, String p_Body, long p_AlarmTimeStamp, boolean p_IsIgnoreDailyCheck)
	{
		// Wall-clock variant: p_AlarmTimeStamp goes unchanged to RTC_WAKEUP, so it is read as
		// milliseconds since the epoch and is not checked against the current time here.
		Log.d("Push", "Call Register(), NotificationId = " + p_NotificationId);
		
		/* Pending Intent param */
		Intent l_CallerIntent = new Intent(p_activity, MobileLocalNotificationReceiver.class);
		l_CallerIntent.putExtra("NotificationType", p_NotificationType);
		l_CallerIntent.putExtra("NotificationId", p_NotificationId);
		l_CallerIntent.putExtra("NotificationTitle", p_Title);
		l_CallerIntent.putExtra("NotificationBody", p_Body);
		l_CallerIntent.putExtra("IgnoreDailyCheck", p_IsIgnoreDailyCheck);
 		// Same request-code rule as the datetime overload: one PendingIntent per notification id.
 		PendingIntent l_CallerPendingIntent = PendingIntent.getBroadcast(p_activity, p_NotificationId, l_CallerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
 		
 		/* Get AlaramManger and Set Alarm to Manager. */
 		AlarmManager l_AlarmManager = (AlarmManager)p_activity.getSystemService(Context.ALARM_SERVICE);
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) { /* android 12 or above */
 			// Same permission fallback as the datetime overload, using the wall-clock alarm type.
 			if(l_AlarmManager.canScheduleExactAlarms())
 			{
 				l_AlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, p_AlarmTimeStamp, l_CallerPendingIntent);
 				Log.d("Push", "alarmManager.setExact() : Alarm Registerd, RTC_WAKEUP, UTC = " + p_AlarmTimeStamp);
 			}
 			else
 			{
 				l_AlarmManager.set(AlarmManager.RTC_WAKEUP, p_AlarmTimeStamp, l_CallerPendingIntent);
 				Log.d("Push", "alarmManager.set() : Alarm Registerd, RTC_WAKEUP, UTC = " + p_AlarmTimeStamp);
 			}
 		}
 		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { /* android 6 or above */
			l_AlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, p_AlarmTimeStamp, l_CallerPendingIntent);
			Log.d("Push", "alarmManager.setExactAndAllowWhileIdle() : Alarm Registerd, RTC_WAKEUP, UTC = " + p_AlarmTimeStamp);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { /* Otherwise KITKAT or above */
			l_AlarmManager.setExact(AlarmManager.RTC_WAKEUP, p_AlarmTimeStamp, l_CallerPendingIntent);
			Log.d("Push", "alarmManager.setExact() : Alarm Registerd, RTC_WAKEUP, UTC = " + p_AlarmTimeStamp);
		} 
		else { /* older versions */
			l_AlarmManager.set(AlarmManager.RTC_WAKEUP, p_AlarmTimeStamp, l_CallerPendingIntent);
			Log.d("Push", "alarmManager.set() : Alarm Registerd, RTC_WAKEUP, UTC = " + p_AlarmTimeStamp);
		}
 		
		return true;	
	}
	
	/* Daily Repeat */
	public static boolean RegisterRepeat(Activity p_activity, int p_NotificationType, int p_NotificationId, String p_Title, String p_Body, int p_Year, int p_Month, int p_Day, int p_Hour, int p_Minute, int p_Second, boolean p_IsIgnoreDailyCheck)
	{
		// The first trigger is converted to the since-boot clock exactly as in Register, then
		// repeats every INTERVAL_DAY of elapsed time, so across a daylight-saving change the
		// firing hour shifts on the wall clock.
		Log.d("Push", "Call RegisterRepeat(), NotificationId = " + p_NotificationId);
		
		/* Pending Intent param */
		Intent l_CallerIntent = new Intent(p_activity, MobileLocalNotificationReceiver.class);
		l_CallerIntent.putExtra("NotificationType", p_NotificationType);
		l_CallerIntent.putExtra("NotificationId", p_NotificationId);
		l_CallerIntent.putExtra("NotificationTitle", p_Title);
		l_CallerIntent.putExtra("NotificationBody", p_Body);
		l_CallerIntent.putExtra("IgnoreDailyCheck", p_IsIgnoreDailyCheck);
 		PendingIntent l_CallerPendingIntent = PendingIntent.getBroadcast(p_activity, p_NotificationId, l_CallerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

 		long l_AlarmTimeElapsedTime = CalcSystemElapsedTimeStamp(p_Year, p_Month, p_Day, p_Hour, p_Minute, p_Second);
 		if(l_AlarmTimeElapsedTime < 0) return false;
 		
 		/* Get AlaramManger and Set Alarm to Manager. */
 		AlarmManager l_AlarmManager = (AlarmManager)p_activity.getSystemService(Context.ALARM_SERVICE);
 		long l_RepeatTime = AlarmManager.INTERVAL_DAY; // daily routine!
 		// No Android-version branching here; from KitKat the platform treats setRepeating as
 		// inexact, so firings may be shifted.
 		l_AlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, l_AlarmTimeElapsedTime, l_RepeatTime, l_CallerPendingIntent);
 		Log.d("Push", "AlarmRepeat Registerd, AlarmTimeElapsed = " + l_AlarmTimeElapsedTime);
			
		return true;
	}
	
	public static boolean RegisterRepeat(Activity p_activity, int p_NotificationType, int p_NotificationId, String p_Title, String p_Body, long p_AlarmTimeStamp, boolean p_IsIgnoreDailyCheck)
	{
		Log.d("Push", "Call RegisterRepeat(), NotificationId = " + p_NotificationId);
		
		/* Pending Intent param */
		Intent l_CallerIntent = new Intent(p_activity, MobileLocalNotificationReceiver.class);
		l_CallerIntent.putExtra("NotificationType", p_NotificationType);
		l_CallerIntent.putExtra("NotificationId", p_NotificationId);
		l_CallerIntent.putExtra("NotificationTitle", p_Title);
		l_CallerIntent.putExtra("NotificationBody", p_Body);
		l_CallerIntent.putExtra("IgnoreDailyCheck", p_IsIgnoreDailyCheck);
 		PendingIntent l_CallerPendingIntent = PendingIntent.getBroadcast(p_activity, p_NotificationId, l_CallerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

 		/* Get AlaramManger and Set Alarm to Manager. */
 		AlarmManager l_AlarmManager = (AlarmManager)p_activity.getSystemService(Context.ALARM_SERVICE);
 		long l_RepeatTime = AlarmManager.INTERVAL_DAY; // daily routine!
 		// Wall-clock repeat starting at p_AlarmTimeStamp; a start already in the past is not
 		// rejected here.
 		l_AlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, p_AlarmTimeStamp, l_RepeatTime, l_CallerPendingIntent);
 		Log.d("Push", "AlarmRepeat Registerd, RTC_WAKEUP, UTC = " + p_AlarmTimeStamp);
			
		return true;
	}
	
	/**
	 * Adds or overwrites the entry for p_NotificationId inside the "notificationDetails" JSON,
	 * e.g. id 3 yields {"3":{"local-notification-title":…,"local-notification-body":…}} next to
	 * entries for other ids.
	 */
	public static void SaveNotificationID(Activity p_activity, int p_NotificationId, String p_Title, String p_Body)
	{
		SharedPreferences l_SharedPreferences = p_activity.getSharedPreferences("LocalNotificationPreferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor l_Editor = l_SharedPreferences.edit();
		
		/* Read Notification Data */
		String l_NotificationDetails = l_SharedPreferences.getString("notificationDetails", "{}");
		JSONObject l_NotificationDetailsJson;
		try 
		{
			// If the stored text does not parse, an empty object replaces it, so the commit below
			// drops every earlier entry.
			l_NotificationDetailsJson = new JSONObject(l_NotificationDetails);
		} 
		catch (JSONException e2) 
		{
			Log.d("Push", "Invalid notificationDetails");
			e2.printStackTrace();
			l_NotificationDetailsJson = new JSONObject();
		}
		/* Create Notification Data per one ID*/
		JSONObject l_NotificationDataJson = new JSONObject();
		try
		{
			l_NotificationDataJson.put("local-notification-title", p_Title);
			l_NotificationDataJson.put("local-notification-body", p_Body);
			l_NotificationDetailsJson.put(String.valueOf(p_NotificationId), l_NotificationDataJson);
			l_Editor.putString("notificationDetails", l_NotificationDetailsJson.toString());
			// commit() writes synchronously before returning.
			l_Editor.commit();
		}catch(JSONException e)
		{
			Log.d("Push", "SharedPreferences commit failed");
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks the smallest positive integer missing from "notificationIDs", appends it and commits,
	 * so ids freed by RemoveNotificationID are reused. Example: stored "1-2-4" parses to 1, 2, 4;
	 * 1 and 2 are taken, so 3 is returned and "1-2-4-3" is stored.
	 */
	public static int GerenateNewNotificationID(Activity p_activity)
	{
		SharedPreferences l_SharedPreferences = p_activity.getSharedPreferences("LocalNotificationPreferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor l_Editor = l_SharedPreferences.edit();
		
		/* Read Current ID List */
		String l_GeneratedIds = l_SharedPreferences.getString("notificationIDs", "");
		
		/* New ID Response Obj. */
		int l_NewId = 1; /* ID is starting 1. */
		/* ID is not NullOrEmpty. (Otherwise ID List is Empty.) */
		if(l_GeneratedIds.length() != 0)
		{
			// Empty pieces from doubled or trailing dashes are skipped below; a non-numeric piece
			// makes parseInt throw NumberFormatException out of this method.
			String[] l_Strings = l_GeneratedIds.split("-");
            final ArrayList<Integer> l_AllIds = new ArrayList();
            for(String iterator : l_Strings)
            {
            	if(iterator.length() > 0) l_AllIds.add(Integer.parseInt(iterator));
            }
			/* Generate new ID, that is not included in ID list. */
            while(l_AllIds.contains(l_NewId)) l_NewId++;
			String l_TotalIds = l_GeneratedIds + "-" + l_NewId;
			l_Editor.putString("notificationIDs", l_TotalIds);
		}else
		{
			/* ID List is Empty string, generated ID is starting 1.*/
			l_Editor.putString("notificationIDs", Integer.toString(l_NewId));
		}
			
		// For an empty list the stored value becomes "1".
		l_Editor.commit();

		return l_NewId;
	}

	/**
	 * Rewrites "notificationIDs" without p_NotificationID, keeping the order of the rest; e.g.
	 * "1-3-4" with id 3 becomes "1-4", and removing the only id stores an empty string. An absent
	 * id leaves the list unchanged apart from dropping empty pieces, and an empty stored list
	 * returns before any write.
	 */
	public static void RemoveNotificationID(Activity p_activity, int p_NotificationID)
	{
		Log.d("Push", "Call RemoveNotificationID(), NotificationId = " + p_NotificationID);
		SharedPreferences l_SharedPreferences = p_activity.getSharedPreferences("LocalNotificationPreferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor l_Editor = l_SharedPreferences.edit();
		String l_StringMergedId = "";
		
		/* Assert-Null String */
		String l_GeneratedIds = l_SharedPreferences.getString("notificationIDs", "");

        final ArrayList<String> l_AllIds = new ArrayList();
        if(l_GeneratedIds.length() == 0) return;
        
        for(String iterator : l_GeneratedIds.split("-"))
        {
        	if(iterator.length() > 0) l_AllIds.add(iterator);
        }
        // remove(Object) on the string form removes only the first equal entry and compares text,
        // so a stored "03" would not match id 3.
        l_AllIds.remove(Integer.toString(p_NotificationID));
        /* make string to commit. */
        for(String iterator : l_AllIds)
        {
        	// Joins back with dashes: the first item becomes the string itself, each later one is
        	// appended after a dash.
        	if(l_StringMergedId.length() != 0)
        	{
        		iterator = l_StringMergedId + "-" + iterator;
        	}
        	l_StringMergedId = iterator;
        }
        
		l_Editor.putString("notificationIDs", l_StringMergedId);
		l_Editor.commit();
	}
	
	/**
	 * Parses "notificationIDs" into integers in stored order; an empty value splits into one empty
	 * piece, which the length check drops, giving an empty list.
	 */
	public static ArrayList<Integer> GetRegisteredIDs(Activity p_activity)
	{
		SharedPreferences l_SharedPreferences = p_activity.getSharedPreferences("LocalNotificationPreferences", Activity.MODE_PRIVATE);
		
		/* Read Current ID List */
		String l_GeneratedIds = l_SharedPreferences.getString("notificationIDs", "");
		
		/* Registered ID list */
        final ArrayList<Integer> l_AllIds = new ArrayList();	
    	String[] l_Strings = l_GeneratedIds.split("-");
        for(String iterator : l_Strings)
        {
        	if(iterator.length() > 0) l_AllIds.add(Integer.parseInt(iterator));
        }
        
        return l_AllIds;
	}
	
	/**
	 * For every registered id, removes its list entry, its stored details and its pending alarm,
	 * then removes all of the app's shown notifications.
	 */
	public static void UnRegisterNotificationAll(Activity p_activity)
	{
		Log.d("Push", "Call UnRegisterNotificationAll()");
		
		// The list is read once up front, so the per-id removals below don't change what the loop
		// visits.
		ArrayList<Integer> l_Ids = GetRegisteredIDs(p_activity);
		for(Integer iterator : l_Ids)
		{
			int l_NotificationId = iterator;
			RemoveNotificationID(p_activity, l_NotificationId);
			DeleteNotificationData(p_activity, l_NotificationId);
			
			// No extras are needed here: PendingIntent matching compares action, data, component
			// and request code but not extras, so this intent with the same id finds the one
			// Register created.
			Intent l_CallerIntent = new Intent(p_activity, MobileLocalNotificationReceiver.class);
			// FLAG_NO_CREATE returns null instead of creating a PendingIntent when no matching one
			// exists.
			PendingIntent l_CancelIntent = PendingIntent.getBroadcast(p_activity, l_NotificationId, l_CallerIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
			if(l_CancelIntent != null)
			{
				AlarmManager l_AlarmMgr = (AlarmManager)p_activity.getSystemService(Context.ALARM_SERVICE);
				l_AlarmMgr.cancel(l_CancelIntent);
				// Cancelling the PendingIntent itself as well as the alarm means a later
				// FLAG_NO_CREATE lookup for this id returns null.
				l_CancelIntent.cancel();
				Log.d("Push", "Cancel Notification from AlaramManager, NotificationId = " + l_NotificationId);
			}
		}
		
		/* Clear Notification Bar */
		NotificationManager l_NotificationManager = (NotificationManager)p_activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app currently shows, including ones not
		// scheduled through this class.
		l_NotificationManager.cancelAll();
	}
	
	/**
	 * Drops the id's entry from "notificationDetails"; a missing key leaves the JSON unchanged,
	 * and unparsable stored text is left as it is and only logged.
	 */
	public static void DeleteNotificationData(Context p_context, int p_NotificationId)
	{
		Log.d("Push", "Call DeleteNotificationData(), NotificationId = " + p_NotificationId);
		
		SharedPreferences l_SharedPreferences = p_context.getSharedPreferences("LocalNotificationPreferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor l_Editor = l_SharedPreferences.edit();
		String l_Details = l_SharedPreferences.getString("notificationDetails", "{}");
		
		try
		{
			JSONObject l_JsonObj = new JSONObject(l_Details);
			l_JsonObj.remove(String.valueOf(p_NotificationId));
			
			l_Editor.putString("notificationDetails", l_JsonObj.toString());
			l_Editor.commit();
		}
		catch(JSONException e)
		{
			Log.d("Push", "remove NotificationDetails failed, NotificationId = " + p_NotificationId);
			e.printStackTrace();
		}
	}
	
	public static boolean IsEnable_DeviceNotification(Context p_context)
	{
		NotificationManager notificationManager = (NotificationManager) p_context.getSystemService(Context.NOTIFICATION_SERVICE);
		// areNotificationsEnabled reports whether the user has blocked this app's notifications in
		// system settings; it needs API 24.
		return notificationManager.areNotificationsEnabled();
	}

	/**
	 * Maps type numbers 1 to 6 to display names; any other number yields "InvalidType".
	 */
	public static String GetNotificationTypeName(int p_NotificationType)
	{
		switch(p_NotificationType)
		{
			case 1:
				return "Attendance";
			case 2:				
				return "Stamina";
			case 3:
				return "StoryTicket";
			case 4:
				return "MonsterRespawn";
			case 5:
				return "Salary";
			case 6:
				return "MemoryTicket";
		}
		return "InvalidType";
	}
}
