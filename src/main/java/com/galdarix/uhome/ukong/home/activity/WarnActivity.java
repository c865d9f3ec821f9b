/*
 * Screen that inflates activity_find_warn and sets its title to a fixed warning caption; the other
 * BaseActivity hooks and the click handler do nothing.
 */
package com.galdarix.uhome.ukong.home.activity;

import android.view.View;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;

public class WarnActivity extends BaseActivity {
	private TextView tv_title;
	private TextView tView;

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
