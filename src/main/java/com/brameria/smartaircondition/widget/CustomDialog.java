package com.brameria.smartaircondition.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog showing one layout with the given theme. The window is centred; width and height follow
 * the constructor, WRAP_CONTENT where none is given.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layout, int style) {
		this(context, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, layout,
				style, true);
	}

	public CustomDialog(Context context, int layout, int width, int style) {
		this(context, width, WindowManager.LayoutParams.WRAP_CONTENT, layout, style, true);
	}

	/**
	 * @param cancelable whether back and a touch outside close the dialog
	 */
	public CustomDialog(Context context, int width, int height, int layout, int style, boolean cancelable) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		params.height = height;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
	}
}
