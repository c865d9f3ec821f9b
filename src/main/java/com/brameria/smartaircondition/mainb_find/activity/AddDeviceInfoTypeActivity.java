/*
 * Lets the user pick an infrared type for a device and registers the device with it.
 * dealLogicAfterInitView requests the type list with command A9A0; on reply A9B0 with a non-empty
 * list it hands the list to the adapter and attaches the adapter to the ListView. Tapping a row
 * combines that row's type name with the device ID, name and type held on softApplication and
 * sends command F0A0. On reply F0B0 it marks the friend list for refresh, stores a device
 * FriendInfo, opens ChatDeviceActivity with it and closes this screen.
 */
package com.brameria.smartaircondition.mainb_find.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestAsyncTask;
import com.brameria.smartaircondition.framework.network.NetWorkHelper;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.framework.network.RequestMaker;
import com.brameria.smartaircondition.mainb_find.adapter.AddDeviceInfoTypeAdapter;
import com.brameria.smartaircondition.mainc_communicationlist.been.AddDeviceinfraTypeBeen;
import com.brameria.smartaircondition.mainc_communicationlist.been.SearchDeviceinfraTypeResponse;
import com.brameria.smartaircondition.mainc_communicationlist.been.SendDevicTypeResponse;
import com.brameria.smartaircondition.mainc_communicationlist.parser.SearchDeviceinfraTypeParser;
import com.brameria.smartaircondition.mainc_communicationlist.parser.SendDevicTypeParser;
import com.brameria.smartaircondition.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceInfoTypeActivity extends BaseActivity {
	private ListView adddevicetypeinfo_lv;
	private AddDeviceInfoTypeAdapter adapter;
	/**
	 * Replaced by the server's list, which is also given to the adapter; click positions index
	 * into this field.
	 */
	private List<AddDeviceinfraTypeBeen> adddeviceinfratypelist;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.adddevicetypeinfo);
	}

	@Override
	public void dealLogicBeforeInitView() {
		adapter = new AddDeviceInfoTypeAdapter(this);
		adddeviceinfratypelist = new ArrayList<AddDeviceinfraTypeBeen>();
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.main_title_title)).setText("选择设备红外类型");
		TextView main_title_next_tv = (TextView) findViewById(R.id.main_title_next_tv);
		main_title_next_tv.setText("完成");
		main_title_next_tv.setPadding(20, 10, 20, 10);
		main_title_next_tv.setBackgroundResource(R.color.text_color_blue);
		// The "done" button is styled but hidden, and no click listener is attached to it here.
		main_title_next_tv.setVisibility(View.INVISIBLE);
		findViewById(R.id.main_title_back_linear).setOnClickListener(this);
		findViewById(R.id.main_title_back_linear3).setOnClickListener(this);
		adddevicetypeinfo_lv = (ListView) findViewById(R.id.adddevicetypeinfo_lv);
		adddevicetypeinfo_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows appear only once a non-empty server list has been set on this field and the
				// adapter.
				if (adddeviceinfratypelist != null) {
					AddDeviceinfraTypeBeen bb = adddeviceinfratypelist
							.get(position);
					String infraType = bb.getInfratype_name();
					// devID, devName and devType come from softApplication; devType is the
					// category name that AddDeviceTypeActivity stores just before starting this
					// activity.
					String devID = softApplication.getDevicetype_devID();
					String devName = softApplication.getDevicetype_devName();
					String type= softApplication.getDevicetype_devType();
					senddevicetype(devID, devName,type,
							infraType);
				}
			}
		});

	}

	@Override
	public void dealLogicAfterInitView() {
		getdevicetypeinfo();
	}

	@Override
	public void onClickEvent(View view) {
		// Only main_title_back_linear closes the screen; the other registered back id reaches no
		// case.
		switch (view.getId()) {
		case R.id.main_title_back_linear:
			finish();
			break;
		}
	}

	/**
	 * 获取设备类型子类
	 */
	private void getdevicetypeinfo() {
		JSONObject jb = new JSONObject();
		// get=infraType asks for the infrared subtypes, while AddDeviceTypeActivity sends the same
		// A9A0 command with get=devType.
		jb.put("CMD", "A9A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		String get = "infraType";
		jb.put("get", get);
		RequestEntity request = RequestMaker.getInstance()
				.getSearchDeviceinfraType(jb.toJSONString(),
						new SearchDeviceinfraTypeParser());
		NetWorkHelper
				.getNetWorkDateTemp(
						request,
						new HttpRequestAsyncTask.OnCompleteListener<SearchDeviceinfraTypeResponse>() {

							@Override
							public void onComplete(
									SearchDeviceinfraTypeResponse result,
									String resultString) {
								try {
									JSONObject ob = JSONObject
											.parseObject(resultString);
									// Status is read from the raw reply string rather than the
									// parsed object; a parse failure or a null reply is caught
									// below and only printed.
									String rtn = ob.getString("RTN");
									if ("A9B0".equals(rtn)) {
										adddeviceinfratypelist = result.adddeviceinfratypelist;
										if (adddeviceinfratypelist != null) {
											// A null or empty list leaves the ListView without an
											// adapter, so nothing is shown and no row can be
											// clicked.
											if (adddeviceinfratypelist.size() != 0) {
												adapter.setDatalist(adddeviceinfratypelist);
												adddevicetypeinfo_lv
														.setAdapter(adapter);
												adapter.notifyDataSetChanged();
											}
										}

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, getApplicationContext());
	}

	/**
	 * 提交设备类型及红外类型
	 * 
	 * @param devID
	 *            devID
	 * @param devName
	 *            devName
	 * @param name
	 *            devType
	 * @param infraType
	 *            infraType
	 */
	protected void senddevicetype(final String devID, final String devName,
			final String name, final String infraType) {
		JSONObject jb = new JSONObject();
		jb.put("CMD", "F0A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("devID", devID);
		jb.put("devName", devName);
		// The parameter named name carries the device type.
		jb.put("devType", name);
		jb.put("model", "");
		jb.put("brand", "");
		jb.put("infraType", infraType);
		RequestEntity request = RequestMaker.getInstance().getSendDevicType(
				jb.toJSONString(), new SendDevicTypeParser());
		NetWorkHelper.getNetWorkDateTemp(request,
				new HttpRequestAsyncTask.OnCompleteListener<SendDevicTypeResponse>() {

					@Override
					public void onComplete(SendDevicTypeResponse result,
							String resultString) {
						try {
							JSONObject ob = JSONObject.parseObject(resultString);
							String rtn = ob.getString("RTN");
							String con = result.Content;
							// The server's Content message is toasted whatever RTN is, before the
							// success check.
							ToastUtil.showToast(softApplication, con);
							if ("F0B0".equals(rtn)) {
								softApplication.setShouldFlushFriendList(true);
								FriendInfo temp = new FriendInfo();
								temp.type = FriendInfo.FRIEND_TYPE_DEVICE;
								temp.name = devName;
								temp.nickname = devName;
								temp.friendId = devID;
								// This entry differs from AddDeviceTypeActivity's only in bigType
								// KGHW instead of KG and jump flag "2" instead of "1"; sortChar
								// and mood are fixed values.
								temp.sortChar = "我的U控";
								temp.mood = "1101";
								temp.bigType = "KGHW";
								temp.devType = name;
								softApplication.setDevicetype_jump("2");
								softApplication.setDeviceBeen(temp);
								Intent intent = new Intent(
										getApplicationContext(),
										ChatDeviceActivity.class);
								// The FriendInfo is passed both as the "FriendInfo" extra and
								// through setDeviceBeen; finishing afterwards removes this picker
								// from the back stack.
								intent.putExtra("FriendInfo", temp);
								startActivity(intent);
								AddDeviceInfoTypeActivity.this.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, getApplicationContext());
	}
}
