/*
 * Device-type selection screen: four radio buttons, of which at most one stays checked, plus a
 * title bar with back and confirm actions. Title-bar clicks are registered with this activity as
 * the listener, so they arrive in onClickEvent. Back simply closes the screen, while confirm opens
 * BluetoothActivity and then closes this screen. One-at-a-time checking comes from RbtClick rather
 * than from a radio group: whenever a button becomes checked, the other three are unchecked.
 */
package com.brameria.smartaircondition.wifi.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.bluetooth.BluetoothActivity;
import com.brameria.smartaircondition.framework.activity.BaseActivity;

public class SelectDeviceTypeActivity extends BaseActivity {
	/**
	 * The four device-type options, assigned in initView and read by every RbtClick listener.
	 */
	private RadioButton device3_rbt1, device3_rbt2, device3_rbt3, device3_rbt4;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.devicetype3);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.main_title_title)).setText("选择设备类型");
		// Passing this works only because the activity is a View.OnClickListener, and both title
		// views end up in onClickEvent.
		findViewById(R.id.main_title_back).setOnClickListener(this);
		findViewById(R.id.main_title_next_tv).setOnClickListener(this);
		TextView main_title_next_tv = (TextView) findViewById(R.id.main_title_next_tv);
		main_title_next_tv.setText("确定");
		main_title_next_tv.setVisibility(View.VISIBLE);
		// 界面初始化
		findViewById(R.id.main_title_back).setVisibility(View.VISIBLE);
		device3_rbt1 = (RadioButton) findViewById(R.id.device3_rbt1);
		device3_rbt2 = (RadioButton) findViewById(R.id.device3_rbt2);
		device3_rbt3 = (RadioButton) findViewById(R.id.device3_rbt3);
		device3_rbt4 = (RadioButton) findViewById(R.id.device3_rbt4);
		// Each button gets its own RbtClick; the listener keeps no state, so the separate
		// instances behave identically.
		device3_rbt1.setOnCheckedChangeListener(new RbtClick());
		device3_rbt2.setOnCheckedChangeListener(new RbtClick());
		device3_rbt3.setOnCheckedChangeListener(new RbtClick());
		device3_rbt4.setOnCheckedChangeListener(new RbtClick());
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.main_title_back:
			finish();
			break;
		case R.id.main_title_next_tv:
			// The application context is used for the intent, and the selected radio button is not
			// attached to it.
			Intent intent = new Intent(getApplicationContext(),
					BluetoothActivity.class);
			startActivity(intent);
			// Finishing after the start removes this screen from the back stack, so going back
			// from BluetoothActivity skips it.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * When checking one button, say rbt3, it unchecks rbt1, rbt2 and rbt4. Each setChecked(false)
	 * fires this listener again with isChecked false, which changes nothing, so the calls do not
	 * recurse further.
	 */
	class RbtClick implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.device3_rbt1:
				if (isChecked) {
					device3_rbt2.setChecked(false);
					device3_rbt3.setChecked(false);
					device3_rbt4.setChecked(false);
				}
				break;
			case R.id.device3_rbt2:
				if (isChecked) {
					device3_rbt1.setChecked(false);
					device3_rbt3.setChecked(false);
					device3_rbt4.setChecked(false);
				}
				break;
			case R.id.device3_rbt3:
				if (isChecked) {
					device3_rbt2.setChecked(false);
					device3_rbt1.setChecked(false);
					device3_rbt4.setChecked(false);
				}
				break;
			case R.id.device3_rbt4:
				if (isChecked) {
					device3_rbt2.setChecked(false);
					device3_rbt3.setChecked(false);
					device3_rbt1.setChecked(false);
				}
				break;
			default:
				break;
			}
		}
	}
}
