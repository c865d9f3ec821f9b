/*
 * Builds a contact list of the user's devices and shows it in an XListView through
 * ContactUsAdapter. dealLogicBeforeInitView turns each device of each family from
 * softApplication.getFamilyInfo() into a FriendInfo, skipping a null family list, null families
 * and null device lists. initView turns off pull-to-refresh and load-more, and
 * dealLogicAfterInitView hands the list to the adapter; the back view finishes the activity.
 */
package com.galdarix.uhome.ukong.mainc_communicationlist.activity;

import android.view.View;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.login.bean.FamilyInfo;
import com.galdarix.uhome.ukong.login.bean.FamilyInfoDevice;
import com.galdarix.uhome.ukong.mainc_communicationlist.adapter.ContactUsAdapter;
import com.galdarix.uhome.ukong.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系我们
 * 
 */
public class ContactUsActivity extends BaseActivity {

	private List<FriendInfo> friendInfoList;
	private XListView contactus_lv;
	private ContactUsAdapter adapter;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.contactus);
	}

	@Override
	public void dealLogicBeforeInitView() {

		adapter = new ContactUsAdapter(this);
		friendInfoList = new ArrayList<FriendInfo>();
		List<FriendInfo> friendsListTemp = new ArrayList<FriendInfo>();
		List<FamilyInfo> mfamilyinfo = softApplication.getFamilyInfo();
		if (mfamilyinfo == null) {

		} else {
			for (FamilyInfo familyInfo : mfamilyinfo) {
				if (familyInfo == null) {

				} else {
					List<FamilyInfoDevice> device = familyInfo.device;
					if (device == null) {

					} else {
						for (int i = 0; i < device.size(); i++) {
							// Each device becomes one entry with its devName as both name and
							// nickname, its devID as friendId and its bigType, plus fixed type,
							// sortChar and mood values shared by all entries.
							FriendInfo temp = new FriendInfo();
							temp.type = 4354;
							temp.name = device.get(i).devName;
							temp.nickname = device.get(i).devName;
							temp.friendId = device.get(i).devID;
							temp.sortChar = "我的U控";
							temp.mood = "1101";
							temp.bigType = device.get(i).bigType;

							friendInfoList.add(temp);

						}
					}
				}
			}
		}

	}

	@Override
	public void initView() {
		setTitle("联系我们");
		findViewById(R.id.tv_common_back).setOnClickListener(this);

		contactus_lv = (XListView) findViewById(R.id.contactus_lv);
		contactus_lv.setPullLoadEnable(false);
		contactus_lv.setPullRefreshEnable(false);
	}

	@Override
	public void dealLogicAfterInitView() {
		// The list is created in dealLogicBeforeInitView, so with no families it is empty but
		// still attached to the adapter.
		if (friendInfoList != null) {
			adapter.setDatalist(friendInfoList);
			contactus_lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/***
	 * 单击事件
	 */
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		}
	}

}
