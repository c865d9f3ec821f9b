/* Stand-in for Umeng's analytics settings (com.umeng.analytics.AnalyticsConfig): the setting changes nothing, since nothing is ever sent. */
package com.umeng.analytics;

public class AnalyticsConfig {
	private AnalyticsConfig() {
	}

	public static void enableEncrypt(boolean enable) {
	}
}
