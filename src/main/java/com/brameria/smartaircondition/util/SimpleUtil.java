package com.brameria.smartaircondition.util;

import com.brameria.smartaircondition.contant.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers for times, ids and device types.
 */
public class SimpleUtil {

	/**
	 * The current time as "yyyy-MM-dd HH:mm:ss", the form of message times.
	 */
	public static String getnowtime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * The current time as "yyyyMMddHHmmss", used to make ids unique.
	 */
	public static String getnowtime2() {
		return DateUtil.getCurrentDateTimeyyyyMMddHHmmss();
	}

	/**
	 * The current time to the millisecond as "yyyyMMddHHmmssSSS", the id of a new timing.
	 */
	public static String getnowtime3() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}

	/**
	 * True for null, "" and the text "null".
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * The IM user name of a device: its id with the device prefix, "123" gives "ckrlvau_123". An
	 * id that has the prefix already is returned as it is.
	 */
	public static String getdevid_xml(String devId) {
		if (devId == null || devId.startsWith(Constants.DEVICE_TITLE)) {
			return devId;
		}
		return Constants.DEVICE_TITLE + devId;
	}

	/**
	 * The big type (KG, KGHW, KGKJ) of a device type name, from map (see Constants.gettypemap):
	 * "空调" gives "KGHW". A name that is already one of the big types is returned as it is; an
	 * unknown name gives "".
	 */
	public static String strissometype(String name, Map<String, String> map) {
		if (name == null || map == null) {
			return "";
		}
		String type = map.get(name.trim());
		if (type != null) {
			return type;
		}
		if (map.containsValue(name.trim())) {
			return name.trim();
		}
		return "";
	}

	/**
	 * Execute time of a scene step: the "HH:mm" time of day as "HHmm", "8:05" gives "0805".
	 *
	 * @throws ParseException when time is not a time of day
	 */
	public static String string2Timestamp4(String time) throws ParseException {
		if (time == null) {
			throw new ParseException("no time", 0);
		}
		SimpleDateFormat in = new SimpleDateFormat("HH:mm", Locale.CHINA);
		in.setLenient(false);
		Date date = in.parse(time.trim());
		return new SimpleDateFormat("HHmm", Locale.CHINA).format(date);
	}

	/**
	 * Execute time of a command: "yyyy-M-d H:mm:ss" as the server's "yyyyMMddHHmmss", "2015-6-14
	 * 18:30:00" gives "20150614183000". Fields out of range roll over ("24:10" is 00:10 the day
	 * after).
	 *
	 * @throws ParseException when time is not such a date
	 */
	public static String string2Timestamp3(String time) throws ParseException {
		if (time == null) {
			throw new ParseException("no time", 0);
		}
		Date date = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.CHINA).parse(time.trim());
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date);
	}
}
