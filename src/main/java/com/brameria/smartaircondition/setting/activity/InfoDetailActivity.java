/*
 * Shows a detail page titled 详细信息. initView also finds the tv_content text view and makes the back
 * bar close the screen. The two dealLogic steps do nothing here.
 */
package com.brameria.smartaircondition.setting.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;

public class InfoDetailActivity extends BaseActivity
{

	private TextView tv_title;
	private TextView tv_content;
	private LinearLayout main_title_back_linear;

	@Override
	public void setContentLayout()
	{
		setContentView(R.layout.activity_info_detail);
	}

	@Override
	public void dealLogicBeforeInitView()
	{
	}

	@Override
	public void initView()
	{
		tv_title = (TextView) findViewById(R.id.main_title_title);
		tv_title.setText("详细信息");
		tv_content = (TextView) findViewById(R.id.tv_content);
		main_title_back_linear = (LinearLayout) findViewById(R.id.main_title_back_linear);
		// The whole back bar takes the click, not just an icon, and onClickEvent turns it into
		// finish().
		main_title_back_linear.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView()
	{
	}

	@Override
	public void onClickEvent(View view)
	{
		switch (view.getId()) {
		case R.id.main_title_back_linear:
			finish();
			break;
		}

	}

}
