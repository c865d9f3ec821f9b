/*
 * Routes log text to Logcat and, depending on two flags read from SharedPrefHelper on every call,
 * to a small in-memory queue and to log.txt in the cache's "log" directory. Every convenience
 * method ends in log(tag, priority, msg, tr), which maps the priority to the matching
 * android.util.Log call. The static fileWriter is opened lazily by writeToLocal and released by
 * closeWrite. Both methods are synchronized, and after a close the next write reopens the file in
 * append mode.
 */
package com.brameria.smartaircondition.util;

import android.util.Log;

import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class LogUtil {

	private static final String DEFAULT_TAG = "callback";
	private static final boolean isLog = true;

	/**
	 * Priorities outside VERBOSE through ERROR, such as ASSERT, reach the default branch and log
	 * nothing.
	 */
	public static void log(String tag, final int priority, final String msg, final Throwable tr) {
		if (!isLog) {
			return;
		}
		switch (priority) {
		case Log.VERBOSE:
			if (tr == null) {
				Log.v(tag, msg);
			} else {
				Log.v(tag, msg, tr);
			}
			break;
		case Log.DEBUG:
			if (tr == null) {
				Log.d(tag, msg);
			} else {
				Log.d(tag, msg, tr);
			}
			break;
		case Log.INFO:
			if (tr == null) {
				Log.i(tag, msg);
			} else {
				Log.i(tag, msg, tr);
			}
			break;
		case Log.WARN:
			if (tr == null) {
				Log.w(tag, msg);
			} else {
				Log.w(tag, msg, tr);
			}
			break;
		case Log.ERROR:
			if (tr == null) {
				Log.e(tag, msg, tr);
			} else {
				Log.e(tag, msg, tr);
			}
			break;
		default:
			break;
		}
	}

	public static void log(String tag, final int priority, final String msg) {
		log(tag, priority, msg, null);
	}

	public static void log(final String msg) {
		// The flags are read for each message, so changing the preference takes effect from the
		// next call.
		if (SharedPrefHelper.getInstance().isNeedLogShow()) {
			putMsg(msg);
		}
		if (SharedPrefHelper.getInstance().isNeedSLogShow()) {
			// The file write runs on another thread, so log() can return before the line is on
			// disk.
			ExecutorService executorService = Executors.newCachedThreadPool();
			executorService.execute(new Runnable() {

				@Override
				public void run() {
					writeToLocal(msg + "\r\n");
				}
			});
		} else {
			// Turning file logging off releases the writer on the next log() call; the file itself
			// is kept.
			closeWrite();
		}
		log(DEFAULT_TAG, Log.INFO, msg);
	}

	/**
	 * Like log(msg), with the simple name of cls in front.
	 */
	public static void log(Class<?> cls, final String msg) {
		log("[" + cls.getSimpleName() + "] " + msg);
	}

	public static void d(final String msg) {
		log(DEFAULT_TAG, Log.DEBUG, msg);
	}

	public static void wran(final String msg) {
		log(DEFAULT_TAG, Log.WARN, msg);
	}

	public static void e(final String msg) {
		// Error messages are queued but never written to the file, and with queue logging off this
		// call also closes the file writer.
		if (SharedPrefHelper.getInstance().isNeedLogShow()) {
			putMsg(msg);
		} else {
			closeWrite();
		}
		log(DEFAULT_TAG, Log.ERROR, msg);
	}

	private static void putMsg(final String msg) {
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// The queue holds 5 entries; when it is full the message is dropped instead of
					// blocking this worker.
					logQueue.offer(msg, 0, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		executorService.shutdown();
	}

	public static synchronized void writeToLocal(String content) {

		if (StringUtil.isNullOrEmpty(content)) {
			return;
		}
		try {
			// After closeWrite has nulled fileWriter, this branch reopens the same file in append
			// mode, so earlier contents stay.
			if (fileWriter == null) {
				if (file == null) {
					file = new File(SDcardUtil.getFileCacheDirectory("log"), "log.txt");
				}
				fileWriter = new FileWriter(file, true);
			}
			fileWriter.write(content);
			// Flushing after each write keeps the file current, at the cost of one disk write per
			// message.
			fileWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void closeWrite() {
		if (fileWriter != null) {
			try {
				fileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fileWriter = null;
		}
	}

	public static FileWriter fileWriter;
	/**
	 * Consumers take entries from here; while five are pending, putMsg discards new messages.
	 */
	public static final BlockingQueue<String> logQueue = new ArrayBlockingQueue<String>(5);
	private static File file;

}
