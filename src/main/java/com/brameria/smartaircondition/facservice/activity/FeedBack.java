/*
 * Feedback screen that shows only a titled layout with a back button. It has no data setup, so
 * dealLogicBeforeInitView stays empty and the back button finishes the activity.
 */
package com.brameria.smartaircondition.facservice.activity;

import android.view.View;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;

public class FeedBack extends BaseActivity{
	@Override
	public void setContentLayout() {
    	setContentView(R.layout.layout_feedback);
	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("在线反馈");
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		}
	}

}
