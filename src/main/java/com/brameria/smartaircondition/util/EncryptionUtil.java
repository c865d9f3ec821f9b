package com.brameria.smartaircondition.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the Wi-Fi passwords kept in the local database (AES with a key of the
 * app, Base64 text).
 */
public class EncryptionUtil {

	private static final String KEY_SEED = "wifi-password-store";

	public static String encode(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key());
		byte[] out = cipher.doFinal(plain.getBytes("UTF-8"));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decode(String encoded) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key());
		byte[] out = cipher.doFinal(Base64.decode(encoded, Base64.NO_WRAP));
		return new String(out, "UTF-8");
	}

	private static SecretKeySpec key() throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(KEY_SEED.getBytes("UTF-8"));
		return new SecretKeySpec(digest, "AES");
	}
}
