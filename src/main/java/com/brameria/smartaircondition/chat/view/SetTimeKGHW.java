/*
 * Timed on/off setting that, when open is chosen, also lets the user pick mode, temperature, fan
 * speed and direction. Four text views hold these choices as display strings. Tapping one loads
 * the dialog title, items, drawables and target text view into shared fields, then showTimeLate
 * reuses one LateTimeDialog whose confirm listener writes the picked item into the current target.
 * getResult encodes the strings into a command in slot 4 and keeps the raw strings in slots 0 to
 * 3, and initShow reads that layout back. setContext must be called before a picker tap can open
 * the dialog, and destory dismisses and drops the dialog.
 */
package com.brameria.smartaircondition.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.aircmd.AirCmdBuilder;
import com.brameria.smartaircondition.chat.wheeldialog.LateTimeDialog;

import java.lang.ref.WeakReference;

/**
 * 定时开关机设置，开机时可选模式、温度、风速和风向
 */
public class SetTimeKGHW extends BaseSetTime implements OnClickListener {

	private CheckBox cb_kghw_open;
	private CheckBox cb_kghw_close;
	private RelativeLayout rl_cell;
	private TextView tv_model;
	private TextView tv_temp;
	private TextView tv_speed;
	private TextView tv_dir;

	public SetTimeKGHW(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SetTimeKGHW(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		LinearLayout ll_kghw_open = (LinearLayout) findViewById(R.id.ll_kghw_open);
		ll_kghw_open.setOnClickListener(this);
		cb_kghw_open = (CheckBox) findViewById(R.id.cb_kghw_open);

		LinearLayout ll_kghw_close = (LinearLayout) findViewById(R.id.ll_kghw_close);
		ll_kghw_close.setOnClickListener(this);
		cb_kghw_close = (CheckBox) findViewById(R.id.cb_kghw_close);

		rl_cell = (RelativeLayout) findViewById(R.id.rl_cell);

		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_model.setOnClickListener(this);
		tv_temp = (TextView) findViewById(R.id.tv_temp);
		tv_temp.setOnClickListener(this);
		tv_speed = (TextView) findViewById(R.id.tv_speed);
		tv_speed.setOnClickListener(this);
		tv_dir = (TextView) findViewById(R.id.tv_dir);
		tv_dir.setOnClickListener(this);

		// Fills the four pickers with default entries, so getResult has text to encode even if the
		// user never opens a dialog.
		setShow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_kghw_open:
			cb_kghw_open.setChecked(true);
			cb_kghw_close.setChecked(false);
			// The mode, temperature, speed and direction block is visible only while open is
			// chosen.
			rl_cell.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_kghw_close:
			cb_kghw_open.setChecked(false);
			cb_kghw_close.setChecked(true);
			rl_cell.setVisibility(View.GONE);
			break;
		case R.id.tv_model:
			mDialogTitle = getContext().getString(R.string.dialog_title_model);
			// These four fields must be set before showTimeLate. The single confirm listener reads
			// itemText when confirm is pressed, so it writes to whichever view was tapped last.
			itemText = tv_model;
			items = AirCmdBuilder.STR_CMD_MODEL;
			itemDrawables = AirCmdBuilder.DRAWABLE_CMD_MODEL;
			showTimeLate();
			break;

		case R.id.tv_temp:
			mDialogTitle = getContext().getString(R.string.dialog_title_temp);
			itemText = tv_temp;
			items = AirCmdBuilder.STR_CMD_TEMP_C;
			// The temperature list has no icons, so null is passed on to setItems.
			itemDrawables = null;
			showTimeLate();
			break;
		case R.id.tv_speed:
			mDialogTitle = getContext().getString(R.string.dialog_title_speed);
			itemText = tv_speed;
			items = AirCmdBuilder.STR_CMD_WIND;
			itemDrawables = AirCmdBuilder.DRAWABLE_CMD_WIND;
			showTimeLate();
			break;
		case R.id.tv_dir:
			mDialogTitle = getContext().getString(R.string.dialog_title_dir);
			itemText = tv_dir;
			items = AirCmdBuilder.STR_CMD_WIND_OREN;
			itemDrawables = AirCmdBuilder.DRAWABLE_CMD_WIND_OREN;
			showTimeLate();
			break;
		default:
			break;
		}
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		// The context is held weakly. Once it is collected, showTimeLate returns without showing
		// anything.
		contextWrap = new WeakReference<Context>(context);
	}

