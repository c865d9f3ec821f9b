/*
 * getFile maps a key to a file in the folder that getCacheDir picks on each call. getBitmap
 * decodes that file and refreshes its modified time. putBitmap's trimming reads that time as the
 * last use, so files that are read often survive.
 */
package com.brameria.smartaircondition.framework.cacheimage2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.util.CrcUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Second-level image cache: one PNG file per key (named by the key's MD5) in
 * IMAGE_CACHE_DIR on external storage (in the app's cache folder when none is mounted). When
 * the folder grows past LEVEL_TWO_CACHE_CAPACITY megabytes, the files used longest ago are
 * deleted.
 */
public class BitmapFileCache2 {

	/**
	 * The megabyte capacity is turned into bytes with long arithmetic; a capacity of 10 gives
	 * 10,485,760.
	 */
	private static final long CAPACITY_BYTES = Constants2.LEVEL_TWO_CACHE_CAPACITY * 1024L * 1024L;

	private static File getCacheDir() {
		File root;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = Environment.getExternalStorageDirectory();
		} else if (SoftApplication.softApplication != null) {
			// 没有外部存储时放在应用自己的缓存目录
			root = SoftApplication.softApplication.getCacheDir();
		} else {
			// With no application object there is no folder, and callers then act as if nothing is
			// cached.
			return null;
		}
		File dir = new File(root, Constants2.IMAGE_CACHE_DIR);
		// A folder that cannot be created also yields null, so reads miss and writes do nothing.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	private static File getFile(String key) {
		File dir = getCacheDir();
		// Hashing the key makes any string, a URL with slashes included, a flat file name.
		return dir == null ? null : new File(dir, CrcUtil.MD5(key) + Constants2.WHOLESALE_CONV);
	}

	public static Bitmap getBitmap(String key) {
		File file = getFile(key);
		if (file == null || !file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			// A file that no longer decodes is deleted, so the next read misses and the image is
			// fetched again.
			file.delete();
		} else {
			file.setLastModified(System.currentTimeMillis());
		}
		return bitmap;
	}

	public static void putBitmap(String key, Bitmap bitmap) {
		File file = getFile(key);
		if (file == null || bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			if (Constants2.DEBUG) {
				Log.w(Constants2.TAG, "save " + key + " failed", e);
			}
			// A failed write deletes the partial file, so a later read does not decode half an
			// image.
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		// Trimming follows every write, even a failed one.
		trimToCapacity(file.getParentFile());
	}

	public static void removeBitmap(String key) {
		File file = getFile(key);
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	public static void clearFileCache() {
		File dir = getCacheDir();
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * Synchronized, so two loader threads do not trim at once and count or delete the same files
	 * twice.
	 */
	private static synchronized void trimToCapacity(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		if (total <= CAPACITY_BYTES) {
			return;
		}
		// Sorted oldest first by last use.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return Long.compare(lhs.lastModified(), rhs.lastModified());
			}
		});
		// This loop deletes from the oldest until the total is at or under capacity. For example,
		// with a 10 MB capacity, 12 MB stored and two oldest files of 1.5 MB each, the first
		// deletion leaves 10.5 MB. The second leaves 9 MB and the loop stops.
		for (File file : files) {
			if (total <= CAPACITY_BYTES) {
				break;
			}
			total -= file.length();
			file.delete();
		}
	}
}
