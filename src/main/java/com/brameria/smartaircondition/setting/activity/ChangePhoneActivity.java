/*
 * Screen for entering an old and a new phone number. The phone passed in the launching intent
 * under "phone" becomes the hint of the old-number field. The title's back area and the change
 * button both route their clicks through onClickEvent, and the back area closes the screen.
 */
package com.brameria.smartaircondition.setting.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;

/**
 * 更换手机号码
 */
public class ChangePhoneActivity extends BaseActivity {
	private TextView main_title_title;
	private String stringExtra;
	private EditText et_new_phone;
	private EditText et_old_phone;
	private Button btn_change_phone;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_change_phone);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Null when the intent carries no "phone" extra. initView shows this value, so it has to
		// be read before initView runs.
		stringExtra = getIntent().getStringExtra("phone");
	}

	@Override
	public void initView() {
		findViewById(R.id.main_title_back_linear).setOnClickListener(this);
		main_title_title = ((TextView) findViewById(R.id.main_title_title));
		main_title_title.setText("修改手机号");
		et_new_phone = (EditText) findViewById(R.id.et_new_phone);
		et_old_phone = (EditText) findViewById(R.id.et_old_phone);
		btn_change_phone = (Button) findViewById(R.id.btn_change_phone);
		btn_change_phone.setOnClickListener(this);
		// Set as a hint, not as text, so the old number shows greyed out while the field itself
		// starts empty.
		et_old_phone.setHint(stringExtra);
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.main_title_back_linear:
			finish();
			break;
		case R.id.btn_change_phone:
			et_old_phone.getText().toString();
			et_new_phone.getText().toString();
			break;
		default:
			break;
		}
	}
}
