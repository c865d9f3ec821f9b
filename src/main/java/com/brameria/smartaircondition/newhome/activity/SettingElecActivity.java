/*
 * A screen with a bound list view and a back button. setContentLayout inflates the layout and
 * binds the views, initView sets the title, and turnBack closes the screen.
 */
package com.brameria.smartaircondition.newhome.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;

public class SettingElecActivity extends BaseActivity {

	@Bind(R.id.listview)
	ListView mListView;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_setting_elec);
		// Must follow setContentView, since the binder looks up mListView and the back view in the
		// inflated layout.
		ButterKnife.bind(this);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		setTitle("设置电价");
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View view) {

	}

	@OnClick(R.id.tv_common_back)
	public void turnBack() {
		finish();
	}
}
