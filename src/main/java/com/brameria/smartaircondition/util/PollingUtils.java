package com.brameria.smartaircondition.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Repeating broadcasts through the AlarmManager.
 */
public class PollingUtils {

	/**
	 * Sends the broadcast action every seconds seconds, first after one period. cls names the
	 * receiver, or null for any receiver of this app registered for action.
	 */
	public static void startPollingReceiver(Context context, int seconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (manager == null) {
			return;
		}
		PendingIntent pendingIntent = makePendingIntent(context, cls, action);
		long interval = seconds * 1000L;
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval,
				pendingIntent);
	}

	/**
	 * Stops the broadcasts started with the same cls and action.
	 */
	public static void stopPollingReceiver(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (manager == null) {
			return;
		}
		PendingIntent pendingIntent = makePendingIntent(context, cls, action);
		manager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	private static PendingIntent makePendingIntent(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		if (cls != null) {
			intent.setClass(context, cls);
		}
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
