/*
 * Shows and edits one paired device's settings: its type, name, brand, model, serial, purchase
 * date and infrared type, plus a sharing switch and firmware details. On start, a background task
 * loads the device-type and infrared-type lists. It reads them from private cache files unless the
 * last successful refresh is more than 24 hours old, then fetches the device's current values and
 * sharing flag as HTTP posts with JSON bodies. Worker results reach the views as messages to
 * SubInterfaceHandler, which fills the form, applies dialog choices and, after a successful save,
 * updates the local database and the in-memory device record. initByDeviceType picks which form
 * sections show and which infrared list applies for the chosen category.
 */
package com.galdarix.uhome.ukong.mainc_communicationlist.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.action.ActionHelper;
import com.galdarix.uhome.ukong.aircmd.DeviceTypeUtil;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.activity.SubDeviceStatuesActivity;
import com.galdarix.uhome.ukong.framework.network.HttpRequestUtil;
import com.galdarix.uhome.ukong.home.bean.UpdateDeviceInfoResponse;
import com.galdarix.uhome.ukong.home.parser.UpdateDeviceInfoParser;
import com.galdarix.uhome.ukong.mainc_communicationlist.been.AddDeviceinfraTypeBeen;
import com.galdarix.uhome.ukong.mainc_communicationlist.been.DeviceTypeBeen;
import com.galdarix.uhome.ukong.mainc_communicationlist.been.SearchDeviceTypeResponse;
import com.galdarix.uhome.ukong.mainc_communicationlist.been.SearchDeviceinfraTypeResponse;
import com.galdarix.uhome.ukong.mainc_communicationlist.been.SendDevicTypeResponse;
import com.galdarix.uhome.ukong.mainc_communicationlist.parser.SearchDeviceTypeParser;
import com.galdarix.uhome.ukong.mainc_communicationlist.parser.SearchDeviceinfraTypeParser;
import com.galdarix.uhome.ukong.mainc_communicationlist.parser.SendDevicTypeParser;
import com.galdarix.uhome.ukong.share.activity.QRcodeShareActivity;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.DateUtil;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.DialogUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.util.VerifyCheck;
import com.galdarix.uhome.ukong.widget.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

public class SetDeviceActivity extends SubDeviceStatuesActivity {
	private TextView setdevice_devicetype_tv;// 选择的设备类型
	private TextView setdevice_devicebrand_tv;// 选择的设备品牌
	private TextView setdevice_devicetime_tv;// 选择的时间
	private TextView setdevice_devicehongwai_tv;// 选择的红外
	private EditText setdevice_devicemodel_ev;
	private EditText setdevice_devicename_ev;
	private EditText setdevice_deviceserial_number_ev;
	private LinearLayout setdevice_linear;// 设备型号和出厂日期
	private LinearLayout setdevice_devicehongwai_linear;// 红外
	private DeviceTypeBeen deviceTypeBeen;// 获取设备类型
	/**
	 * Seed the date picker. onDateSet's parameters shadow these fields, so they keep the date
	 * captured in dealLogicBeforeInitView and the picker always opens on that day.
	 */
	private int year, monthOfYear, dayOfMonth;
	/**
	 * Filled on the worker thread in requestDeviceDate only when the type reply returns RTN
	 * "A9B0". It stays empty otherwise, and the type chooser then refuses to open.
	 */
	private List<DeviceTypeBeen> devicetypelist;// 设备类型列表
	private List<AddDeviceinfraTypeBeen> adddeviceinfratypelist;// 添加设备信息的红外列表
	/**
	 * Message codes handled by SubInterfaceHandler. The first four carry a choice from a dialog or
	 * the date picker; the rest carry results from worker threads.
	 */
	private static final int GETDEVICETYPE = 1000;
	private static final int GETDEVICEINFRATYPE = 1001;
	private static final int GETDEVICEBRAND = 1002;
	protected static final int GETTIME = 1003;
	private static final int HANDLE_REQUEST_SUCC = 8449;
	private static final int HANDLE_SAVE_SUCC = 8450;
	private static final int HANDLE_SHARE_RESULT = 8451;
	private static final int GET_SHARE_RESULT = 8452;
	private ImageView singlechatsetting_image;
	private TextView tv_share;

