/*
 * Shows a fixed list of the devices held by every family the application stores, each wrapped as a
 * FriendInfo row. dealLogicBeforeInitView builds the list from softApplication.getFamilyInfo().
 * initView finds the XListView and turns off its pull gestures. dealLogicAfterInitView then gives
 * the list to a ContactUsAdapter, so the list must exist before that step runs. The back button
 * finishes the activity.
 */
package com.brameria.smartaircondition.mainc_communicationlist.activity;

import android.view.View;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.login.bean.FamilyInfo;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.mainc_communicationlist.adapter.ContactUsAdapter;
import com.brameria.smartaircondition.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class ContactUsActivity extends BaseActivity {
	private ContactUsAdapter adapter;
	private List<FriendInfo> friendInfoList;
	private XListView contactus_lv;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.contactus);
	}

	@Override
	public void dealLogicBeforeInitView() {
		adapter = new ContactUsAdapter(this);
		friendInfoList = new ArrayList<FriendInfo>();
		List<FriendInfo> friendInfoList = new ArrayList<FriendInfo>();
		List<FamilyInfo> familyInfos = softApplication.getFamilyInfo();
		// Null family lists, null families and null device lists are skipped, so missing data
		// leaves the list empty instead of throwing.
		if (familyInfos != null) {
			for (FamilyInfo familyInfo : familyInfos) {
				if (familyInfo != null) {
					List<FamilyInfoDevice> devices = familyInfo.device;
					if (devices != null) {
						for (int i = 0; i < devices.size(); i++) {
							FriendInfo temp = new FriendInfo();
							// Each device gives one row. Its name fills both name and nickname,
							// since the adapter displays the nickname, and its ID becomes
							// friendId, which the adapter stores when the row's image is tapped.
							temp.type = FriendInfo.FRIEND_TYPE_DEVICE;
							temp.name = devices.get(i).devName;
							temp.nickname = devices.get(i).devName;
							temp.friendId = devices.get(i).devID;
							temp.sortChar = "我的U控";
							temp.mood = "1101";
							temp.bigType = devices.get(i).bigType;
							this.friendInfoList.add(temp);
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
		if (friendInfoList != null) {
			adapter.setDatalist(friendInfoList);
			contactus_lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		default:
			break;
		}
	}

}
