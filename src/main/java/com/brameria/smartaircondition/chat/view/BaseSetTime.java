/*
 * Abstract RelativeLayout base for time-setting panels: each subclass reports its selection as a
 * String array through getResult and restores it from one through initShow.
 */
package com.brameria.smartaircondition.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseSetTime extends RelativeLayout {

	public BaseSetTime(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract String[] getResult();

	public abstract void initShow(String[] str);

	public void setContext(Context context) {    }

	public BaseSetTime(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
