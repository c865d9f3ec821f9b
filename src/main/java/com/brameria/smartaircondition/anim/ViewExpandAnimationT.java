package com.brameria.smartaircondition.anim;

import android.view.View;

/**
 * The open/close slide of ViewExpandAnimation for a panel inside a RelativeLayout whose caller
 * sets the collapsed margin itself before starting it (the scene list's recycle panel).
 */
public class ViewExpandAnimationT extends ViewExpandAnimation {

	public ViewExpandAnimationT(View view, int duration) {
		super(view, duration);
	}
}
