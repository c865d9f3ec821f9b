/*
 * Screen for viewing and editing one device's details, the device being the one the application
 * currently holds. Setup creates the handler, wires the views and then calls requestDeviceDate,
 * which on a worker thread loads device types and infrared types (from cached private files, or
 * over HTTP when the cache is missing or over a day old), then fetches the device's stored
 * details. Those details, and every picker result, reach the views only as messages to
 * SubInterfaceHandler, keyed by the int codes declared here. Saving validates the form and posts
 * an F0A0 request on a worker thread; on F0B0 the handler updates the local database and the
 * in-memory device, then finishes with RESULT_OK.
 */
package com.brameria.smartaircondition.mainc_communicationlist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.action.ActionHelper;
import com.brameria.smartaircondition.aircmd.DeviceTypeUtil;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.home.bean.UpdateDeviceInfoResponse;
import com.brameria.smartaircondition.home.parser.UpdateDeviceInfoParser;
import com.brameria.smartaircondition.mainc_communicationlist.been.AddDeviceinfraTypeBeen;
import com.brameria.smartaircondition.mainc_communicationlist.been.DeviceTypeBeen;
import com.brameria.smartaircondition.mainc_communicationlist.been.SearchDeviceTypeResponse;
import com.brameria.smartaircondition.mainc_communicationlist.been.SearchDeviceinfraTypeResponse;
import com.brameria.smartaircondition.mainc_communicationlist.been.SendDevicTypeResponse;
import com.brameria.smartaircondition.mainc_communicationlist.parser.SearchDeviceTypeParser;
import com.brameria.smartaircondition.mainc_communicationlist.parser.SearchDeviceinfraTypeParser;
import com.brameria.smartaircondition.mainc_communicationlist.parser.SendDevicTypeParser;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DialogUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.util.VerifyCheck;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The handler below is a static nested class that reaches this activity through getActivity().
 */
@SuppressLint("HandlerLeak")
public class SetDeviceActivity extends BaseActivity {
	private LinearLayout setdevice_devicehongwai_linear,setdevice_linear ;
	private TextView 	 setdevice_devicehongwai_tv;
	private TextView 	 setdevice_devicetype_tv,setdevice_devicetime_tv,setdevice_devicebrand_tv;
	private EditText setdevice_devicename_ev,setdevice_deviceserial_number_ev,setdevice_devicemodel_ev;
	/**
	 * Infrared types, first the full list from the A9B0 response, later replaced by
	 * initByDeviceType with the sublist for the chosen big type; it must be non-empty before
	 * SortInfraActivity can be opened.
	 */
	private List<AddDeviceinfraTypeBeen> adddeviceinfratypelist;
	/**
	 * Device types from the A9B0 response; the handler indexes into it with the number carried in
	 * the type picker's result, so it must not change between building the dialog and handling the
	 * pick.
	 */
	private List<DeviceTypeBeen> devicetypelist;
	/**
	 * Kept so initByDeviceType can swap in the per-type infrared sublists; null until the infrared
	 * response has been parsed.
	 */
	private SearchDeviceinfraTypeResponse mSearchDeviceinfraTypeResponse;
	/**
	 * Default date for the purchase-date picker, set to today; onDateSet's parameters shadow
	 * these, so a pick does not change them.
	 */
	private int year,monthOfYear, dayOfMonth;
	/**
	 * Seeded from the application's device and replaced when a type is picked; saveDeviceData
	 * reads its big type, not the label, to decide which fields to require and send.
	 */
	private DeviceTypeBeen deviceTypeBeen;// 当前的设备类型
	
	/**
	 * what codes for picker results posted to mInterfaceHandler; each must differ from the other
	 * codes handled in SubInterfaceHandler.
	 */
	private static final int GETDEVICETYPE=1000;
	private static final int GETDEVICEINFRATYPE=1001;
	private static final int GETDEVICEBRAND=1002;
	protected static final int GETTIME = 1003;

	/**
	 * Handler codes for loaded details and successful save, plus the request code for
	 * SortInfraActivity.
	 */
	private static final int	 HANDLE_REQUEST_SUCC = 8449;
	private static final int	 HANDLE_SAVE_SUCC = 8450;
	private static final int	 REQUEST_INFRA_TYPE = 8213;
	/**
	 * Private file names under which the raw type and infrared-type responses are cached.
	 */
	private static final String DEVINFO_DEV_TYPE = "dev_type";
	private static final String DEVINFO_INFRA_TYPE = "infra_type";

