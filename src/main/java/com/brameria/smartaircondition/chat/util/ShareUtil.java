package com.brameria.smartaircondition.chat.util;

import java.util.UUID;

/**
 * Helpers for sharing a device.
 */
public class ShareUtil {

	private static final char[] CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
			.toCharArray();

	/**
	 * A random 8-character code of letters and digits (from a random UUID, 16 bits a character).
	 */
	public static String generateShortUuid() {
		String uuid = UUID.randomUUID().toString().replace("-", "");
		StringBuilder sb = new StringBuilder(8);
		for (int i = 0; i < 8; i++) {
			int value = Integer.parseInt(uuid.substring(i * 4, i * 4 + 4), 16);
			sb.append(CHARS[value % CHARS.length]);
		}
		return sb.toString();
	}
}
