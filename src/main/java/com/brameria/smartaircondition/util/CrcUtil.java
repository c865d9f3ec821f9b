package com.brameria.smartaircondition.util;

/**
 * Checksums of the request authentication: MD5 of passwords and bodies, and the crc of the
 * authentication header.
 */
public class CrcUtil {

	/**
	 * 32-character lowercase MD5 of the UTF-8 text; "" for null.
	 */
	public static String MD5(String text) {
		if (text == null) {
			return "";
		}
		String md5 = StringUtils.hash(text, "MD5");
		return md5 == null ? "" : md5;
	}

	/**
	 * crc of an authenticated request: the MD5 of the time stamp, imei, uid, secret and request
	 * body joined in that order (a null part counts as "").
	 */
	public static String getCrc(String timeStamp, String imei, String uid, String secret, String body) {
		StringBuilder sb = new StringBuilder();
		sb.append(timeStamp == null ? "" : timeStamp);
		sb.append(imei == null ? "" : imei);
		sb.append(uid == null ? "" : uid);
		sb.append(secret == null ? "" : secret);
		sb.append(body == null ? "" : body);
		return MD5(sb.toString());
	}
}
