/*
 * Detail screen with a fixed title and a content text view. Its only action is the back area,
 * which closes it.
 */
package com.galdarix.uhome.ukong.setting.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;

public class InfoDetailActivity extends BaseActivity {
	private TextView tv_title;
	private LinearLayout main_title_back_linear;
	private TextView tv_content;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_info_detail);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.main_title_title);
		tv_title.setText("详细信息");
		tv_content = (TextView) findViewById(R.id.tv_content);
		
		// Cast to LinearLayout, so the layout has to declare this id as a LinearLayout or the cast
		// fails when the screen starts.
		main_title_back_linear = (LinearLayout) findViewById(R.id.main_title_back_linear);
		main_title_back_linear.setOnClickListener(this);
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
		default:
			break;
		}
	}
}