	@Override
	public void setContentLayout() {
		setContentView(R.layout.setdevice);
		// Must follow setContentView, because binding looks the views up in the inflated layout;
		// initView already uses rlFrequency.
		ButterKnife.bind(this);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Both lists start empty, so the pickers report failure until the background load fills
		// them.
		devicetypelist=new ArrayList<DeviceTypeBeen>();
		adddeviceinfratypelist=new ArrayList<AddDeviceinfraTypeBeen>();
		 Calendar  calendar=Calendar.getInstance();
		 year = calendar.get(Calendar.YEAR);
		 monthOfYear = calendar.get(Calendar.MONTH);
		 dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		 // Created before initView and the background load, since both post messages to it.
		 mInterfaceHandler = new SubInterfaceHandler(this);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.main_title_title)).setText(R.string._device_info);
		TextView  main_title_next_tv=(TextView) findViewById(R.id.main_title_next_tv);
		main_title_next_tv.setText(R.string._save);
		main_title_next_tv.setPadding(20, 10, 20, 10);
		main_title_next_tv.setVisibility(View.VISIBLE);
		// The back button finishes without saving; main_title_back_linear3 is the save action.
		findViewById(R.id.main_title_back_linear).setOnClickListener(this);
		findViewById(R.id.main_title_back_linear3).setOnClickListener(this);
		findViewById(R.id.setdevice_devicetype_relative).setOnClickListener(this);
		findViewById(R.id.setdevice_devicebrand_relative).setOnClickListener(this);
		findViewById(R.id.setdevice_devicetime_relative).setOnClickListener(this);
		findViewById(R.id.setdevice_devicehongwai_relative).setOnClickListener(this);
		setdevice_devicename_ev=(EditText) findViewById(R.id.setdevice_devicename_ev);
		setdevice_devicemodel_ev=(EditText) findViewById(R.id.setdevice_devicemodel_ev);
		setdevice_deviceserial_number_ev=(EditText) findViewById(R.id.setdevice_deviceserial_number_ev);
		setdevice_devicetype_tv=(TextView) findViewById(R.id.setdevice_devicetype_tv);
		setdevice_devicebrand_tv=(TextView) findViewById(R.id.setdevice_devicebrand_tv);
		setdevice_devicetime_tv=(TextView) findViewById(R.id.setdevice_devicetime_tv);
		setdevice_devicehongwai_tv=(TextView) findViewById(R.id.setdevice_devicehongwai_tv);
		setdevice_linear=(LinearLayout) findViewById(R.id.setdevice_linear);
		setdevice_devicehongwai_linear=(LinearLayout) findViewById(R.id.setdevice_devicehongwai_linear);
		// 定频
		rlFrequency.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		// Seeding from the application's device lets saveDeviceData validate correctly even if the
		// user never opens the type picker.
		deviceTypeBeen = new DeviceTypeBeen();
		deviceTypeBeen.setDevicetype_bigtype(softApplication.getDeviceBeen().bigType);
		deviceTypeBeen.setDevicetypename(softApplication.getDeviceBeen().devType);
		CommonUtil.hideSoftKey(this);
		// Runs on a worker thread, so the lists fill in after the screen is shown.
		requestDeviceDate();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		// Preselects the current label's entry, falling back to 0 when nothing matches; for
		// example label "变频" gives index 1.
		case R.id.rl_setdevice_frequency: { // 选择额定频率
			String[] frequencies = {"定频", "变频"};
			String mFrequency = tvFrquency.getText().toString();
			int index = 0;
			for (int i = 0; i < frequencies.length; i++) {
				if (frequencies[i].equals(mFrequency)) {
					index = i;
					break;
				}
			}
			DialogUtil.showAlertDialog(this, frequencies, "请选择", index, mInterfaceHandler, GET_DEVICE_FREQUENCY);
			break;
		}

		case R.id.main_title_back_linear:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.setdevice_devicetype_relative:
			// The list is empty until the type request succeeds, so the picker is refused rather
			// than shown blank.
			if(devicetypelist==null || devicetypelist.size()==0){
				ToastUtil.showToast(softApplication, "获取设备类型失败");
				return;
			}
			// The preselected row is the one whose name equals the current label (the last match
			// if names repeat), otherwise row 0.
			String devType = setdevice_devicetype_tv.getText().toString();
			int deviceop=0;
			  String[] array_devicetype= new String[devicetypelist.size()];
			  for (int i = 0; i < devicetypelist.size(); i++) {
				  array_devicetype[i]=devicetypelist.get(i).getDevicetypename();
				  if(devType.equals(array_devicetype[i])){
					  deviceop=i;
				  }
			}
			DialogUtil.showAlertDialog(this,array_devicetype , "请选择设备类型", deviceop, mInterfaceHandler, GETDEVICETYPE);
			break;
		case R.id.setdevice_devicehongwai_relative:
			// Hands SortInfraActivity whichever list initByDeviceType last chose; the pick returns
			// through onActivityResult.
			if(adddeviceinfratypelist==null || adddeviceinfratypelist.size()==0){
				ToastUtil.showToast(softApplication, "获取红外类型失败");
				return;
			}
			Intent intent = new Intent(softApplication, SortInfraActivity.class);
			// The cast requires the runtime list to be Serializable, or putExtra fails at runtime.
			intent.putExtra("adddeviceinfratypelist", (Serializable) adddeviceinfratypelist);
			startActivityForResult(intent, REQUEST_INFRA_TYPE);
			break;
		case R.id.setdevice_devicebrand_relative:
			 // Fixed brand list with row 0 always preselected, regardless of the current label.
			 String[] array_devicebrand= {"TCL","海尔","格力","美的","春兰","三菱","东芝","日立"};
			DialogUtil.showAlertDialog(this,array_devicebrand , "请选择设备品牌", 0, mInterfaceHandler, GETDEVICEBRAND);
			break;
		case R.id.setdevice_devicetime_relative:
			DatePickerDialog	dialog = new DatePickerDialog(SetDeviceActivity.this,new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
					// timeInMillis is read before the date fields are set, and setting them keeps
					// the time of day, so picking today gives equal values and is accepted, while
					// tomorrow is larger and rejected.
					Calendar mCalendar = Calendar.getInstance();
					long timeInMillis = mCalendar.getTimeInMillis();
					mCalendar.set(Calendar.YEAR, year);  
					mCalendar.set(Calendar.MONTH, monthOfYear);  
					mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					long timeNow = mCalendar.getTimeInMillis();
					if (timeNow > timeInMillis) {
						showToastHandle("购买日期不能超过今天");
					} else {
						// monthOfYear is zero-based, so 0 is shown as 1; the parts are not
						// zero-padded.
						mInterfaceHandler.obtainMessage(GETTIME, year+"-"+(monthOfYear+1)+"-"+dayOfMonth).sendToTarget();
					}
				}
			}, year, monthOfYear, dayOfMonth);
			dialog.show();
			break;
		case R.id.main_title_back_linear3:
			saveDeviceData();
			break;
		default:
			break;
		}
	}
	
	 /**
	  * Acts only when canGoNext() allows, and lets the base class see each message before the
	  * cases below.
	  */
	 private static class SubInterfaceHandler extends InterfaceHandler {
		 
		 
		 public SubInterfaceHandler(Activity activity) {
				super(activity);
			}

			@Override
			public void handleMessage(Message msg) {
				if (canGoNext()) {
					super.handleMessage(msg);
					SetDeviceActivity activity = (SetDeviceActivity) getActivity();
					switch (msg.what) {
					case GETDEVICETYPE:
						String type=(String) msg.obj;
						if(type!=null){
							// Result text is "name_index"; sp[1] indexes devicetypelist, and the
							// empty infraName passed on clears the infrared label so a type change
							// needs a fresh infrared pick.
							String[] sp = type.split("_");
							activity.setdevice_devicetype_tv.setText(sp[0]);
							int index = Integer.parseInt(sp[1]);
							activity.deviceTypeBeen = activity.devicetypelist.get(index);
							activity.initByDeviceType(activity.deviceTypeBeen.getDevicetype_bigtype(), "");
						}
						break;
					case GETDEVICEINFRATYPE:
						String typeinfra=(String) msg.obj;
						if(typeinfra!=null){
							// Only the text before the first "_" is shown; any index part is
							// ignored.
							String[] sp = typeinfra.split("_");
							activity.setdevice_devicehongwai_tv.setText(sp[0]);
						}
						break;
					case GETDEVICEBRAND:
						String devicebrand=(String) msg.obj;
						if(devicebrand!=null){
							String[] sp = devicebrand.split("_");
							activity.setdevice_devicebrand_tv.setText(sp[0]);
						}
						break;
					case GETTIME:
						// Already formatted by onDateSet, so it is shown as is.
						String time=(String) msg.obj;
						activity.setdevice_devicetime_tv.setText(time);
						break;
					case GET_DEVICE_FREQUENCY:
						String deviceFrequency = (String) msg.obj;
						if (deviceFrequency != null) {
							String[] sp = deviceFrequency.split("_");
							activity.tvFrquency.setText(sp[0]);
						}
						break;
					case HANDLE_REQUEST_SUCC:
						UpdateDeviceInfoResponse mUpdateDeviceInfoResponse = (UpdateDeviceInfoResponse) msg.obj;
						activity.setdevice_devicetype_tv.setText(mUpdateDeviceInfoResponse.devType);
						activity.setdevice_devicename_ev.setText(mUpdateDeviceInfoResponse.devName);
						activity.setdevice_devicebrand_tv.setText(mUpdateDeviceInfoResponse.brand);
						// Serial goes into the model field and model into the serial field;
						// saveDeviceData reads them back the same crossed way, so a load-then-save
						// round trip keeps each value in place.
						activity.setdevice_devicemodel_ev.setText(mUpdateDeviceInfoResponse.devSerial);
						activity.setdevice_deviceserial_number_ev.setText(mUpdateDeviceInfoResponse.model);
						String time2 = mUpdateDeviceInfoResponse.buyDay;
						// An empty purchase day shows the placeholder text instead.
						activity.setdevice_devicetime_tv.setText(StringUtil.isNullOrEmpty(time2) ? "请选择日期" : time2);
						//初始化类型
						activity.softApplication.getModelactivity_devID();
						// Uses the application device's big type, and passes the stored infrared
						// name so its label shows the saved value.
						activity.initByDeviceType(activity.softApplication.getDeviceBeen().bigType, mUpdateDeviceInfoResponse.infraName);
						// 定频数据
						activity.tvFrquency.setText(mUpdateDeviceInfoResponse.frequency);
						activity.etCoolingInput.setText(mUpdateDeviceInfoResponse.coolingRatedPowerInput);
						activity.etHeatingInput.setText(mUpdateDeviceInfoResponse.heatingRatedPowerInput);
						activity.etMaxCoolingInput.setText(mUpdateDeviceInfoResponse.coolingMaxPower);
						activity.etMaxHeatingInput.setText(mUpdateDeviceInfoResponse.heatingMaxPowerInput);
						break;
					case HANDLE_SAVE_SUCC:
						CommonUtil.queryFamily();
						// The big type is derived from the label text, not from deviceTypeBeen.
						String devType = activity.setdevice_devicetype_tv.getText().toString().trim();
						String bigtype = DeviceTypeUtil.getBigTypeByTypeName(devType);
						// 同时更新数据库中家庭的表
                        String devID = activity.softApplication.getModelactivity_devID();
                        // Updates both the local database row and the in-memory FriendInfo, so
                        // other screens see the new type without reloading.
                        activity.appDataBaseHelper.updataFriendInfo(activity.db, devID, devType, bigtype, activity.softApplication.getOpenFireUid());
						FriendInfo deviceBeen = activity.softApplication.getDeviceBeen();
						deviceBeen.devType = devType;
						deviceBeen.bigType = bigtype;
						Intent intent = new Intent();
						// Marks that a save happened, unlike the back button, which returns
						// RESULT_OK without data.
						intent.putExtra("IDID", "1");
						activity.setResult(RESULT_OK, intent);
						activity.finish();
						break;
					}
				}
			}
		}
	
	/**
	 * For each infrared type in order, registers the device as that type via F0A0 and, when the
	 * reply is F0B0, sends an AEA0 control command and waits 5000 ms before the next type; a null
	 * reply skips straight to the next type.
	 */
	private void testPairAir() {
		Executors.newCachedThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				String devID = softApplication.getModelactivity_devID();
				String devName = setdevice_devicename_ev.getText().toString().trim();
				// Reads adddeviceinfratypelist from the worker thread, so it sees whichever
				// sublist initByDeviceType set last.
				for (int i = 0; i < adddeviceinfratypelist.size(); i++) {
					JSONObject jb = new JSONObject();
					jb.put("CMD", "F0A0");
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
					jb.put("IMGroup", "");
					jb.put("devID", devID);
					jb.put("devName", devName);
					jb.put("infraType", adddeviceinfratypelist.get(i).getInfratype_name());
					jb.put("devType", "空调");
					jb.put("model", "");
					jb.put("brand", "");
					jb.put("buyDay", "");
					jb.put("devSerial", "");
					LogUtil.log(jb.toJSONString());
					String response = HttpRequestUtil.requestPost(jb.toJSONString());
					if(response!=null){
						SendDevicTypeParser  sendDevicTypeParser = new SendDevicTypeParser();
						SendDevicTypeResponse pResponse = sendDevicTypeParser.parse(response);
						if ("F0B0".equals(pResponse.RTN)) {
							JSONObject jb1 = new JSONObject();
							jb1.put("CMD", "AEA0");
							jb1.put("wifiMAC", softApplication.getWifimac());
							jb1.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
							jb1.put("IMGroup", "");
							jb1.put("duration", "");
							jb1.put("devID", devID);
							jb1.put("actionID", "6");
							jb1.put("inst", "100800");
							jb1.put("exeTime", "");
							HttpRequestUtil.requestPostForDeviceContro(jb1.toJSONString());
							try {
								Log.e("FUCK", ">>>>>>>>>>>>>>>>>>>>>>>"+adddeviceinfratypelist.get(i).getInfratype_name() + " ---- "+(adddeviceinfratypelist.size()-i));
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks leave the label unchanged; a returned bean only sets the label and does
		// not alter the list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 红外分类返回
			case REQUEST_INFRA_TYPE:
				if (data != null) {
					AddDeviceinfraTypeBeen infraBean = (AddDeviceinfraTypeBeen) data.getSerializableExtra("infra");
					this.setdevice_devicehongwai_tv.setText(infraBean.getInfratype_name());
				}
				break;
			}
		}
	}


	/**
	 * 获取设备相关信息
	 */
	private void requestDeviceDate() {
		// Three requests run in sequence (device types, infrared types, device details); a null
		// response at any step shows a timeout toast, hides progress and skips the rest. The cache
		// is bypassed once the last stored timestamp is more than 86,400,000 ms old: for example,
		// after 25 hours the difference is 90,000,000, so both lists are fetched again.
		Executors.newCachedThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				showProgress("数据加载中...");
				boolean isNeedFlush = false; // 超过一天则从网络刷新
				long requestTime = sharedp.getRequestUpdateTime();
				if (System.currentTimeMillis() - requestTime > 24 * 3600 * 1000) {
					isNeedFlush = true;
				}
				String response = null;
				if (!isNeedFlush) {
					response = CommonUtil.getPrivateFile(softApplication, DEVINFO_DEV_TYPE);
				}
				// 获取本地数据.如果没有数据或者强制从网络刷新.则联网获取.
				if (StringUtil.isNullOrEmpty(response)) {
					JSONObject jb = new JSONObject();
					jb.put("CMD", "A9A0");
					jb.put("wifiMAC", softApplication.getWifimac());
					jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
					jb.put("IMGroup", "");
					jb.put("get", "devType");
					response = HttpRequestUtil.requestPost(jb.toJSONString());
				}
				if (response == null) {
					showToastHandle("请求超时");
					dismissProgress();
				} else {
					SearchDeviceTypeParser searchDeviceTypeParser = new SearchDeviceTypeParser();
					SearchDeviceTypeResponse mSearchDeviceTypeResponse = searchDeviceTypeParser.parse(response);
					// Only an A9B0 reply replaces the list and is cached; otherwise the list stays
					// as it was and loading still goes on to the infrared step.
					if ("A9B0".equals(mSearchDeviceTypeResponse.RTN)) {
						devicetypelist = mSearchDeviceTypeResponse.devicetypelist;
						CommonUtil.savePrivateFiles(softApplication, DEVINFO_DEV_TYPE, response);
					}
					// 获取红外通信列表
					response = null;
					if (!isNeedFlush) {
						response = CommonUtil.getPrivateFile(softApplication, DEVINFO_INFRA_TYPE);
					}
					// 没有本地数据则联网获取.
					if (StringUtil.isNullOrEmpty(response)) {
						JSONObject jb = new JSONObject();
						jb.put("CMD", "A9A0");
						jb.put("wifiMAC", softApplication.getWifimac());
						jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
						jb.put("IMGroup", "");
						// The infrared request is keyed by the application device's type.
						jb.put("devType", softApplication.getDeviceBeen().devType);
						jb.put("get", "infraType");
						response = HttpRequestUtil.requestPost(jb.toJSONString());
					}
					if (response == null) {
						showToastHandle("请求超时");
						dismissProgress();
					} else {
						SearchDeviceinfraTypeParser searchDeviceinfraTypeParser = new SearchDeviceinfraTypeParser();
						mSearchDeviceinfraTypeResponse = searchDeviceinfraTypeParser.parse(response);
						if ("A9B0".equals(mSearchDeviceinfraTypeResponse.RTN)) {
							adddeviceinfratypelist = mSearchDeviceinfraTypeResponse.adddeviceinfratypelist;
							CommonUtil.savePrivateFiles(softApplication, DEVINFO_INFRA_TYPE, response);
							// The timestamp is written only after the infrared step succeeds, so a
							// failure there forces a network refresh next time.
							sharedp.setRequestUpdateTime(System.currentTimeMillis());
						}
						// Fields asked for here are the ones HANDLE_REQUEST_SUCC reads from the
						// parsed response.
						String myreturn = "devName,devType,model,brand,infraType,buyDay,devSerial,infraName,version," +
								"frequency,coolingRatedPowerInput,heatingRatedPowerInput,coolingMaxPower,heatingMaxPowerInput";
						String devid = softApplication.getModelactivity_devID();
						JSONObject jb = new JSONObject();
						jb.put("CMD", "D8A0");
						jb.put("wifiMAC", softApplication.getWifimac());
						jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
						jb.put("IMGroup", "");
						jb.put("devID", devid);
						jb.put("return", myreturn);
						response = HttpRequestUtil.requestPost(jb.toJSONString());
						if (response == null) {
							showToastHandle("请求超时");
							dismissProgress();
						} else {
							UpdateDeviceInfoParser updateDeviceInfoParser = new UpdateDeviceInfoParser();
							UpdateDeviceInfoResponse mUpdateDeviceInfoResponse = updateDeviceInfoParser.parse(response);
							// Any other reply code posts nothing, leaving the form unfilled,
							// though progress is still dismissed.
							if ("D8B0".equals(mUpdateDeviceInfoResponse.RTN)) {
								mInterfaceHandler.obtainMessage(HANDLE_REQUEST_SUCC, mUpdateDeviceInfoResponse).sendToTarget();
							}
							dismissProgress();
						}
					}
				}
			}
		});
	}

	/**
	 * 保存设备信息数据
	 */
	private void saveDeviceData() {
		final String devID = softApplication.getModelactivity_devID();
		final String devName = setdevice_devicename_ev.getText().toString().trim();
		// Checks run in order (name characters, type, name empty, infrared by big type), and the
		// first failure returns before anything is sent.
		if(!VerifyCheck.isDeviceNameVerify(devName)){
			showToastHandle("设备名称不能包含特殊字符");
			return;
		}
		final String devType = setdevice_devicetype_tv.getText().toString().trim();
		String infraType = setdevice_devicehongwai_tv.getText().toString().trim();
		String model = "";
		String brand = "";
		String buyDay = "";
		String devSerial = "";
		if (StringUtil.isNullOrEmpty(devType)) {
			ToastUtil.showToast(getApplicationContext(), "请输入设备类型");
			return;
		}
		if (StringUtil.isNullOrEmpty(devName)) {
			ToastUtil.showToast(getApplicationContext(), "请输入设备名称");
			return;
		}
		// KGKJ and KGTV require an infrared type; KGHW also requires it and sends model, brand,
		// purchase day and serial; any other big type sends an empty infrared type and empty
		// detail fields.
		if ("KGKJ".equals(deviceTypeBeen.getDevicetype_bigtype()) 
				|| "KGTV".equals(deviceTypeBeen.getDevicetype_bigtype())) {  // 此两个类型都必须选择红外类型
			if (StringUtil.isNullOrEmpty(infraType)) {
				ToastUtil.showToast(getApplicationContext(), "请选择红外类型");
				return;
			}
		} else if ("KGHW".equals(deviceTypeBeen.getDevicetype_bigtype())) {
			// Read crossed to match how HANDLE_REQUEST_SUCC filled these two fields.
			model = setdevice_deviceserial_number_ev.getText().toString().trim();
			brand = setdevice_devicebrand_tv.getText().toString().trim();
			buyDay = setdevice_devicetime_tv.getText().toString().trim();
			devSerial = setdevice_devicemodel_ev.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(infraType)) {
				ToastUtil.showToast(getApplicationContext(), "请选择红外类型");
				return;
			}
		} else {
			infraType = "";
		}
		JSONObject jb = new JSONObject();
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
		// 定频参数
		jb.put("frequency", tvFrquency.getText().toString());  // 额定频率
		jb.put("coolingRatedPowerInput", etCoolingInput.getText().toString());  // 额定制冷功率
		jb.put("heatingRatedPowerInput", etHeatingInput.getText().toString());  // 额定制暖功率
		jb.put("coolingMaxPower", etMaxCoolingInput.getText().toString());  // 最大制冷功率
		jb.put("heatingMaxPowerInput", etMaxHeatingInput.getText().toString());  // 最大制暖功率
		ActionHelper.buttonAction("set_device_type");
		// Only the network call runs off the UI thread; on F0B0 the handler finishes the activity,
		// otherwise a failure toast is shown and the screen stays open.
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				showProgress("保存修改...");
				LogUtil.log(jb.toJSONString());
				String response = HttpRequestUtil.requestPost(jb.toJSONString());
				if (response == null) {
					showToastHandle("请求超时");
					dismissProgress();
				} else {
					SendDevicTypeParser sendDevicTypeParser = new SendDevicTypeParser();
					SendDevicTypeResponse pResponse = sendDevicTypeParser.parse(response);
					if ("F0B0".equals(pResponse.RTN)) {
						mInterfaceHandler.obtainMessage(HANDLE_SAVE_SUCC).sendToTarget();
					} else {
						showToastHandle("信息修改失败");
					}
					dismissProgress();
				}
			}
		});
		
	}

	/**
	 * KGHW shows both the detail panel and the infrared row, KGKJ and KGTV show only the infrared
	 * row, KG hides both, and any other value leaves visibility unchanged. A null infraName keeps
	 * the infrared label, while "" clears it; the infrared list is swapped only once the infrared
	 * response exists.
	 */
	private void initByDeviceType(String bigType, String infraName) {
		if (infraName != null) {
			this.setdevice_devicehongwai_tv.setText(infraName);
		}
		if ("KGHW".equals(bigType)) {
			setdevice_linear.setVisibility(View.VISIBLE);
			this.setdevice_devicehongwai_linear.setVisibility(View.VISIBLE);
			if (mSearchDeviceinfraTypeResponse != null) this.adddeviceinfratypelist = mSearchDeviceinfraTypeResponse.infraTypeHw;
		} else if ("KGKJ".equals(bigType)) {
			setdevice_linear.setVisibility(View.GONE);
			this.setdevice_devicehongwai_linear.setVisibility(View.VISIBLE);
			if (mSearchDeviceinfraTypeResponse != null) this.adddeviceinfratypelist = mSearchDeviceinfraTypeResponse.infraTypeKj;
		} else if ("KG".equals(bigType)) {
			setdevice_linear.setVisibility(View.GONE);
			this.setdevice_devicehongwai_linear.setVisibility(View.GONE);
		} else if ("KGTV".equals(bigType)) {
			setdevice_linear.setVisibility(View.GONE);
			this.setdevice_devicehongwai_linear.setVisibility(View.VISIBLE);
			if (mSearchDeviceinfraTypeResponse != null) this.adddeviceinfratypelist = mSearchDeviceinfraTypeResponse.infraTypeTv;
		}
	}

	/**
	 * These fields are not private, because the generated ViewBinder in the same package assigns
	 * them directly.
	 */
	@Bind(R.id.rl_setdevice_frequency)
	RelativeLayout rlFrequency;
	@Bind(R.id.tv_setdevice_frequency)
	TextView tvFrquency; // 额定频率
	
	@Bind(R.id.et_setdevice_cooling)
	EditText etCoolingInput;  // 额定制冷参数
	@Bind(R.id.et_setdevice_heating)
	EditText etHeatingInput; // 额定制暖参数
	@Bind(R.id.et_setdevice_cooling_max)
	EditText etMaxCoolingInput;  // 最大制冷参数
	@Bind(R.id.et_setdevice_heating_max)
	EditText etMaxHeatingInput; // 最大制暖参数
	
	/**
	 * Handler code for the frequency picker result, distinct from the other message codes.
	 */
	private static final int GET_DEVICE_FREQUENCY = 8214;
}
