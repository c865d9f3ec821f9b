/*
 * Help screen that fills an expandable list with FunctionInfoAdapter's fixed sections and closes
 * when the title's back icon is tapped.
 */
package com.galdarix.uhome.ukong.setting.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;

/**
 * 功能介绍
 */
public class FunctionInfo extends BaseActivity {
	private FunctionInfoAdapter adapter;
	private TextView tv_title;
	private ExpandableListView exListView;
	private ImageView iv_back;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_function_info);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		iv_back = (ImageView) findViewById(R.id.main_title_back);
		tv_title = (TextView) findViewById(R.id.main_title_title);
		iv_back.setOnClickListener(this);
		tv_title.setText("功能介绍");

		exListView = (ExpandableListView) findViewById(R.id.expanble_listview01);
	}

	@Override
	public void dealLogicAfterInitView() {
		// Built here rather than in initView because exListView has to be found first.
		adapter = new FunctionInfoAdapter(this);

		// Null removes the list's default expand/collapse arrow; groups still open when tapped.
		exListView.setGroupIndicator(null);
		exListView.setAdapter(adapter);

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		// 点击返回图标
		case R.id.main_title_back:
			// Only the back icon is registered for clicks, so this is the only case handled.
			finish();
			break;
		}
	}

}
