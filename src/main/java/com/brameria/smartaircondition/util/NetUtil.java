package com.brameria.smartaircondition.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state and phone identity.
 */
public class NetUtil {

	/**
	 * True when a network is connected (or connecting).
	 */
	public static boolean isNetDeviceAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * True when the active network is Wi-Fi and connected.
	 */
	public static boolean isWifiActive(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}

	/**
	 * The device id of the phone, or "" when there is none or it may not be read.
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String imei = tm.getDeviceId();
				return imei == null ? "" : imei;
			}
		} catch (Exception e) {
			// no telephony or no permission
			LogUtil.log("getIMEI: " + e);
		}
		return "";
	}

	/**
	 * The subscriber id of the SIM, or null when there is none or it may not be read.
	 */
	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				return tm.getSubscriberId();
			}
		} catch (Exception e) {
			LogUtil.log("getIMSI: " + e);
		}
		return null;
	}
}
