/*
 * View with two mutually exclusive checkboxes for a timed on/off choice. The choice is not turned
 * into a result, because getResult returns null, and initShow ignores what it is given.
 */
package com.brameria.smartaircondition.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.galdarix.uhome.ukong.R;

public class SetTimeKGKJ extends BaseSetTime implements OnClickListener {

	private CheckBox cb_kgkj_open;
	private CheckBox cb_kgkj_close;

	public SetTimeKGKJ(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SetTimeKGKJ(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		LinearLayout ll_kgkj_open = (LinearLayout) findViewById(R.id.ll_kgkj_open);
		ll_kgkj_open.setOnClickListener(this);
		cb_kgkj_open = (CheckBox) findViewById(R.id.cb_kgkj_open);

		LinearLayout ll_kgkj_close = (LinearLayout) findViewById(R.id.ll_kgkj_close);
		ll_kgkj_close.setOnClickListener(this);
		cb_kgkj_close = (CheckBox) findViewById(R.id.cb_kgkj_close);

	}

	@Override
	public void onClick(View v) {
		// Tapping either row checks its own box and clears the other.
		switch (v.getId()) {
		case R.id.ll_kgkj_open:
			cb_kgkj_open.setChecked(true);
			cb_kgkj_close.setChecked(false);
			break;
		case R.id.ll_kgkj_close:
			cb_kgkj_open.setChecked(false);
			cb_kgkj_close.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public String[] getResult() {
		// Callers get null here, not the five-slot array the sibling views return.
		return null;
	}

	/**
	 * Intentionally leaves both checkboxes as they are.
	 */
	@Override
	public void initShow(String[] cmds) {
		
	}

}
