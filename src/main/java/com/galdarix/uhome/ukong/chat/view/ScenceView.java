/*
 * Inflates the model_scence_fragment layout into this LinearLayout when constructed, so the view
 * holds that layout's children and adds no behaviour of its own.
 */
package com.galdarix.uhome.ukong.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.galdarix.uhome.ukong.R;

public class ScenceView extends LinearLayout {

	public ScenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		// With attachToRoot set to true, the inflated children are added directly under this view.
		mInflater.inflate(R.layout.model_scence_fragment, this, true);
	}
}
