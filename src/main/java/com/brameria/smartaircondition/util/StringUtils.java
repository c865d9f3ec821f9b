package com.brameria.smartaircondition.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lowercase hexadecimal text.
 */
public class StringUtils {

	/**
	 * Digest of the UTF-8 bytes of data with the named algorithm ("MD5", "SHA-1", ...), in
	 * lowercase hex; null when data is null or the algorithm is unknown.
	 */
	public static String hash(String data, String algorithm) {
		if (data == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			return toHex(digest.digest(data.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			int v = b & 0xff;
			if (v < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}
}
