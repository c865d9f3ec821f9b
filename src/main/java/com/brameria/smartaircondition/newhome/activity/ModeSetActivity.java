/*
 * A screen with a list view and a back button. setContentLayout inflates the layout and binds
 * mListView and the back click. dealLogicAfterInitView sets the title, and turnBack closes the
 * screen.
 */
package com.brameria.smartaircondition.newhome.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;

public class ModeSetActivity extends BaseActivity {
	@Bind(R.id.listview)
	ListView mListView;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_setmode);
		// Must run after setContentView, because the binder looks views up in the inflated layout.
		ButterKnife.bind(this);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {

	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("模式设置");
	}

	@Override
	public void onClickEvent(View view) {
	}

	@OnClick(R.id.tv_common_back)
	public void turnBack() {
		finish();
	}
}
