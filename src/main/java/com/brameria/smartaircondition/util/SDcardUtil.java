package com.brameria.smartaircondition.util;

import android.os.Environment;

import com.brameria.smartaircondition.application.SoftApplication;

import java.io.File;

/**
 * Folders on the external storage.
 */
public class SDcardUtil {

	/**
	 * True when the external storage is mounted and writable.
	 */
	public static boolean isHasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Path of dir under the external storage root, e.g. "app/amr" gives "/sdcard/app/amr". The
	 * folder is not created here.
	 */
	public static String getSDPath(String dir) {
		File root = Environment.getExternalStorageDirectory();
		return new File(root, dir).getAbsolutePath();
	}

	/**
	 * Path of the folder dir in the app's cache on the external storage (the internal cache when
	 * there is none); created when missing.
	 */
	public static String getFileCacheDirectory(String dir) {
		SoftApplication app = SoftApplication.softApplication;
		File base = app.getExternalCacheDir();
		if (base == null) {
			base = app.getCacheDir();
		}
		File folder = new File(base, dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}
}
