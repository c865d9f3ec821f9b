package com.brameria.smartaircondition.action;

import android.content.Context;

/**
 * Keeps what action recording needs from the start of the app: the application context, the
 * phone's IMEI and when recording started.
 */
public class AirActionStatistical {

	private static Context sContext;
	private static String sImei = "";
	private static String sStartTime;

	/** Called once when the application starts. */
	public static void initAtatistical(Context context, String imei) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sImei = imei == null ? "" : imei;
		sStartTime = String.valueOf(System.currentTimeMillis());
	}

	/** The application context, or null before initAtatistical. */
	public static Context getContext() {
		return sContext;
	}

	public static String getImei() {
		return sImei;
	}

	/** When recording started, in milliseconds. */
	public static String getStartTime() {
		return sStartTime;
	}
}
