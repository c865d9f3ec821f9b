/*
 * Shows a group's name, taken from the launching intent, beside a fixed group icon, and reacts to
 * the back button and to the photo and member rows.
 */
package com.brameria.smartaircondition.chat.activity;

import android.view.View;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.cacheimage.NetWorkImageView;

public class GroupInfoActivity extends BaseActivity {

	private TextView tv_group_name;
	private NetWorkImageView nwiv_class_head_icon;
	private String groupName;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.group_info);

	}

	/**
	 * Reads the "groupName" extra. initView displays it, so this step has to run before initView,
	 * and a missing extra leaves groupName null.
	 */
	@Override
	public void dealLogicBeforeInitView() {
		groupName = getIntent().getStringExtra("groupName");

	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		tv_group_name = (TextView) findViewById(R.id.tv_group_name);
		tv_group_name.setText(groupName);
		nwiv_class_head_icon = (NetWorkImageView) findViewById(R.id.nwiv_class_head_icon);
		nwiv_class_head_icon.loadBitmap("", R.drawable.icon_group, true);
		findViewById(R.id.rl_class_photo).setOnClickListener(this);
		findViewById(R.id.rl_class_member).setOnClickListener(this);
	}
	
	@Override
	public void dealLogicAfterInitView() {

	}

	/**
	 * Matches the view id against the three views that initView gave this activity as listener;
	 * any other id falls to default and is ignored.
	 */
	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.rl_class_photo:
			turnToGroupPhotoAlbum();
			break;
		case R.id.rl_class_member:
			turnToGroupMember();
			break;

		default:
			break;
		}
	}

	private void turnToGroupMember() {
	}

	private void turnToGroupPhotoAlbum() {

	}

}
