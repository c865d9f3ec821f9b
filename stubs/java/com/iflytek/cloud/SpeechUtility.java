/* Stand-in for iFlytek's speech set-up (com.iflytek.cloud.SpeechUtility): records that the app set speech up, and with which parameters; there is no speech service behind it. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;

	/** The app's "key=value" pairs, as given. */
	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility(params);
		return utility;
	}

	/** The utility made by createUtility, or null before it. */
	static synchronized SpeechUtility getUtility() {
		return utility;
	}

	@Override
	public String toString() {
		return "SpeechUtility(" + params + ")";
	}
}
