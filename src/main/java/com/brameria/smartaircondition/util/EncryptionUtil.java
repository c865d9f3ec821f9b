package com.brameria.smartaircondition.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.brameria.smartaircondition.application.SoftApplication;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the Wi-Fi passwords kept in the local database: AES-CBC with a random IV
 * under a random key made for this install and kept in the app's private preferences, written as
 * INSTALL_KEY_MARK and the Base64 text of IV and ciphertext. Text without that mark was stored
 * before, with AES under the app's fixed key, and is still read.
 */
public class EncryptionUtil {

	private static final String KEY_SEED = "wifi-password-store";
	private static final String INSTALL_KEY_MARK = "1:";
	private static final String INSTALL_KEY_PREFS = "wifi_password_key";

	public static String encode(String plain) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, installKey(), new IvParameterSpec(iv));
		byte[] sealed = cipher.doFinal(plain.getBytes("UTF-8"));
		byte[] out = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return INSTALL_KEY_MARK + Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decode(String encoded) throws Exception {
		if (encoded.startsWith(INSTALL_KEY_MARK)) {
			byte[] in = Base64.decode(encoded.substring(INSTALL_KEY_MARK.length()), Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, installKey(), new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key());
		byte[] out = cipher.doFinal(Base64.decode(encoded, Base64.NO_WRAP));
		return new String(out, "UTF-8");
	}

	private static SecretKeySpec key() throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(KEY_SEED.getBytes("UTF-8"));
		return new SecretKeySpec(digest, "AES");
	}

	/** This install's key, made at the first use */
	private static synchronized SecretKeySpec installKey() {
		SharedPreferences prefs = SoftApplication.softApplication.getSharedPreferences(INSTALL_KEY_PREFS, Context.MODE_PRIVATE);
		String stored = prefs.getString("key", null);
		if (stored == null) {
			byte[] key = new byte[16];
			new SecureRandom().nextBytes(key);
			stored = Base64.encodeToString(key, Base64.NO_WRAP);
			prefs.edit().putString("key", stored).commit();
		}
		return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
	}
}
