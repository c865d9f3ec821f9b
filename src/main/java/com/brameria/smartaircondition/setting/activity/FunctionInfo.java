/*
 * Shows a fixed help list: initView finds the title bar and the expandable list, and
 * dealLogicAfterInitView fills the list from a FunctionInfoAdapter. The back arrow closes the
 * screen.
 */
package com.brameria.smartaircondition.setting.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;

/**
 * 功能介绍界面
 */
public class FunctionInfo extends BaseActivity
{

	private ImageView iv_back;
	private TextView tv_title;
	private ExpandableListView exListView;

	private FunctionInfoAdapter adapter;

	@Override
	public void setContentLayout()
	{
		setContentView(R.layout.activity_function_info);
	}

	@Override
	public void dealLogicBeforeInitView()
	{
	}

	@Override
	public void initView()
	{
		iv_back = (ImageView) findViewById(R.id.main_title_back);
		tv_title = (TextView) findViewById(R.id.main_title_title);

		iv_back.setOnClickListener(this);
		tv_title.setText("功能介绍");
		exListView = (ExpandableListView) findViewById(R.id.expanble_listview01);
	}

	@Override
	public void dealLogicAfterInitView()
	{
		adapter = new FunctionInfoAdapter(this);
		// Removes the default expand indicator, so each group shows only its text.
		exListView.setGroupIndicator(null);
		exListView.setAdapter(adapter);
	}

	@Override
	public void onClickEvent(View view)
	{
		switch (view.getId()) {
		case R.id.main_title_back:
			finish();
			break;
		}
	}

}
