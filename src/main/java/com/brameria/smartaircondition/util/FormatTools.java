package com.brameria.smartaircondition.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.brameria.smartaircondition.application.SoftApplication;

/**
 * Conversions between picture types.
 */
public class FormatTools {

	private static FormatTools tools;

	public static synchronized FormatTools getInstance() {
		if (tools == null) {
			tools = new FormatTools();
		}
		return tools;
	}

	/**
	 * The bitmap as a drawable at the screen's density; null for null.
	 */
	public Drawable bitmap2Drawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(SoftApplication.softApplication.getResources(), bitmap);
	}
}