	private TextView ukong_serial;
	private TextView ukong_soft_version;
	private TextView ukong_hard_version;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.setdevice);
	}

	/**
	 * Runs before the views exist. It creates the lists and the handler so the later steps and the
	 * worker threads can use them.
	 */
	@Override
	public void dealLogicBeforeInitView() {
		devicetypelist = new ArrayList<DeviceTypeBeen>();
		adddeviceinfratypelist = new ArrayList<AddDeviceinfraTypeBeen>();
		// Captures today's date once as the picker's starting value. Calendar.MONTH is zero-based,
		// and DatePickerDialog expects the same range.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		monthOfYear = c.get(Calendar.MONTH);
		dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		mInterfaceHandler = new SubInterfaceHandler(SetDeviceActivity.this);
	}

	/**
	 * Request codes for startActivityForResult. Only REQUEST_INFRA_TYPE is acted on in
	 * onActivityResult.
	 */
	private static final int REQUEST_INFRA_TYPE = 8213;
	private static final int REQUEST_SHARE_QRCODE = 2015;

	@Override
	public void initView() {
		((TextView) findViewById(R.id.main_title_title)).setText("插控信息");
		// Reuses the title bar's right-hand text as the save button. Its click target,
		// main_title_back_linear3, is routed to saveDeviceData.
		TextView main_title_next_tv = (TextView) findViewById(R.id.main_title_next_tv);
		main_title_next_tv.setText("保存");
		main_title_next_tv.setPadding(20, 10, 20, 10);
		main_title_next_tv.setVisibility(View.VISIBLE);
		singlechatsetting_image = (ImageView) findViewById(R.id.singlechatsetting_image);
		singlechatsetting_image.setOnClickListener(this);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_share.setOnClickListener(this);

		findViewById(R.id.main_title_back_linear).setOnClickListener(this);
		findViewById(R.id.main_title_back_linear3).setOnClickListener(this);
		findViewById(R.id.setdevice_devicetype_relative).setOnClickListener(
				this);
		findViewById(R.id.setdevice_devicebrand_relative).setOnClickListener(
				this);
		findViewById(R.id.setdevice_devicetime_relative).setOnClickListener(
				this);
		findViewById(R.id.setdevice_devicehongwai_relative)
				.setOnClickListener(this);
		findViewById(R.id.tv_cloud_identify).setOnClickListener(this);

		setdevice_devicename_ev = (EditText) findViewById(R.id.setdevice_devicename_ev);
		setdevice_devicemodel_ev = (EditText) findViewById(R.id.setdevice_devicemodel_ev);
		setdevice_deviceserial_number_ev = (EditText) findViewById(R.id.setdevice_deviceserial_number_ev);
		setdevice_devicetype_tv = (TextView) findViewById(R.id.setdevice_devicetype_tv);
		setdevice_devicebrand_tv = (TextView) findViewById(R.id.setdevice_devicebrand_tv);
		setdevice_devicetime_tv = (TextView) findViewById(R.id.setdevice_devicetime_tv);
		setdevice_devicehongwai_tv = (TextView) findViewById(R.id.setdevice_devicehongwai_tv);
		setdevice_linear = (LinearLayout) findViewById(R.id.setdevice_linear);
		setdevice_devicehongwai_linear = (LinearLayout) findViewById(R.id.setdevice_devicehongwai_linear);

		// Starts the quick infrared identification: refreshDeviceData plus the waiting dialog.
		findViewById(R.id.tv_quickly_identify).setOnClickListener(this);

		ukong_serial = (TextView) findViewById(R.id.ukong_serial);
		ukong_soft_version = (TextView) findViewById(R.id.ukong_soft_version);
		ukong_hard_version = (TextView) findViewById(R.id.ukong_hard_version);

	}

	/**
	 * Seeds deviceTypeBeen from the application's current device. This lets saveDeviceData apply
	 * the per-category rules even if the user never opens the type chooser. After that it starts
	 * the load.
	 */
	@Override
	public void dealLogicAfterInitView() {
		deviceTypeBeen = new DeviceTypeBeen();
		deviceTypeBeen.setDevicetype_bigtype(softApplication.getDeviceBeen().bigType);
		deviceTypeBeen.setDevicetypename(softApplication.getDeviceBeen().devType);
		CommonUtil.hideSoftKey(this);
		// The QR share area shows only when CommonUtil.isPlatformHaier returns false.
		if(!CommonUtil.isPlatformHaier(softApplication)){
			findViewById(R.id.ll_qrcode).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.ll_qrcode).setVisibility(View.GONE);
		}
		requestDeviceDate();
	}

	@Override
	public void onClickEvent(View view) {
		// Each branch handles one tappable row or button. Slow work runs on worker threads, and
		// dialog choices come back through mInterfaceHandler.
		switch (view.getId()) {
		case R.id.main_title_back_linear:
			this.setResult(RESULT_OK);
			finish();
			break;
		case R.id.setdevice_devicetype_relative:
			// The type list comes from the server or the cache, so until that load succeeds the
			// chooser shows a toast instead of an empty dialog.
			if (devicetypelist == null || devicetypelist.size() == 0) {
				ToastUtil.showToast(softApplication, "获取设备类型失败");
				break;
			}
			// Preselects the entry matching the type now shown. If no name matches, index stays 0
			// and the first entry is highlighted.
			String devType = setdevice_devicetype_tv.getText().toString();
			String[] array_devicetype = new String[devicetypelist.size()];
			int index = 0;
			for (int i = 0; i < devicetypelist.size(); i++) {
				array_devicetype[i] = devicetypelist.get(i).getDevicetypename();
				if (devType.equals(array_devicetype[i])) {
					index = i;
				}
			}
			DialogUtil.showAlertDialog(SetDeviceActivity.this,
					array_devicetype, "请选择设备类型", index, mInterfaceHandler,
					GETDEVICETYPE);
			break;
		// The infrared list is passed whole to SortInfraActivity as a Serializable extra, and the
		// chosen item comes back in onActivityResult under "infra".
		case R.id.setdevice_devicehongwai_relative:
			if (adddeviceinfratypelist == null || adddeviceinfratypelist.size() == 0) {
				ToastUtil.showToast(softApplication, "获取红外类型失败");
				break;
			}
			Intent intent = new Intent(softApplication, SortInfraActivity.class);
			intent.putExtra("adddeviceinfratypelist",
					(Serializable) adddeviceinfratypelist);
			startActivityForResult(intent, REQUEST_INFRA_TYPE);

			break;
		// The brand list is fixed in code, and the dialog always opens on the first entry whatever
		// brand is shown.
		case R.id.setdevice_devicebrand_relative:
			String[] array_devicebrand = { "TCL", "海尔", "格力", "美的", "春兰", "三菱",
					"东芝", "日立" };
			DialogUtil.showAlertDialog(SetDeviceActivity.this,
					array_devicebrand, "请选择设备品牌", 0, mInterfaceHandler,
					GETDEVICEBRAND);
			break;
		case R.id.setdevice_devicetime_relative:
			new DatePickerDialog(SetDeviceActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Sends the text "year-month-day" to the handler with the month
							// shifted from zero-based to one-based and no zero padding. Picker
							// month 0 and day 7 give a string ending in "-1-7".
							mInterfaceHandler
									.obtainMessage(
											GETTIME,
											new StringBuilder().append(year)
													.append("-")
													.append(monthOfYear + 1)
													.append("-")
													.append(dayOfMonth)
													.toString())
									.sendToTarget();
						}
					}, year, monthOfYear, dayOfMonth).show();

			break;
		case R.id.singlechatsetting_image:
			String devID = softApplication.getModelactivity_devID();
			// The switch is flipped at once, before the server answers. lockSwitch sends the new
			// state and flips it back if the request gets no reply.
			singlechatsetting_image.setSelected(!singlechatsetting_image
					.isSelected());
			lockSwitch(devID, singlechatsetting_image.isSelected());
			break;
		case R.id.tv_share:
			String fid = softApplication.getModelactivity_devID();
			Intent intent_qr = new Intent(softApplication,
					QRcodeShareActivity.class);
			intent_qr.putExtra("fid", fid);
			// Passes on the devName extra this activity was started with, along with the device ID
			// as "fid".
			intent_qr.putExtra("devName", getIntent().getStringExtra("devName"));
			startActivityForResult(intent_qr, REQUEST_SHARE_QRCODE);
			break;
		case R.id.tv_quickly_identify:
			// The refresh request runs on a worker thread while the dialog opens. The dialog
			// closes on failure in refreshDeviceData, or when refreshDeviceInfo receives the
			// matching device event.
			refreshDeviceData();
			showQuicklyDialog();
			break;

		case R.id.main_title_back_linear3:
			saveDeviceData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results are ignored, and so is the share screen's result, which has no case
		// here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_INFRA_TYPE:
				if (data != null) {
					// Only the name of the returned item is shown. saveDeviceData later sends that
					// label text as infraType.
					AddDeviceinfraTypeBeen infraBean = (AddDeviceinfraTypeBeen) data
							.getSerializableExtra("infra");

					setdevice_devicehongwai_tv.setText(infraBean
							.getInfratype_name());
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any quick-identify dialog so it does not outlive the window.
		deletQuicklyDialog();
	}

	/**
	 * Built lazily on the first showQuicklyDialog call and kept for reuse until deletQuicklyDialog
	 * clears it.
	 */
	private CustomDialog customDialog;

	/**
	 * Builds the full-screen dialog once, sizes its picture and starts the progress animation.
	 * Later calls only show the same instance again.
	 */
	private void showQuicklyDialog() {
		if (customDialog == null) {
			customDialog = new CustomDialog(this,
					DensityUtil.getWidth(softApplication),
					DensityUtil.getHeight(softApplication),
					R.layout.layout_infra_indentify_quickly, R.style.dialog,
					false);
			((TextView) customDialog.findViewById(R.id.tv_auto)).setLines(2);
			ImageView image = (ImageView) customDialog.findViewById(R.id.image);
			int screenWidth = DensityUtil.getWidth(softApplication);
			// Keeps the picture at a 27:20 width-to-height ratio. A 1080-pixel-wide screen gives
			// 1080 * 20 / 27 = 800 pixels of height.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth * 20 / 27);
			image.setLayoutParams(params);
			ImageView progress = (ImageView) customDialog
					.findViewById(R.id.progress);
			// Assumes the progress view's background is an AnimationDrawable. The animation starts
			// only when the dialog is built.
			AnimationDrawable ad = (AnimationDrawable) progress
					.getBackground();
			ad.start();
		}
		customDialog.show();
	}

	/**
	 * Hides the dialog but keeps it, so the next quick-identify tap reuses it.
	 */
	private void dismissQuicklyDialog() {
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.dismiss();
		}
	}

	/**
	 * Unlike dismissQuicklyDialog, this drops the dialog and also finishes the activity, but only
	 * when a dialog was ever created.
	 */
	private void deletQuicklyDialog() {
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
			finish();
		}
	}

	/**
	 * Runs on the main thread and is the single place where worker results and dialog choices
	 * update the views.
	 */
	private class SubInterfaceHandler extends BaseActivity.InterfaceHandler {
		public SubInterfaceHandler(Activity mactivity) {
			super(mactivity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Drops every message when canGoNext() is false, before the base handler sees it.
			if (!canGoNext()) {
				return;
			}
			super.handleMessage(msg);

			switch (msg.what) {
			case GETDEVICETYPE:
				String type = (String) msg.obj;
				if (type != null) {
					// Dialog results arrive as text, an underscore and the chosen index. "Name_2"
					// shows "Name" and selects devicetypelist.get(2), so the list must not change
					// between opening the dialog and this message.
					String[] sp = type.split("_");
					setdevice_devicetype_tv.setText(sp[0]);
					int index = Integer.parseInt(sp[1]);
					deviceTypeBeen = devicetypelist.get(index);
					// Passing "" clears the infrared label, because a new category needs a new
					// infrared choice.
					initByDeviceType(deviceTypeBeen.getDevicetype_bigtype(), "");
				}
				break;
			case GETDEVICEINFRATYPE:
				String typeinfra = (String) msg.obj;
				if (typeinfra != null) {
					String[] sp = typeinfra.split("_");
					setdevice_devicehongwai_tv.setText(sp[0]);
				}
				break;
			case GETDEVICEBRAND:
				String devicebrand = (String) msg.obj;
				if (devicebrand != null) {
					String[] sp = devicebrand.split("_");
					setdevice_devicebrand_tv.setText(sp[0]);
				}
				break;
			case GETTIME:
				String time = (String) msg.obj;
				setdevice_devicetime_tv.setText(time);
				break;

			// Save succeeded: the family data is requeried, the new type and its big type are
			// written to the local friend table and the shared device record, and the caller gets
			// RESULT_OK with "IDID" set to "1".
			case HANDLE_SAVE_SUCC:
				CommonUtil.queryFamily();// 重新取家庭信息

				String devType = setdevice_devicetype_tv.getText().toString()
						.trim();
				// The big type is derived from the type name shown, not from deviceTypeBeen.
				String bigtype = DeviceTypeUtil.getBigTypeByTypeName(devType);
				String devID = softApplication.getModelactivity_devID();
				appDataBaseHelper.updataFriendInfo(db, devID, devType, bigtype,
						softApplication.getOpenFireUid());
				FriendInfo deviceBeen = softApplication.getDeviceBeen();
				deviceBeen.devType = devType;
				deviceBeen.bigType = bigtype;
				Intent intent1 = new Intent();
				intent1.putExtra("IDID", "1");
				setResult(RESULT_OK, intent1);
				finish();
				break;
			// Fills the form from the D8B0 reply. An empty or null purchase date shows the "choose
			// a date" prompt instead.
			case HANDLE_REQUEST_SUCC:
				UpdateDeviceInfoResponse mUpdateDeviceInfoResponse = (UpdateDeviceInfoResponse) msg.obj;
				setdevice_devicetype_tv.setText(mUpdateDeviceInfoResponse.devType);
				setdevice_devicename_ev.setText(mUpdateDeviceInfoResponse.devName);
				setdevice_devicebrand_tv.setText(mUpdateDeviceInfoResponse.brand);
				setdevice_devicemodel_ev.setText(mUpdateDeviceInfoResponse.devSerial);
				setdevice_deviceserial_number_ev.setText(mUpdateDeviceInfoResponse.model);
				String buyDay = mUpdateDeviceInfoResponse.buyDay;
				if ("".equals(buyDay) || buyDay == null) {
					setdevice_devicetime_tv.setText("请选择日期");
				} else {
					setdevice_devicetime_tv.setText(buyDay);
				}
				/** 更新固件信息 **/
				String devID2 = softApplication.getModelactivity_devID();
				// The version field may arrive as a quoted JSON string. A leading quote causes the
				// first and last characters to be removed before parsing, so "\"{...}\"" becomes
				// "{...}". The ROMVersion and HWVersion keys are then read.
				String version = mUpdateDeviceInfoResponse.version;
				if (StringUtil.isNotNull(version)) {
					if (version.startsWith("\"")) {
						version = version.substring(1,version.length() - 1);
					}
					JSONObject pjb = JSONObject.parseObject(version);
					String ROMVersion = pjb.getString("ROMVersion");
					String HWVersion = pjb.getString("HWVersion");
					ukong_serial.setText(devID2);
					ukong_soft_version.setText(ROMVersion);
					ukong_hard_version.setText(HWVersion);
				}
				// Uses the big type stored on the shared device record, not one derived from the
				// reply, and shows the reply's infraName.
				initByDeviceType(softApplication.getDeviceBeen().bigType,
						mUpdateDeviceInfoResponse.infraName);
				break;
			// Sent after lockSwitch gets a reply. It syncs the share button with the switch state
			// the user already set.
			case HANDLE_SHARE_RESULT:
				if (singlechatsetting_image.isSelected()) {
					tv_share.setVisibility(View.VISIBLE);
				} else {
					tv_share.setVisibility(View.GONE);
				}
				break;
			// Only a D8B0 reply changes anything. sharing "1" turns the switch on and shows the
			// share button; null, empty or any other value turns both off.
			case GET_SHARE_RESULT:
				String result = (String) msg.obj;
				JSONObject jb = JSONObject.parseObject(result);
				String rtn = jb.getString("RTN");
				if ("D8B0".equals(rtn)) {
					JSONObject ja = jb.getJSONObject("devCurrInfo");
					String str = ja.getString("sharing");
					boolean b = false;
					if (StringUtil.isNullOrEmpty(str)) {
						b = false;
					} else {
						b = "1".equals(str);
					}

					singlechatsetting_image.setSelected(b);
					if (b) {
						tv_share.setVisibility(View.VISIBLE);
					} else {
						tv_share.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Receives device events from the base activity. Only event type 4355 is handled, and it
	 * expects the device ID in argus[3].
	 */
	@Override
	public void refreshDeviceInfo(int eventType, String... argus) {

		switch (eventType) {
		case 4355:
			String devID = argus[3];
			String friendId = softApplication.getModelactivity_devID();
			LogUtil.log("红外变更 chatDeviceActivity : " + friendId + " - "
					+ devID);
			// Matches when the open device's ID contains the event's ID. The quick-identify dialog
			// is then removed, which also finishes the activity.
			if (friendId.contains(devID)) {
				LogUtil.log("红外变更成功");
				deletQuicklyDialog();
			}
			break;
		}
	}

	/**
	 * Called synchronously on the worker thread at the end of requestDeviceDate. A null reply is
	 * dropped with no toast, leaving the switch in its current state.
	 */
	private void requestShareStatues() {
		final String devID = softApplication.getModelactivity_devID();
		JSONObject jb = new JSONObject();
		jb.put("CMD", "D8A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("devID", devID);
		jb.put("return", "sharing");
		String reponse = HttpRequestUtil.requestPost(jb
				.toJSONString());
		if (reponse != null) {
			mInterfaceHandler.obtainMessage(GET_SHARE_RESULT, reponse)
					.sendToTarget();
		}
	}

	/** 请求设备信息 **/
	private static final String DEVINFO_INFRA_TYPE = "infra_type";
	/**
	 * Private file names under which the raw infrared-type and device-type replies are cached.
	 */
	private static final String DEVINFO_DEV_TYPE = "dev_type";

	/**
	 * Runs three requests in order on one worker thread: device types, infrared types, then the
	 * device's own values. It ends with requestShareStatues. A null reply at any step shows a
	 * timeout toast and stops the steps after it.
	 */
	private void requestDeviceDate() {

		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				showProgress("数据加载中...");

				boolean isNeedFlush = false;
				long requestUpdateTime = sharedp.getRequestUpdateTime();
				// 24 * 60 * 60 * 1000 = 86,400,000 ms. Once that much time has passed since the
				// stored timestamp, both cached lists are skipped and fetched again.
				if (System.currentTimeMillis() - requestUpdateTime > 24 * 60 * 60 * 1000) {
					// 如果当前系统时间和上次请求时间超过24小时，就从服务器重新获取新数据
					isNeedFlush = true;
				}
				String response = null;
				if (!isNeedFlush) {
					response = CommonUtil.getPrivateFile(softApplication,
							DEVINFO_DEV_TYPE);
				}
				// Also reached when the cache file is missing or empty, even within the 24 hours.
				if(StringUtil.isNullOrEmpty(response)){
					JSONObject jb = new JSONObject();
					jb.put("CMD", "A9A0");
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
					jb.put("IMGroup", "");
					jb.put("get", "devType");// 更新devType类型
					response = HttpRequestUtil.requestPost(jb
							.toJSONString());// 请求数据

				}
				if (response == null) {
					showToastHandle("请求超时");
					dismissProgress();
					return;
				}
				SearchDeviceTypeParser searchDeviceTypeParser = new SearchDeviceTypeParser();
				SearchDeviceTypeResponse mSearchDeviceTypeResponse = searchDeviceTypeParser
						.parse(response);// 解析数据
				// Only an A9B0 reply replaces the list and rewrites the cache. Any other reply
				// keeps the previous list and the parse continues to the next step.
				if ("A9B0".equals(mSearchDeviceTypeResponse.RTN)) {// 解析成功
					devicetypelist = mSearchDeviceTypeResponse.devicetypelist;
					CommonUtil.savePrivateFiles(softApplication, DEVINFO_DEV_TYPE, response);
				}
				// Cleared so the cached device-type text cannot be reused as the infrared reply.
				response = null;
				if (!isNeedFlush) {
					response = CommonUtil.getPrivateFile(softApplication,
							DEVINFO_INFRA_TYPE);
				}
				// The request for infrared types is scoped to the current device's type name.
				if (StringUtil.isNullOrEmpty(response) || isNeedFlush) {
					JSONObject jb = new JSONObject();
					jb.put("CMD", "A9A0");
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
					jb.put("IMGroup", "");
					jb.put("devType", softApplication.getDeviceBeen().devType);
					jb.put("get", "infraType");// 更新红外类型
					response = HttpRequestUtil.requestPost(jb
							.toJSONString());// 请求数据
				}
				if (response == null) {
					showToastHandle("请求超时");
					dismissProgress();
					return;
				}
				SearchDeviceinfraTypeParser searchDeviceinfraTypeParser = new SearchDeviceinfraTypeParser();
				mSearchDeviceinfraTypeResponse = searchDeviceinfraTypeParser
						.parse(response);// 返回类型请求数据
				if ("A9B0".equals(mSearchDeviceinfraTypeResponse.RTN)) {// 解析成功
					adddeviceinfratypelist = mSearchDeviceinfraTypeResponse.adddeviceinfratypelist;
					CommonUtil.savePrivateFiles(softApplication, DEVINFO_INFRA_TYPE,
							response);
					// The refresh timestamp moves only here, after a successful infrared reply, so
					// a failure here causes a full refetch on the next load.
					sharedp.setRequestUpdateTime(System.currentTimeMillis());
				}
				// Field names the D8A0 query asks the server to return for this device.
				String myreturn = "devName,devType,model,brand,infraType,buyDay,devSerial,infraName,version";
				String devid = softApplication.getModelactivity_devID();// 获取设备ID
				JSONObject jb = new JSONObject();
				jb.put("CMD", "D8A0");
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("IMGroup", "");
				jb.put("devID", devid);
				jb.put("return", myreturn);// 查询设备最新信息
				response = HttpRequestUtil.requestPost(jb
						.toJSONString());// 请求数据
				if (response == null) {
					showToastHandle("请求超时");
					dismissProgress();
					return;
				}
				UpdateDeviceInfoParser updateDeviceInfoParser = new UpdateDeviceInfoParser();
				UpdateDeviceInfoResponse mUpdateDeviceInfoResponse = updateDeviceInfoParser
						.parse(response);// 解析更新设备信息返回的数据
				// Any reply other than D8B0 leaves the form blank without a toast, and the share
				// query still runs.
				if ("D8B0".equals(mUpdateDeviceInfoResponse.RTN)) {
					mInterfaceHandler.obtainMessage(HANDLE_REQUEST_SUCC,
							mUpdateDeviceInfoResponse).sendToTarget();
				}
				requestShareStatues();
				dismissProgress();

			}
		});
	}

	/**
	 * 保存设备信息
	 */
	private void saveDeviceData() {
		// Validates on the main thread, builds the F0A0 body, then posts it on a worker thread.
		// Every failed check shows a toast and returns before any request is made.
		final String devID = softApplication.getModelactivity_devID();
		String devName = setdevice_devicename_ev.getText().toString().trim();
		// The special-character check runs before the empty check, so an empty name reaches
		// VerifyCheck first.
		if (!VerifyCheck.isDeviceNameVerify(devName)) {
			showToastHandle("设备名称不能包含特殊字符");
			return;
		}
		String devType = setdevice_devicetype_tv.getText().toString().trim();
		String infraType = setdevice_devicehongwai_tv.getText().toString().trim();
		if (StringUtil.isNullOrEmpty(devType)) {
			ToastUtil.showToast(getApplicationContext(), "请输入设备类型");
			return;
		}
		if (StringUtil.isNullOrEmpty(devName)) {
			ToastUtil.showToast(getApplicationContext(), "请输入设备名称");
			return;
		}
		// These stay empty unless the category is KGHW, so the other categories send blanks for
		// them.
		String model = "";
		String brand = "";
		String buyDay = "";
		String devSerial = "";

		// The category comes from deviceTypeBeen, which changes only when a type is picked from
		// the chooser. KGKJ and KGTV need an infrared type but no details.
		if ("KGKJ".equals(deviceTypeBeen.getDevicetype_bigtype())
				|| "KGTV".equals(deviceTypeBeen.getDevicetype_bigtype())) {
			if (StringUtil.isNullOrEmpty(infraType)) {
				ToastUtil.showToast(getApplicationContext(), "请选择红外类型");
				return;
			}
		} else if ("KGHW".equals(deviceTypeBeen.getDevicetype_bigtype())) {
			// The serial-number box feeds "model" and the model box feeds "devSerial".
			model = setdevice_deviceserial_number_ev.getText().toString()
					.trim();
			brand = setdevice_devicebrand_tv.getText().toString().trim();
			buyDay = setdevice_devicetime_tv.getText().toString().trim();
			devSerial = setdevice_devicemodel_ev.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(infraType)) {
				ToastUtil.showToast(getApplicationContext(), "请选择红外类型");
				return;
			}
		} else {
			// For any other category, including KG, the infrared label is ignored and sent empty.
			infraType = "";
		}
		final JSONObject jb = new JSONObject();
		jb.put("CMD", "F0A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("devID", devID);
		jb.put("devName", devName);
		jb.put("devType", devType);
		jb.put("model", model);
		jb.put("brand", brand);
		jb.put("buyDay", buyDay);
		jb.put("devSerial", devSerial);
		jb.put("infraType", infraType);

		// Records the save tap before the request is sent.
		ActionHelper.buttonAction("set_device_type");

		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				showProgress("保存修改...");
				LogUtil.log(jb.toJSONString());
				String response = HttpRequestUtil.requestPost(jb
						.toJSONString());// 获取更新设备信息返回的数据
				if (response == null) {
					showToastHandle("请求超时");
					dismissProgress();
					return;
				}
				SendDevicTypeParser sendDevicTypeParser = new SendDevicTypeParser();
				SendDevicTypeResponse response2 = (SendDevicTypeResponse) sendDevicTypeParser
						.parse(response);// 解析服务器返回的更新设备信息
				// Only F0B0 counts as saved. The handler then updates local data and finishes the
				// activity.
				if ("F0B0".equals(response2.RTN)) {// 解析成功
					mInterfaceHandler.obtainMessage(HANDLE_SAVE_SUCC)
							.sendToTarget();
				} else {
					showToastHandle("信息修改失败");
				}
				dismissProgress();
			}

		});// 保存修改后的设备类型

	}

	/**
	 * 发送刷新更新最新数据
	 */
	private void refreshDeviceData() {
		// Sends the same F0A0 command with only regIrDaRequest set to the current time, formatted
		// with DateUtil.yyyyMMddHHmmss. It asks the server to start infrared identification for
		// this device.
		String devID = softApplication.getModelactivity_devID();
		final JSONObject jb = new JSONObject();
		jb.put("CMD", "F0A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("devID", devID);
		jb.put("regIrDaRequest", DateUtil.yyyyMMddHHmmss.format(new Date(System.currentTimeMillis())));
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				LogUtil.log(jb.toJSONString());
				String response = HttpRequestUtil.requestPost(jb
						.toJSONString());// 获取更新设备信息返回的数据
				// On a null or unexpected reply the dialog is hidden but kept. On F0B0 only a log
				// line is written, and the dialog stays open until the device event arrives.
				if (response == null) {
					LogUtil.log("refresh 失败");
					dismissQuicklyDialog();
					showToastHandle(R.string.network_is_not_available);
					return;
				}
				SendDevicTypeParser sendDevicTypeParser = new SendDevicTypeParser();
				SendDevicTypeResponse response2 = (SendDevicTypeResponse) sendDevicTypeParser
						.parse(response);// 解析服务器返回的更新设备信息
				if ("F0B0".equals(response2.RTN)) {// 解析成功
					LogUtil.log("refresh 成功");
				} else {
					LogUtil.log("refresh 失败");
					dismissQuicklyDialog();
					showToastHandle(R.string.network_is_not_available);
				}
			}

		});

	}

	/**
	 * Sends sharing "1" or "0" for the device when the device network is available. Otherwise it
	 * only shows a toast, and the switch keeps the state set in onClickEvent.
	 */
	private void lockSwitch(final String devID, final boolean lock) {

		if (NetUtil.isNetDeviceAvailable(softApplication)) {
			Executors.newCachedThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					JSONObject jb = new JSONObject();
					jb.put("CMD", "AMA0");
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
					jb.put("IMGroup", "");
					jb.put("devID", devID);
					jb.put("sharing", lock ? "1" : "0");
					String response = HttpRequestUtil.requestPost(jb
							.toJSONString());
					if (response == null) {
						showToastHandle(lock ? "打开共享失败" : "关闭共享失败");
						// The switch goes back to where it was, on the UI thread.
						mInterfaceHandler.post(new Runnable() {
							@Override
							public void run() {
								singlechatsetting_image.setSelected(!lock);
							}
						});
						return;
					}

					// Any non-null reply counts as success; its content is not parsed.
					mInterfaceHandler.sendEmptyMessage(HANDLE_SHARE_RESULT);
				}
			});
		} else {
			showToastHandle(R.string.network_is_not_available);
		}

	}

	/**
	 * Kept from the last infrared-type parse so initByDeviceType can swap in the list for each
	 * category.
	 */
	private SearchDeviceinfraTypeResponse mSearchDeviceinfraTypeResponse;

	/** 根据设备类型设置 **/
	private void initByDeviceType(String bigType, String infraName) {
		// Null keeps the current label; "" clears it.
		if (infraName != null) {
			setdevice_devicehongwai_tv.setText(infraName);
		}
		// KGHW shows both the model/date section and the infrared row. KGKJ and KGTV show only the
		// infrared row, KG hides both, and any other value leaves visibility unchanged.
		if ("KGHW".equals(bigType)) {
			setdevice_linear.setVisibility(View.VISIBLE);
			setdevice_devicehongwai_linear.setVisibility(View.VISIBLE);
			// Each category replaces the infrared list with its own sublist once the infrared
			// reply has been parsed; before that the list is left as loaded.
			if (mSearchDeviceinfraTypeResponse != null) adddeviceinfratypelist = mSearchDeviceinfraTypeResponse.infraTypeHw;
		} else if ("KGKJ".equals(bigType)) {
			setdevice_linear.setVisibility(View.GONE);
			setdevice_devicehongwai_linear.setVisibility(View.VISIBLE);
			if (mSearchDeviceinfraTypeResponse != null) adddeviceinfratypelist = mSearchDeviceinfraTypeResponse.infraTypeKj;
		} else if ("KG".equals(bigType)) {
			setdevice_linear.setVisibility(View.GONE);
			setdevice_devicehongwai_linear.setVisibility(View.GONE);
		} else if ("KGTV".equals(bigType)) {
			setdevice_linear.setVisibility(View.GONE);
			setdevice_devicehongwai_linear.setVisibility(View.VISIBLE);
			if (mSearchDeviceinfraTypeResponse != null) adddeviceinfratypelist = mSearchDeviceinfraTypeResponse.infraTypeTv;
		}
	}

}
