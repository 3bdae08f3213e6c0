/*
 * Keeps one ongoing status notification in the tray. Tapping it reopens a chosen activity, which
 * is HIDGameSelectorActivity unless the caller names another. The manager and notification are
 * created lazily on the first text update. Each later update replaces that same notification, and
 * closeTrayNotifier removes it.
 */
package com.xtremelabs.nyko.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.xtremelabs.nyko.HIDGameSelectorActivity;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;

public class NykoTrayNotifier { 

	private static NotificationManager notificationManager;
	private static Notification notification;
	/**
	 * One id is used for notify and cancel, so each text update replaces the existing entry
	 * instead of adding another.
	 */
	private static final int NOTIFIER_ID = 137;

	private static void initNotifier(Activity origActivity) {
		notificationManager = (NotificationManager)
				origActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.logo_nyko_sm,
				origActivity.getString(R.string.app_name), System.currentTimeMillis());
		// Because of these flags, the user cannot swipe the entry away or clear it. Only
		// closeTrayNotifier removes it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
	}

	public static void setNotificationText(String notificationText) {
		setNotificationText(ActivityHandler.getActivity(), notificationText);
	}
	
	public static void setNotificationText(Activity origActivity, String notificationText) {
		setNotificationText(origActivity, HIDGameSelectorActivity.class, notificationText);
	}

	public static void setNotificationText(Activity originatingActivity, 
			Class targetActivity, String notificationText) {
		Intent notificationIntent = new Intent(originatingActivity, targetActivity);
		// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity to the
		// front instead of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(originatingActivity, 0, 
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
		
		// The first activity passed in supplies the services for the lifetime of the static
		// fields.
		if ((notification == null) || (notificationManager == null)) {
			initNotifier(originatingActivity);
		}

		notification.setLatestEventInfo(originatingActivity,
				originatingActivity.getString(R.string.app_name), notificationText, 
				contentIntent);
		notificationManager.notify(NOTIFIER_ID, notification);
	}

	public static void closeTrayNotifier() {
		// Does nothing if no notification was ever shown.
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFIER_ID);
		}
	}

}
