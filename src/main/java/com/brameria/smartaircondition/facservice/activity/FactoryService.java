/*
 * Lists every device from the application's family data as a factory-service entry, and from each
 * entry opens either a service chat or a device setup screen. dealLogicBeforeInitView flattens the
 * family data into friendInfoList. onResume binds that list to the adapter and installs the row
 * button listener. Tapping a row's image opens the chat only when the entry has a brand. Tapping
 * its text stores the entry on the application and opens SetDeviceActivity for a result, and
 * onActivityResult then copies the returned types back into the list.
 */
package com.brameria.smartaircondition.facservice.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.facservice.adapter.FacServiceAdapter;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.login.bean.FamilyInfo;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.mainc_communicationlist.activity.ChatToChaKongEActivity;
import com.brameria.smartaircondition.mainc_communicationlist.activity.SetDeviceActivity;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description 厂家服务
 * 
 */
public class FactoryService extends BaseActivity {
	/**
	 * Request code for SetDeviceActivity; onActivityResult acts only on results carrying this
	 * code.
	 */
	private static final int REQUEST_CODE_FOR_DEVICE = 0x2011;
	private XListView mListView;
	private FacServiceAdapter mAdapter;
	/**
	 * Reassigned for each family while building the list, so afterwards it holds the last non-null
	 * family's device list, which may be null.
	 */
	private List<FamilyInfoDevice> devices;
	private List<FriendInfo> friendInfoList;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_factory_service);
	}

	@Override
	public void dealLogicBeforeInitView() {
		friendInfoList = new ArrayList<FriendInfo>();
		devices = new ArrayList<FamilyInfoDevice>();
		mAdapter = new FacServiceAdapter(getApplicationContext());
		// Runs before initView, so the list is already filled when onResume hands it to the
		// adapter.
		getdevsformfamilyinfo(softApplication.getFamilyInfo());
	}

	/**
	 * Skips a null family list, null families and null device lists, and clears the old entries
	 * first. For example, families with 2 and 3 devices give 5 entries in family order.
	 */
	private void getdevsformfamilyinfo(List<FamilyInfo> familyInfoList) {
		friendInfoList.clear();
		List<FamilyInfo> familyInfos = familyInfoList;
		if (familyInfos != null) {
			FriendInfo temp;
			for (FamilyInfo familyInfo : familyInfos) {
				if (familyInfo != null) {
					devices = familyInfo.device;
					if (devices != null) {
						for (int i = 0; i < devices.size(); i++) {
							temp = new FriendInfo();
							temp.type = 4354;
							temp.name = devices.get(i).devName;
							temp.nickname = devices.get(i).devName;
							temp.friendId = devices.get(i).devID;
							temp.sortChar = "我的U控";
							temp.mood = "1101";
							temp.devType = devices.get(i).devType;
							temp.bigType = devices.get(i).bigType;
							// Only a non-null, non-empty brand marks the entry as set, and that
							// flag decides whether the chat screen may open.
							if (null == devices.get(i).brand
									|| "".equals(devices.get(i).brand)) {
								temp.setted = false;
							} else {
								temp.setted = true;
							}
							friendInfoList.add(temp);
						}
					}
				}
			}
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.tv_common_comp).setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.listview);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("厂商服务");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter and the click listener are set again on every resume, so the list shown
		// reflects friendInfoList at that point.
		mListView.setAdapter(mAdapter);

		if (friendInfoList != null) {
			mAdapter.setDatalist(friendInfoList);
			mAdapter.notifyDataSetChanged();
		}

		// One callback serves both row buttons, and the view's class picks the action. pos is used
		// directly as an index into friendInfoList.
		mAdapter.setOnRightButtonClickListener(new FacServiceAdapter.OnRightButtonClickListener() {
			@Override
			public void onRightButtonClicked(View v, int pos) {
				// 跳转聊天页面
				if (v instanceof ImageView) {
					FriendInfo inf = friendInfoList.get(pos);
					if (inf.setted) {
						Intent intent = new Intent(getApplicationContext(),
								ChatToChaKongEActivity.class);
						// The peer address joins the fixed account name "kundianqi" to the IM
						// domain stored in preferences. The same value goes into both FRIENDID and
						// user.
						String imAddress = SharedPrefHelper.getInstance()
								.getIMAddress();
						intent.putExtra("FRIENDID", "kundianqi" + "@"
								+ imAddress);
						intent.putExtra("user", "kundianqi" + "@" + imAddress);
						intent.putExtra("username", "厂家服务");
						intent.putExtra("fromPage", "FACTORY");
						// Records the chosen device id on the application before the chat activity
						// starts.
						SoftApplication.softApplication
								.setContactus_devID(inf.friendId);
						startActivity(intent);
					}else {
						ToastUtil.showToast(softApplication, "此品牌暂时未开通服务");
					}
				} else if (v instanceof TextView) {
					// 进入设备配置
					if (friendInfoList.get(pos) != null) {
						// The entry stored here is what onActivityResult later reads back through
						// getDeviceBeen.
						softApplication
								.setDeviceBeen(friendInfoList.get(pos));
						softApplication
								.setModelactivity_devID(friendInfoList.get(pos).friendId);
						Intent intent = new Intent(getApplicationContext(),
								SetDeviceActivity.class);
						startActivityForResult(intent, REQUEST_CODE_FOR_DEVICE);
					}
				}
			}
		});
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.tv_common_comp:// 意见反馈
			Intent intent = new Intent(getApplicationContext(), FeedBack.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the list keeps its old types.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_FOR_DEVICE:
				FriendInfo dev = softApplication.getDeviceBeen();
				// indexOf matches through FriendInfo.equals. When it returns -1, nothing is
				// updated.
				int indexOf = friendInfoList.indexOf(dev);
				if (indexOf != -1) {
					FriendInfo friendInfo = friendInfoList.get(indexOf);
					friendInfo.bigType = dev.bigType;
					friendInfo.devType = dev.devType;
				}
				break;
			default:
				break;
			}

		}
	}
}
