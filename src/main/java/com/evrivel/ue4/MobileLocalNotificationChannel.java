/*
 * Creates and looks up Android notification channels, which exist only from Android 8 (API 26), so
 * each channel method checks the SDK level and only logs on older devices. AddChannel also records
 * a pairing from type number to channel id in the static ChannelTypeMap, and the type-based
 * GetNotificationChannel reads it. That map lives only in memory, so AddChannel must run in the
 * current process before any lookup by type. The remaining helpers map type numbers to fixed
 * strings and a boolean.
 */
package com.evrivel.ue4;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

public class MobileLocalNotificationChannel {
	/**
	 * Type number to channel id; static and never persisted, so it is empty whenever the process
	 * starts, and RemoveChannel does not touch it.
	 */
	static HashMap<Integer, String> ChannelTypeMap = new HashMap<Integer, String>();

	/**
	 * A new p_ChannelId gets a channel with high importance, vibration and lights; an existing
	 * channel only has its name updated, because once a channel exists the system keeps its
	 * importance and other settings.
	 */
	public static void AddChannel(Activity p_activity, int p_ChannelTypeId, String p_ChannelId, String p_ChannelName)
	{
		Log.d("Push", "Add Notification Channel, TypeId = " + p_ChannelTypeId + ", Name = " + p_ChannelId  + ", Text = " + p_ChannelName);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) p_activity.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				NotificationChannel notificationChannel = notificationManager.getNotificationChannel(p_ChannelId);
				
				if(notificationChannel == null)
				{
					int importance = NotificationManager.IMPORTANCE_HIGH;
					
					notificationChannel = new NotificationChannel(p_ChannelId, p_ChannelName, importance);
					notificationChannel.enableVibration(true);
					notificationChannel.enableLights(true);
					notificationManager.createNotificationChannel(notificationChannel);
					Log.i("Push", "Add Notification Channel ( " + p_ChannelId + " / " + p_ChannelName + " ) is Success.");
				}
				else
				{
					// The renamed channel is handed back, since the lookup returns a copy.
					notificationChannel.setName(p_ChannelName);
					notificationManager.createNotificationChannel(notificationChannel);
					Log.i("Push", "Notification Channel " + p_ChannelId + " is already created. Set channel name text to " + p_ChannelName + ".");
				}
					
				// The latest call wins: a type already mapped is pointed at the new channel id.
				String containsChannel = ChannelTypeMap.get(p_ChannelTypeId);
				if(containsChannel == null)
				{
					ChannelTypeMap.put(p_ChannelTypeId, p_ChannelId);
				}
				else
				{
					ChannelTypeMap.remove(p_ChannelTypeId);
					ChannelTypeMap.put(p_ChannelTypeId, p_ChannelId);
				}
			}
			else
			{
				Log.d("Push", "Error : Cannt get NotificationManager instance. Add Notification Channel is failed.");
			}
		}
		else
		{
			Log.d("Push", "Android SDK Version is under 26, this version cannot use Notification Channel.");
		}
	}
	
	/**
	 * Deletes the channel from the system only; any ChannelTypeMap entry naming p_ChannelId stays
	 * in place.
	 */
	public static void RemoveChannel(Activity p_activity, String p_ChannelId)
	{
		Log.d("Push", "Remove Notification Channel, Name = " + p_ChannelId);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) p_activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null)
            {
            	notificationManager.deleteNotificationChannel(p_ChannelId);
            	Log.i("Push", "Notification Channel " + p_ChannelId + " is deleted.");
            }
            else
            {
        		Log.d("Push", "Error : Cannt get NotificationManager instance. Add Notification Channel is failed.");
            }
        }
        else
        {
        	Log.d("Push", "Android SDK Version is under 26, this version cannot use Notification Channel.");
        }
	}
	
	/**
	 * Returns null below API 26, when no manager is available, or when no channel has that id.
	 */
	public static NotificationChannel GetNotificationChannel(Activity p_activity, String p_ChannelId)
	{
		Log.d("Push", "Get Notification Channel, Name = " + p_ChannelId);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) p_activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null)
            {
            	return notificationManager.getNotificationChannel(p_ChannelId);
            }
            else
            {
        		Log.d("Push", "Error : Cannt get NotificationManager instance. get Notification Channel is failed.");
            }
        }
        else
        {
        	Log.d("Push", "Android SDK Version is under 26, this version cannot use Notification Channel.");
        }
        
        return null;	
	}
	
	/**
	 * p_ChannelTypeId is a type number resolved through ChannelTypeMap. The lookup returns null if
	 * AddChannel was not called for that type in this process.
	 */
	public static NotificationChannel GetNotificationChannel(Activity p_activity, int p_ChannelTypeId)
	{
		Log.d("Push", "Get Notification Channel, Channel Id = " + p_ChannelTypeId);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) p_activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null)
            {
            	String channelId = ChannelTypeMap.get(p_ChannelTypeId);
            	if(channelId == null)
            	{
            		Log.d("Push", "Error : Cannt find channel by channel type Id = " + p_ChannelTypeId);
            		return null;
            	}
            	
            	return notificationManager.getNotificationChannel(channelId);
            }
            else
            {
        		Log.d("Push", "Error : Cannt get NotificationManager instance. get Notification Channel is failed.");
            }
        }
        else
        {
        	Log.d("Push", "Android SDK Version is under 26, this version cannot use Notification Channel.");
        }
        
        return null;	
	}

	/**
	 * Log names for types 2 to 7; any other number, including 1, gives "Notification_UnKnown".
	 */
	public static String GetNotificationLogName(int p_NotificationType)
	{
		switch(p_NotificationType)
		{
		case 2:				
			return "Notification_Salary";
		case 3:
			return "Notification_Stamina";
		case 4:
			return "Notification_StoryTicket";
		case 5:
			return "Notification_Attendance";
		case 6:
			return "Notification_MonsterRespawn";
		case 7:
			return "Notification_MemoryTicket";
		}
		return "Notification_UnKnown";
	}

	/**
	 * True for exactly the types 2, 3 and 4, false for every other number.
	 */
	public static boolean IsIgnoreNotificationType(int p_NotificationType)
	{
		/* Device Push Message 에서 노출되지 않는 타입. */
		if(p_NotificationType == 2 ||
				p_NotificationType == 3 ||
				p_NotificationType == 4)
				{
					return true;
				}
		return false;
	}
	
	/**
	 * Ignores ChannelType and returns the same channel id string for every type.
	 */
	public static String GetChannelName(int ChannelType)
	{
		return "com.belleren.bc.notification.LocalPush";
	}
}
