/*
 * Timed on/off setting that offers exactly two choices. Tapping either row checks its box and
 * clears the other. getResult turns the choice into a five-slot array with only slot 4 filled, and
 * initShow restores the boxes from such an array.
 */
package com.brameria.smartaircondition.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.aircmd.AirCmdBuilder;

/**
 * 定时开关机设置
 */
public class SetTimeKG extends BaseSetTime implements OnClickListener {

	private LinearLayout ll_kg_open;
	private CheckBox cb_kg_open;
	private LinearLayout ll_kg_close;
	private CheckBox cb_kg_close;

	public SetTimeKG(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SetTimeKG(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		ll_kg_open = (LinearLayout) findViewById(R.id.ll_kg_open);
		cb_kg_open = (CheckBox) findViewById(R.id.cb_kg_open);
		ll_kg_open.setOnClickListener(this);

		ll_kg_close = (LinearLayout) findViewById(R.id.ll_kg_close);
		cb_kg_close = (CheckBox) findViewById(R.id.cb_kg_close);
		ll_kg_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch sets both boxes, so at most one is checked at a time.
		switch (v.getId()) {
		case R.id.ll_kg_open:
			cb_kg_open.setChecked(true);
			cb_kg_close.setChecked(false);
			break;
		case R.id.ll_kg_close:
			cb_kg_open.setChecked(false);
			cb_kg_close.setChecked(true);

			break;
		default:
			break;
		}
	}

	@Override
	public String[] getResult() {
		// The result always has five entries. Slots 0 to 3 stay empty strings, because this view
		// only sets the on/off state.
		String[] array = { "", "", "", "", "" };

		// If neither box is checked, as right after inflation, the else branch writes
		// CMD_OPEN_OR_CLOSE_KG[1].
		if (cb_kg_close.isChecked()) {
			array[4] = AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[0];
		} else {
			array[4] = AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1];
		}

		return array;
	}

	@Override
	public void initShow(String[] cmds) {
		// cmds needs at least five entries. Any slot-4 value other than CMD_OPEN_OR_CLOSE_KG[0],
		// even an empty string, ticks the open box.
		if (cmds != null && cmds[4] != null) {
			String state = cmds[4];
			if(AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[0].equals(state)){
				cb_kg_close.setChecked(true);
				cb_kg_open.setChecked(false);
			}else{
				cb_kg_close.setChecked(false);
				cb_kg_open.setChecked(true);
			}
		}

	}

}
