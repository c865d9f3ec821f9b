/*
 * Shows the activity_find_warn layout and, at runtime, only sets the title text to "警告信息". The
 * other lifecycle hooks and the click handler do nothing.
 */
package com.brameria.smartaircondition.home.activity;

import android.view.View;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;

/**
 * 警告页面
 *
 */
public class WarnActivity extends BaseActivity {

	private TextView tView, tv_title;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_find_warn);

	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.main_title_title);
		tv_title.setText("警告信息");

	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View view) {

	}

}
