package com.brameria.smartaircondition.action;

import com.brameria.smartaircondition.application.SoftApplication;

import java.io.File;

/**
 * The folder of the app's log files: CrashHandler writes its reports there, and the core service's
 * uploadLog sends them to the server.
 */
public class ActionFileUtil {

	private static final String LOG_DIR = "crash";

	/** The log folder (files/crash), made if it is not there yet; null if it cannot be made. */
	public static File getStorageDir() {
		File dir = new File(SoftApplication.softApplication.getFilesDir(), LOG_DIR);
		return dir.isDirectory() || dir.mkdirs() ? dir : null;
	}
}
