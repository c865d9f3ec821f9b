package com.brameria.smartaircondition.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Versions of the app and of the system.
 */
public class AppInfoUtil {

	/**
	 * versionCode of the installed app; 0 when it cannot be read.
	 */
	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * versionName of the installed app; "" when it cannot be read.
	 */
	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return (info == null || info.versionName == null) ? "" : info.versionName;
	}

	/**
	 * Android release of the phone, such as "9".
	 */
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
