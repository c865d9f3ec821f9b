package com.brameria.smartaircondition.widget;

import android.content.Context;

/**
 * A CustomDialog for a notice: the layout explains something and the user taps to close it.
 */
public class NoticeDialog extends CustomDialog {

	/**
	 * @param cancelable whether back and a touch outside close the notice
	 */
	public NoticeDialog(Context context, int width, int height, int layout, int style, boolean cancelable) {
		super(context, width, height, layout, style, cancelable);
	}
}
