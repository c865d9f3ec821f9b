package com.brameria.smartaircondition.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Reading pictures from files and from the gallery.
 */
public class ImageUtil {

	/** longest side, in pixels, of a picture read for upload */
	private static final int MAX_SIDE = 800;

	/**
	 * File path behind a gallery or camera uri: the path of a file:// uri, or the DATA column
	 * the content resolver gives for a content:// uri; null when it has none.
	 */
	public static String getUriString(Uri uri, ContentResolver cr) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * The picture at path, at full size; null when it cannot be decoded.
	 */
	public static Bitmap getBitmapByPath(String path) {
		if (StringUtil.isNullOrEmpty(path)) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * The picture at path, read at a reduced sample size so that its longest side is at most
	 * 800 pixels; null when it cannot be decoded.
	 */
	public static Bitmap parseBitmap(String path) {
		return decodeSampled(path, MAX_SIDE);
	}

	/**
	 * A copy of bitmap scaled so that its longest side is size pixels (kept when already smaller).
	 * When bitmap is null the picture is read from path instead.
	 */
	public static Bitmap parseBitmap(Bitmap bitmap, String path, int size) {
		if (bitmap == null) {
			bitmap = decodeSampled(path, size);
			if (bitmap == null) {
				return null;
			}
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longest = Math.max(width, height);
		if (longest <= size || longest == 0) {
			return bitmap;
		}
		float scale = (float) size / longest;
		int w = Math.max(1, Math.round(width * scale));
		int h = Math.max(1, Math.round(height * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	private static Bitmap decodeSampled(String path, int maxSide) {
		if (StringUtil.isNullOrEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longest = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (longest > maxSide * sample) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
