package com.brameria.smartaircondition.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The date formats the app shows, stores and sends. SimpleDateFormat is not thread-safe, so the
 * helpers below lock the shared formats while they use them.
 */
public class DateUtil {

	/** "HH:mm", a time of day such as "08:30" */
	public static final SimpleDateFormat HHmm = new SimpleDateFormat("HH:mm", Locale.CHINA);
	/** "yyyyMMdd", a day such as "20150614" (power history requests) */
	public static final SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	/** "yyyyMMddHHmmss", the time stamps exchanged with the server */
	public static final SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
	/** "yyyyMMdd_HHmmss", used in file names */
	public static final SimpleDateFormat yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
	/** "yyyy-MM-dd HH:mm:ss", the message times shown and stored */
	public static final SimpleDateFormat yyyy_MM_dd_HHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * The current time as "yyyyMMddHHmmss".
	 */
	public static String getCurrentDateTimeyyyyMMddHHmmss() {
		synchronized (yyyyMMddHHmmss) {
			return yyyyMMddHHmmss.format(new Date());
		}
	}

	/**
	 * Milliseconds of a "yyyy-MM-dd HH:mm:ss" message time; 0 when it cannot be read.
	 */
	public static long getMillisecondsFromString(String date) {
		if (StringUtil.isNullOrEmpty(date)) {
			return 0L;
		}
		try {
			synchronized (yyyy_MM_dd_HHmmss) {
				return yyyy_MM_dd_HHmmss.parse(date.trim()).getTime();
			}
		} catch (ParseException e) {
			return 0L;
		}
	}

	/**
	 * Milliseconds of a "yyyyMMddHHmmss" server time, or defaultValue when it cannot be read.
	 */
	public static long getTimeLong(String time, long defaultValue) {
		if (StringUtil.isNullOrEmpty(time)) {
			return defaultValue;
		}
		try {
			synchronized (yyyyMMddHHmmss) {
				return yyyyMMddHHmmss.parse(time.trim()).getTime();
			}
		} catch (ParseException e) {
			return defaultValue;
		}
	}
}
