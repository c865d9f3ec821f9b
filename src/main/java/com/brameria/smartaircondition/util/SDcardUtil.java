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
	 * Path of the folder dir in the app's own cache, where no other app can write (a downloaded
	 * update waits there for the installer); created when missing.
	 */
	public static String getFileCacheDirectory(String dir) {
		File folder = new File(SoftApplication.softApplication.getCacheDir(), dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}
}
