package com.brameria.smartaircondition.framework.cacheimage2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.brameria.smartaircondition.util.DoOpenfireUtil;
import com.brameria.smartaircondition.util.NetUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Loads a user's head image: from the memory cache, else the file cache, else the avatar of
 * the user's vCard on the IM server (then kept in both caches). Loads run on MAX_THREADS
 * threads and answer on the main thread.
 */
public class BitmapLoader2 {

	private static BitmapLoader2 instance;

	private final Context context;
	private final ExecutorService executor = Executors.newFixedThreadPool(Constants2.MAX_THREADS);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface OnBitmapLoadListener {
		/** bitmap is null when the user has no head image or it could not be loaded */
		void onBitmapLoad(String user, Bitmap bitmap);
	}

	private BitmapLoader2(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized BitmapLoader2 getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapLoader2(context);
		}
		return instance;
	}

	private static String getKey(String user) {
		return "head_" + user;
	}

	/** 内存缓存中的头像，没有时为null */
	public Bitmap getMemoryBitmap(String user) {
		return BitmapMemoryCache2.getBitmap(getKey(user));
	}

	public void loadBitmap(final XMPPConnection connection, final String user,
			final OnBitmapLoadListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(connection, user);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onBitmapLoad(user, bitmap);
					}
				});
			}
		});
	}

	private Bitmap load(XMPPConnection connection, String user) {
		String key = getKey(user);
		Bitmap bitmap = BitmapMemoryCache2.getBitmap(key);
		if (bitmap != null) {
			return bitmap;
		}
		bitmap = BitmapFileCache2.getBitmap(key);
		if (bitmap == null && connection != null && connection.isConnected()
				&& NetUtil.isNetDeviceAvailable(context)) {
			bitmap = DoOpenfireUtil.getUserBitmap(connection, user);
			if (bitmap != null) {
				BitmapFileCache2.putBitmap(key, bitmap);
			}
		}
		BitmapMemoryCache2.putBitmap(key, bitmap);
		return bitmap;
	}

	/**
	 * 删除用户头像的缓存（更换头像后调用）
	 */
	public void deleteImageCache(String user) {
		String key = getKey(user);
		BitmapMemoryCache2.removeBitmap(key);
		BitmapFileCache2.removeBitmap(key);
	}
}
