/*
 * Relative layout that inflates the clock panel layout into itself when it is built and adds no
 * other behaviour.
 */
package com.brameria.smartaircondition.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.galdarix.uhome.ukong.R;

/**
 * 时钟面板视图
 */
public class TiminglistView extends RelativeLayout {
	public TiminglistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		final LayoutInflater mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.model_clock_fragment, this, true);
	}
}
