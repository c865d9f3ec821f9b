/* Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent): analytics is not rebuilt, so nothing is recorded or sent; with debug mode on, each call is written to the log. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static boolean debugMode = false;
	private static boolean durationTrack = true;

	private MobclickAgent() {
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void openActivityDurationTrack(boolean track) {
		durationTrack = track;
	}

	/** There is no online configuration to fetch. */
	public static void updateOnlineConfig(Context context) {
		log("updateOnlineConfig");
	}

	public static void onResume(Context context) {
		if (durationTrack) {
			log("onResume " + name(context));
		}
	}

	public static void onPause(Context context) {
		if (durationTrack) {
			log("onPause " + name(context));
		}
	}

	public static void onPageStart(String page) {
		log("onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		log("onPageEnd " + page);
	}

	public static void onEvent(Context context, String eventId) {
		log("onEvent " + eventId);
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}

	private static void log(String msg) {
		if (debugMode) {
			Log.d(TAG, msg);
		}
	}
}
