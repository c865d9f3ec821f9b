/*
 * First step of adding a device: it fetches device categories with command A9A0 (get=devType) and
 * lists them. Picking a category whose big type is KGHW stores its name on softApplication and
 * hands over to AddDeviceInfoTypeActivity for an infrared type. Any other category is registered
 * at once with command F0A0, and on F0B0 the new device opens in ChatDeviceActivity. The class
 * also carries Baidu geofence helpers whose result listeners report back through mHandler, plus
 * two A8A0 uploads for a location and a geofence ID.
 */
package com.brameria.smartaircondition.mainb_find.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDGeofence;
import com.baidu.location.GeofenceClient;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.network.HttpRequestAsyncTask;
import com.brameria.smartaircondition.framework.network.NetWorkHelper;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.framework.network.RequestMaker;
import com.brameria.smartaircondition.home.parser.SendAdrToServiceParser;
import com.brameria.smartaircondition.mainb_find.adapter.DeviceTypeAdapter;
import com.brameria.smartaircondition.mainc_communicationlist.been.DeviceTypeBeen;
import com.brameria.smartaircondition.mainc_communicationlist.been.SearchDeviceTypeResponse;
import com.brameria.smartaircondition.mainc_communicationlist.been.SendDevicTypeResponse;
import com.brameria.smartaircondition.mainc_communicationlist.parser.SearchDeviceTypeParser;
import com.brameria.smartaircondition.mainc_communicationlist.parser.SendDevicTypeParser;
import com.brameria.smartaircondition.mainc_communicationlist.parser.sendFeofenceIDToServiceParser;
import com.brameria.smartaircondition.util.SimpleUtil;
import com.brameria.smartaircondition.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceTypeActivity extends BaseActivity {
	private ListView adddevicetype_lv;
	private List<DeviceTypeBeen> devicetypelist;
	private DeviceTypeAdapter adapter;

	/**
	 * Message codes for mHandler; only SENDADDERR and CREATGEOFENCE_SUCCEED have cases, and
	 * REMOVE_SUCCEED goes to the default Handler handling.
	 */
	protected static final int SENDADDERR = 1000;
	public static final int CREATGEOFENCE_SUCCEED = 1001;
	public static final int REMOVE_SUCCEED = 1004;
	private GeofenceClient mGeofenceClient;
	private AddGeofenceListener listener;

	/**
	 * Built without a Looper argument, so it is bound to the thread that creates the activity;
	 * geofence callbacks post here rather than touching the UI directly.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDADDERR:
				ToastUtil.showToast(softApplication,"发送U控现在地址到服务器失败");
				break;
			case CREATGEOFENCE_SUCCEED:
				// Casts msg.obj to the fence ID sent by AddGeofenceListener, and this case ends
				// there.
				String geofenceId = (String) msg.obj;
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.adddevicetype);
	}

	@Override
	public void dealLogicBeforeInitView() {
		devicetypelist = new ArrayList<DeviceTypeBeen>();
		adapter = new DeviceTypeAdapter(this);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.main_title_title)).setText("选择设备类型");
		TextView main_title_next_tv = (TextView) findViewById(R.id.main_title_next_tv);
		main_title_next_tv.setText("完成");
		main_title_next_tv.setPadding(20, 10, 20, 10);
		main_title_next_tv.setBackgroundResource(R.color.text_color_blue);
		main_title_next_tv.setVisibility(View.INVISIBLE);
		findViewById(R.id.main_title_back_linear).setOnClickListener(this);
		findViewById(R.id.main_title_back_linear3).setOnClickListener(this);
		adddevicetype_lv = (ListView) findViewById(R.id.adddevicetype_lv);
		adddevicetype_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (devicetypelist != null) {
					DeviceTypeBeen bb = devicetypelist.get(position);
					String name = bb.getDevicetypename();
					Log.v("AAAAAAAAAA", name);
					// Only KGHW goes on to the infrared type screen, which reads the devType
					// stored here back when it registers.
					if ("KGHW".equals(bb.getDevicetype_bigtype())) {
						softApplication.setDevicetype_devType(name);
						Intent add = new Intent(AddDeviceTypeActivity.this,
								AddDeviceInfoTypeActivity.class);
						startActivity(add);
						finish();
					} else {
						String devID = softApplication.getDevicetype_devID();
						String devName = softApplication.getDevicetype_devName();
						Log.v("OOOOOOOOOOOOOOOOO", devName);
						// Keeps the last four characters of the stored device name, e.g.
						// "ABCD1234" gives "1234" and the name sent becomes "新插控1234"; a name
						// shorter than four characters makes substring throw.
						String devNewName = devName.substring(
								devName.length() - 4, devName.length());
						senddevicetype(devID, "新插控" + devNewName, name, "");
					}
				}
			}
		});
	}

	@Override
	public void dealLogicAfterInitView() {
		getdevicetype();
		SoftApplication application = (SoftApplication) this.getApplication();
		// Reads the client held statically on SoftApplication; it must be non-null before
		// createGeofences or removeGeofences run.
		mGeofenceClient = SoftApplication.mGeofenceClient;
		listener = new AddGeofenceListener();
		String devID = softApplication.getDevicetype_devID();
		// The fence ID joins devID, "_a_" and the time string from SimpleUtil.getnowtime2, e.g.
		// devID "D1" gives "D1_a_" followed by that string.
		String fenceId = devID + "_a_" + SimpleUtil.getnowtime2();
	}

	private void createGeofences(String geofenceID,
			GeofenceClient.OnAddBDGeofencesResultListener listener) {
		// Longitude and latitude arrive as strings from the stored address; non-numeric text
		// throws NumberFormatException here, outside the try.
		double longtitude = Double.valueOf(softApplication.getAddress_load()
				.getLongitude());
		double latotide = Double.valueOf(softApplication.getAddress_load()
				.getLatitude());
		// Expiry is 1000*60*60*24 = 86,400,000 ms, one day; the radius argument is 1 and
		// coordinates are declared as gcj02.
		BDGeofence fence = new BDGeofence.Builder().setGeofenceId(geofenceID)
				.setCircularRegion(longtitude, latotide, 1)
				.setExpirationDruation(1000L * 60 * 60 * 24)// 一天后围栏过期
				.setCoordType("gcj02").build();
		// Sets a 20,000 ms (20 s) scan interval and starts scanning before the fence is added, so
		// scanning runs even when the add below throws, which is only printed.
		mGeofenceClient.setInterval(20000L);
		mGeofenceClient.startGeofenceScann();
		try {
			mGeofenceClient.addBDGeofence(fence, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeGeofences(List<String> list) {
		try {

			// Removal results arrive in RemoveFenceListener; an exception from the call itself is
			// only printed.
			mGeofenceClient.removeBDGeofences(list, new RemoveFenceListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 围栏添加监听
	 */
	public class AddGeofenceListener implements
			GeofenceClient.OnAddBDGeofencesResultListener {

		@Override
		public void onAddBDGeofencesResult(int statusCode, String geofenceId) {
			// Status 0 counts as success; any other code is dropped without a message.
			if (0 == statusCode) {
				try {
					// Posts the fence ID to mHandler, then starts the client if it exists; an
					// exception from either step is only printed.
					mHandler.obtainMessage(CREATGEOFENCE_SUCCEED, geofenceId)
							.sendToTarget();
					if (mGeofenceClient!=null) {
						mGeofenceClient.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 移除围栏的监听
	 */
	public class RemoveFenceListener implements
			GeofenceClient.OnRemoveBDGeofencesResultListener {

		@Override
		public void onRemoveBDGeofencesByRequestIdsResult(int statusCodes,
				String[] geofenceRequestIds) {
			// Status 0 posts REMOVE_SUCCEED with no payload; the removed IDs are not passed on.
			if (0 == statusCodes) {
				mHandler.obtainMessage(REMOVE_SUCCEED).sendToTarget();
			}
		}

	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		// Only main_title_back_linear closes the screen; the other registered back id reaches no
		// case.
		case R.id.main_title_back_linear:
			finish();
			break;
		}
	}

	/**
	 * 获取设备类型大类
	 */
	private void getdevicetype() {
		JSONObject jb = new JSONObject();
		jb.put("CMD", "A9A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		String get = "devType";
		jb.put("get", get);
		RequestEntity request = RequestMaker.getInstance()
				.getSearchDeviceType(jb.toJSONString(),
						new SearchDeviceTypeParser());
		NetWorkHelper
				.getNetWorkDateTemp(
						request,
						new HttpRequestAsyncTask.OnCompleteListener<SearchDeviceTypeResponse>() {

							@Override
							public void onComplete(
									SearchDeviceTypeResponse result,
									String resultString) {
								try {
									JSONObject ob = JSONObject
											.parseObject(resultString);
									String rtn = ob.getString("RTN");
									// On A9B0 the field takes the reply's list even when it is
									// null or empty, which the click handler guards against; only
									// a non-empty list is handed to the adapter and attached.
									if ("A9B0".equals(rtn)) {
										devicetypelist = result.devicetypelist;
										if (devicetypelist != null) {
											if (devicetypelist.size() != 0) {
												adapter.setDatalist(devicetypelist);
												adddevicetype_lv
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
	 * 增加设备类型
	 * 
	 * @param name
	 *            name
	 * @param infraType
	 *            infraType
	 */
	protected void senddevicetype(final String devID, final String devName,
			final String name, final String infraType) {
		JSONObject jb = new JSONObject();
		// Same F0A0 registration as AddDeviceInfoTypeActivity; on this direct path infraType is
		// the empty string.
		jb.put("CMD", "F0A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("devID", devID);
		jb.put("devName", devName);
		jb.put("devType", name);
		jb.put("model", "");
		jb.put("brand", "");
		jb.put("infraType", infraType);
		/*
		 * 转换器
		 */
		RequestEntity request = RequestMaker.getInstance().getSendDevicType(
				jb.toJSONString(), new SendDevicTypeParser());
		/*
		 * 加回调
		 */
		NetWorkHelper.getNetWorkDateTemp(request,
				new HttpRequestAsyncTask.OnCompleteListener<SendDevicTypeResponse>() {

					@Override
					public void onComplete(SendDevicTypeResponse result,
							String resultString) {
						try {
							JSONObject ob = JSONObject.parseObject(resultString);
							String rtn = ob.getString("RTN");
							String con = result.Content;
							// Content is toasted before RTN is checked, so failure replies show
							// the server's message too.
							ToastUtil.showToast(softApplication, con);
							if ("F0B0".equals(rtn)) {
								softApplication.setShouldFlushFriendList(true);
								FriendInfo temp = new FriendInfo();
								temp.type = FriendInfo.FRIEND_TYPE_DEVICE;
								temp.name = devName;
								temp.nickname = devName;
								temp.friendId = devID;
								temp.sortChar = "我的U控";
								temp.mood = "1101";
								// bigType KG and jump flag "1" are set on this direct path; the
								// infrared path in AddDeviceInfoTypeActivity sets KGHW and "2".
								temp.bigType = "KG";
								temp.devType = name;
								softApplication.setDevicetype_jump("1");
								softApplication.setDeviceBeen(temp);
								Log.v("AAAAAAAAAAAAAA", temp.toString());
								Intent intent = new Intent(
										getApplicationContext(),
										ChatDeviceActivity.class);
								intent.putExtra("FriendInfo", temp);
								// The FriendInfo travels both in the "FriendInfo" extra and
								// through setDeviceBeen; finishing then removes this screen from
								// the back stack.
								startActivity(intent);
								AddDeviceTypeActivity.this.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, getApplicationContext());
	}

	/**
	 * 服务器上传经纬度地址名称
	 * 
	 * @param lng
	 *            lng
	 * @param lat
	 *            lat
	 * @param city
	 *            city
	 * @param area
	 *            area
	 */
	private void sendaddtoservice(String lng, String lat, String city,
			String area) {
		JSONObject jb = new JSONObject();
		// Sends longitude, latitude, city and area as the given strings; a reply of A8B0 leads to
		// no action, and other replies or parse errors end in at most a printed stack trace.
		jb.put("CMD", "A8A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("lng", lng);
		jb.put("lat", lat);
		jb.put("city", city);
		jb.put("area", area);
		/*
		 * 转换器
		 */
		RequestEntity request = RequestMaker.getInstance().getSendAdrToService(
				jb.toJSONString(), new SendAdrToServiceParser());
		/*
		 * 加回调
		 */
		NetWorkHelper.getNetWorkDateTemp(request,
				new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

					@Override
					public void onComplete(SubBaseResponse result,
							String resultString) {
						try {
							JSONObject ob = JSONObject.parseObject(resultString);
							String rtn = ob.getString("RTN");
							if ("A8B0".equals(rtn)) {
								// Content 没什么用
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, getApplicationContext());
	}

	public void sendFeofenceIDToService(String geofenceId) {
		JSONObject jb = new JSONObject();
		// Shares command A8A0 with sendaddtoservice but carries geofenceId instead of coordinates
		// and uses its own parser; the reply is checked the same way with no follow-up.
		jb.put("CMD", "A8A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("geofenceId", geofenceId);
		/*
		 * 转换器
		 */
		RequestEntity request = RequestMaker.getInstance()
				.getsendFeofenceIDToService(jb.toJSONString(),
						new sendFeofenceIDToServiceParser());
		/*
		 * 加回调
		 */
		NetWorkHelper
				.getNetWorkDateTemp(
						request,
						new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

							@Override
							public void onComplete(SubBaseResponse result,
									String resultString) {
								try {
									JSONObject ob = JSONObject
											.parseObject(resultString);
									String rtn = ob.getString("RTN");
									if ("A8B0".equals(rtn)) {
										// Content 没什么用
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, getApplicationContext());
	}
}
