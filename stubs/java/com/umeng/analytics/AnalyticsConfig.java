/* Stand-in for Umeng's analytics settings (com.umeng.analytics.AnalyticsConfig): the setting is kept but changes nothing, since nothing is ever sent. */
package com.umeng.analytics;

public class AnalyticsConfig {
	private static boolean encrypt = false;

	private AnalyticsConfig() {
	}

	public static void enableEncrypt(boolean enable) {
		encrypt = enable;
	}
}
