package com.brameria.smartaircondition.util;

import android.util.Log;

/**
 * Debug output tagged with the calling class.
 */
public class DebugUtils {

	public static void print(Class<?> cls, String msg) {
		Log.d(cls.getSimpleName(), msg == null ? "null" : msg);
	}
}
