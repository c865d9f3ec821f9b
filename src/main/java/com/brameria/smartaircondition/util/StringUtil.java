package com.brameria.smartaircondition.util;

/**
 * Small string checks used all over the app.
 */
public class StringUtil {

	/**
	 * True for null, "" and text made only of blanks.
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * True when the text holds something other than blanks.
	 */
	public static boolean isNotNull(String str) {
		return !isNullOrEmpty(str);
	}

	/**
	 * Two-digit form of a time or date part: 5 gives "05", 12 gives "12".
	 */
	public static String addZreoIfLessThanTen(int value) {
		if (value >= 0 && value < 10) {
			return "0" + value;
		}
		return String.valueOf(value);
	}
}
