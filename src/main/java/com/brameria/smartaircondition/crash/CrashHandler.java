/*
 * A single shared instance does the work: init stores the application context, installs this
 * object as the default handler and keeps the handler it replaces. When a thread dies,
 * uncaughtException builds the report in memory, logs it, writes it to a file when a storage
 * folder exists, and then passes the exception to the kept handler.
 */
package com.brameria.smartaircondition.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.brameria.smartaircondition.action.ActionFileUtil;
import com.brameria.smartaircondition.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches exceptions no thread handled, writes a report (time, app and device versions, stack
 * trace) to files/crash/crash-<time>.log, then hands the exception on to the handler that was
 * installed before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	/**
	 * Synchronized so two threads that ask at the same moment still get the same instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// The application context is kept rather than the caller's, so this long-lived singleton
		// does not hold on to an activity.
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复调用时不把自己当作原来的处理器
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while saving the report is caught here, so the earlier handler is still
		// reached.
		try {
			saveCrashInfo(thread, ex);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// With no handler installed before init, nothing happens after the report.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
		// Locale.US keeps the digits ASCII, since the time also goes into the file name: 8 date
		// digits, a dash, then 6 time digits.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println("time=" + time);
		printWriter.println("thread=" + thread.getName());
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			printWriter.println("versionName=" + info.versionName);
			printWriter.println("versionCode=" + info.versionCode);
		} catch (Exception e) {
			printWriter.println("version=unknown");
		}
		printWriter.println("model=" + Build.MODEL);
		printWriter.println("sdk=" + Build.VERSION.SDK_INT);
		ex.printStackTrace(printWriter);
		// Closing flushes the PrintWriter into the StringWriter before toString reads it.
		printWriter.close();
		String report = writer.toString();
		LogUtil.e(report);

		File dir = ActionFileUtil.getStorageDir();
		// Without a storage folder the report only reaches the log.
		if (dir == null) {
			return;
		}
		FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
		try {
			out.write(report.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
