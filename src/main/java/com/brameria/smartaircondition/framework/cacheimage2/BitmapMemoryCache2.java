package com.brameria.smartaircondition.framework.cacheimage2;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * First-level image cache: the most recently used bitmaps, up to an eighth of the memory the VM
 * may use, by key.
 */
public class BitmapMemoryCache2 {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public static Bitmap getBitmap(String key) {
		return key == null ? null : cache.get(key);
	}

	public static void putBitmap(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	public static void removeBitmap(String key) {
		if (key != null) {
			cache.remove(key);
		}
	}

	public static void clearCache() {
		cache.evictAll();
	}
}