	public void destory() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		contextWrap = null;
	}

	private void setShow() {
		tv_model.setText(AirCmdBuilder.STR_CMD_MODEL[0]);
		// The default temperature is entry 8 of STR_CMD_TEMP_C, not the first entry as for the
		// other pickers.
		tv_temp.setText(AirCmdBuilder.STR_CMD_TEMP_C[8]);
		tv_speed.setText(AirCmdBuilder.STR_CMD_WIND[0]);
		tv_dir.setText(AirCmdBuilder.STR_CMD_WIND_OREN[0]);
	}

	private String mDialogTitle;
	private String[] items;
	private int[] itemDrawables;
	private TextView itemText;

	private WeakReference<Context> contextWrap;
	private LateTimeDialog mDialog;

	private void showTimeLate() {
		Context context = contextWrap.get();
		if (context == null) {
			return;
		}

		// The dialog and its listener are created only on the first tap. Later taps only swap its
		// items, title and preselection.
		if (mDialog == null) {
			mDialog = new LateTimeDialog(context, items, "");
			mDialog.setOnConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CharSequence currentItemStr = mDialog.getCurrentItem();
					itemText.setText(currentItemStr);
					mDialog.dismiss();
				}
			});
		}

		mDialog.setItems(items, itemDrawables);
		mDialog.setTitle(mDialogTitle);
		// Preselects the entry that matches the tapped view's current trimmed text.
		mDialog.setCurrentShow(itemText.getText().toString().trim());
		mDialog.show();

	}

	@Override
	public String[] getResult() {
		String[] array = new String[5];
		String kg = "";
		if (cb_kghw_close.isChecked()) {
			kg = AirCmdBuilder.CMD_OPEN_OR_CLOSE[0];
			// When close is chosen, slots 0 to 3 are blanked and slot 4 is the close prefix
			// followed by the literal "FFFFF".
			array[2] = array[1] = array[0] = array[3] = "";
			array[4] = kg + "FFFFF";
		} else {
			kg = AirCmdBuilder.CMD_OPEN_OR_CLOSE[1];
			array[0] = tv_model.getText().toString();
			array[1] = tv_temp.getText().toString();
			array[2] = tv_speed.getText().toString();
			array[3] = tv_dir.getText().toString();
			// Slot 4 is the open prefix followed by the codes from getCmdCode for groups 2 to 5.
			// Temperature passes only the first two characters of its text: a five-character entry
			// contributes just characters 0 and 1. substring(0, 2) requires the temperature text
			// to have at least two characters.
			array[4] = kg + AirCmdBuilder.getCmdCode(2, array[0]) + AirCmdBuilder.getCmdCode(3, array[1].substring(0, 2)) + AirCmdBuilder.getCmdCode(4, array[2]) + AirCmdBuilder.getCmdCode(5, array[3]);
		}

		return array;
	}

	@Override
	public void initShow(String[] cmds) {
		if (cmds != null) {
			// cmds needs five entries with a non-null slot 4. After a close result these texts are
			// empty strings, and setShow below replaces them.
			tv_model.setText(cmds[0]);
			tv_temp.setText(cmds[1]);
			tv_speed.setText(cmds[2]);
			tv_dir.setText(cmds[3]);

			String state = cmds[4];
			// startsWith is used because an open or close command carries more codes after its
			// prefix.
			if (state.startsWith(AirCmdBuilder.CMD_OPEN_OR_CLOSE[0])) {
				cb_kghw_close.setChecked(true);
				cb_kghw_open.setChecked(false);
				rl_cell.setVisibility(View.GONE);
				setShow();
			} else {
				cb_kghw_close.setChecked(false);
				cb_kghw_open.setChecked(true);
				rl_cell.setVisibility(View.VISIBLE);
			}
		}
	}

}
