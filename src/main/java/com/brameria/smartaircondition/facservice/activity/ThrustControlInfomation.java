/*
 * Screen for entering control details: tapping the brand field opens a three-brand single-choice
 * dialog, and tapping the time field opens a date picker set to today. Both write their result
 * straight into the tapped text view. The base activity's hooks inflate the layout, look up the
 * views in initView, and then wire listeners and the save label in dealLogicAfterInitView, which
 * needs the views that initView found. Clicks reach onClickEvent, which hides the soft keyboard
 * and then dispatches by view ID.
 */
package com.brameria.smartaircondition.facservice.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.Calendar;

public class ThrustControlInfomation extends BaseActivity {

	private TextView tv_common;
	private TextView tv_air;
	private TextView tv_time;

	/**
	 * Index of the brand last chosen in the dialog; it is kept across dialog openings.
	 */
	private int sele = 0;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_thrust_control);
	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		tv_common=(TextView) findViewById(R.id.tv_common_comp);
		tv_air=(TextView) findViewById(R.id.tv_air_brand);
		tv_time=(TextView) findViewById(R.id.tv_time);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("插控信息");
		// The header's right-hand view is shown and labelled as the save action.
		tv_common.setVisibility(View.VISIBLE);
		tv_common.setText("保存");
		tv_common.setOnClickListener(this);
		tv_air.setOnClickListener(this);
		tv_time.setOnClickListener(this);
	}

	@Override
	public void onClickEvent(View view) {
		CommonUtil.hideSoftKey(this);
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.tv_time:
			showDatePicker(tv_time);
			break;
		case R.id.tv_air_brand:
			showSelectDialog("空调品牌");
			break;
		default:
			break;
		}
	}

	private void showSelectDialog(String title) {
		final String[] items = {"海信","格力","海尔"};
		// A snapshot is taken at opening so Cancel returns to this state even after several taps:
		// with sele at 0, tapping index 2, then 1, then cancelling restores index 0 and the old
		// text.
		final CharSequence prevText = tv_air.getText();
		final int prevSele = sele;
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A tap on an item already writes the brand, so Cancel has to restore the
						// earlier text and index to undo it.
						tv_air.setText(prevText);
						sele = prevSele;
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// sele already holds the last tapped index, so this rewrites that brand;
						// with no tap it writes the preselected one.
						tv_air.setText(items[sele]);
					}
				})
				.setSingleChoiceItems(items,sele, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_air.setText(items[which]);  
						sele=which;
					}
				})
				.create();
		dialog.show();
		
		
	}

	private void showDatePicker(final TextView tv) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which is the form DatePickerDialog takes.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so index 2 shows as 3; each part goes through
						// StringUtil.addZreoIfLessThanTen before hyphens join them.
						tv.setText(new StringBuilder().append(
								StringUtil.addZreoIfLessThanTen(year)).append("-")
								.append(StringUtil.addZreoIfLessThanTen(monthOfYear + 1))
								.append("-").append(StringUtil.addZreoIfLessThanTen(dayOfMonth)).toString());
					}
				}, year, month, day);
		datePickerDialog.show();
	}
}
