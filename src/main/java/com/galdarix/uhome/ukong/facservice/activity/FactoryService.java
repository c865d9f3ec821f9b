/*
 * Shows the user's devices as rows and routes each one to vendor chat or device settings.
 * dealLogicBeforeInitView flattens every device of every family held by the application into
 * FriendInfo rows, and onResume binds them through FacServiceAdapter and sets the row-button
 * callback. Tapping a row's image opens a chat with the vendor support account if the device has a
 * brand. Tapping its text hands the device to SetDeviceActivity, and onActivityResult copies the
 * edited nickname and types back into the matching row.
 */
package com.galdarix.uhome.ukong.facservice.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.facservice.adapter.FacServiceAdapter;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.login.bean.FamilyInfo;
import com.galdarix.uhome.ukong.login.bean.FamilyInfoDevice;
import com.galdarix.uhome.ukong.mainc_communicationlist.activity.ChatToChaKongEActivity;
import com.galdarix.uhome.ukong.mainc_communicationlist.activity.SetDeviceActivity;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.widget.xlistview.XListView;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.List;

public class FactoryService extends BaseActivity {
	
	/**
	 * Tags the SetDeviceActivity request so onActivityResult can recognise its result.
	 */
	private static final int REQUEST_CODE_FOR_DEVICE=0x2011;
	private XListView mListView;
	private List<FriendInfo> friendInfoList;
	private List<FamilyInfoDevice> devices;
	private FacServiceAdapter mAdapter;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_factory_service);
	}

	@Override
	public void dealLogicBeforeInitView() {
		friendInfoList = new ArrayList<FriendInfo>();
		devices = new ArrayList<FamilyInfoDevice>();

		mAdapter = new FacServiceAdapter(getApplicationContext());
		
		// Rows are built only once, here, from the application's family info; onResume just
		// rebinds them.
		getdevsformfamilyinfo(softApplication.getFamilyInfo());
	}

	/**
	 * Families and their device lists are walked in order, so rows follow family order and then
	 * device order; a null family list, family or device list adds nothing.
	 */
	private void getdevsformfamilyinfo(List<FamilyInfo> familyInfoList) {
		friendInfoList.clear();
		List<FamilyInfo> familyInfos=familyInfoList;
		if(familyInfos!=null){
			for(FamilyInfo familyInfo:familyInfos){
				if(familyInfo!=null){
					// devices is reused as scratch and is left pointing at the last non-null
					// family's device field.
					devices = familyInfo.device;
					if(devices!=null){
						for (int i = 0; i < devices.size(); i++) {
							FriendInfo temp=new FriendInfo();
							temp.type=4354;
							temp.name=devices.get(i).devName;
							temp.nickname=devices.get(i).devName;
							temp.friendId=devices.get(i).devID;
							temp.sortChar="我的U控";
							temp.mood="1101";
							temp.devType=devices.get(i).devType;
							temp.bigType=devices.get(i).bigType;
							// A device counts as set up only if it has a non-empty brand: a brand
							// of null or "" gives false, and then its image tap shows a toast
							// instead of opening chat.
							if(devices.get(i).brand!=null&&!"".equals(devices.get(i).brand)){
								temp.setted=true;
							}else {
								temp.setted=false;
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
		
		// The listener is replaced on every resume; pos indexes friendInfoList, which is the
		// adapter's data.
		mListView.setAdapter(mAdapter);
		if (friendInfoList != null) {
		
			mAdapter.setDatalist(friendInfoList);
			mAdapter.notifyDataSetChanged();
		}
		mAdapter.setOnRightButtonClickListener(new FacServiceAdapter.OnRightButtonClickListener() {

			@Override
			public void onRightButtonClicked(View v, int pos) {
				if(v instanceof ImageView){
					FriendInfo inf = friendInfoList.get(pos);
					if (inf.setted) {
						Intent intent = new Intent(getApplicationContext(),
								ChatToChaKongEActivity.class);
						// Both chat extras name the vendor support account, not the device; the
						// device ID travels through the application's contactus_devID instead.
						intent.putExtra("FRIENDID", "vendorsupport@"
								+ XmppConnection.SERVER_HOST);
						intent.putExtra("user", "vendorsupport@"
								+ XmppConnection.SERVER_HOST);
						intent.putExtra("username","厂家服务");
						intent.putExtra("fromPage", "FACTORY");
						SoftApplication.softApplication.setContactus_devID(inf.friendId);
						startActivity(intent);
					} else {
						ToastUtil.showToast(softApplication, "此品牌暂时未开通服务");
					}
				}else if(v instanceof TextView){
					if(friendInfoList.get(pos)!=null){
						// The row and its ID are left in the application for SetDeviceActivity to
						// read; the edited row comes back through onActivityResult.
						softApplication.setDeviceBeen(friendInfoList
								.get(pos));
						softApplication.setModelactivity_devID(friendInfoList
								.get(pos).friendId);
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
		case R.id.tv_common_comp:
			Intent intent = new Intent(getApplicationContext(),
					FeedBack.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_FOR_DEVICE:
				FriendInfo deviceBeen = softApplication.getDeviceBeen();
				// indexOf relies on FriendInfo.equals; a result of -1 leaves every row as it was,
				// and only the redraw runs.
				int indexOf = friendInfoList.indexOf(deviceBeen);
				if(indexOf!=-1){
					FriendInfo friendInfo = friendInfoList.get(indexOf);
					// Only the types and nickname are copied; name, friendId and setted keep their
					// old values.
					friendInfo.bigType=deviceBeen.bigType;
					friendInfo.devType=deviceBeen.devType;
					friendInfo.nickname=deviceBeen.nickname;
				}
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}

}
