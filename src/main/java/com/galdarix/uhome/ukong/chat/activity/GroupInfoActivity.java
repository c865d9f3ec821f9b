/*
 * Shows a group's name, passed in the "groupName" intent extra, under the default group icon, and
 * closes on the back button. The photo and member rows are also registered for taps.
 */
package com.galdarix.uhome.ukong.chat.activity;

import android.view.View;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.cacheimage.NetWorkImageView;

public class GroupInfoActivity extends BaseActivity {

	private TextView tv_group_name;
	private NetWorkImageView nwiv_class_head_icon;
	private String groupName;


	@Override
	public void setContentLayout() {
		setContentView(R.layout.group_info);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// getStringExtra gives null when the extra is absent, which leaves the name view blank in
		// initView.
		groupName = getIntent().getStringExtra("groupName");
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		tv_group_name = (TextView) findViewById(R.id.tv_group_name);
		tv_group_name.setText(groupName);

		nwiv_class_head_icon = (NetWorkImageView) findViewById(R.id.nwiv_class_head_icon);
		// No image address is given here; icon_group is passed as the default drawable.
		nwiv_class_head_icon.loadBitmap("", R.drawable.icon_group, true);

		findViewById(R.id.rl_class_photo).setOnClickListener(this);
		findViewById(R.id.rl_class_member).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View view) {
		// Dispatches on view id. These are the three views registered with this activity as
		// listener in initView.
		switch (view.getId()) {
			case R.id.btn_go_back:
				finish();
				break;
			case R.id.rl_class_photo:
				turnToGroupPhotoAlbum();
				break;
			case R.id.rl_class_member:
				turnToGroupMember();
				break;
		}
	}

	private void turnToGroupPhotoAlbum() {

	}

	private void turnToGroupMember() {

	}

}
