/*
 * Collects the Wi-Fi name and password for the device and opens BluetoothActivity once both Wi-Fi
 * and Bluetooth are on. Two broadcast receivers, registered in dealLogicAfterInitView, feed
 * setWifiEnable and setBluetoothEnable, which update the status labels and two flags;
 * setButtonEnable then enables the next button only when both flags hold. Each time Wi-Fi is
 * reported on, initIp asks getIpAddr for the connected SSID and its stored encrypted password and
 * fills the fields. The list dialog lets the user pick another scanned network and loads its
 * stored password. On next, the password is encrypted and saved per SSID, the values go to
 * softApplication, and BluetoothActivity's OK result is passed back to this screen's caller.
 */
package com.brameria.smartaircondition.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.bluetooth.BluetoothActivity;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.EncryptionUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.widget.FButton;
import com.brameria.smartaircondition.wifi.adapter.WifiAdapter;
import com.brameria.smartaircondition.wifi.util.WifiUtil;

import java.util.List;

@SuppressLint("HandlerLeak")
public class WifiSetting extends BaseActivity {
	private TextView tv_guide_wifi;
	private TextView tv_guide_bluetooth;
	private TextView wifi_ssid;
	private CheckBox wifi_checkbox;
	private EditText wifi_pwd;
	private FButton btn_next;
	/**
	 * Set only by setWifiEnable and read by setButtonEnable together with isBluetoothEnable.
	 */
	private boolean isWifiEnable = false;
	private boolean isBluetoothEnable = false;
	private Dialog dialog;
	private WifiAdapter adapter;
	private WifiUtil wifiUtil;
	/**
	 * The network last picked in the list dialog; it stays null unless the user picks one, and
	 * that value is still handed to softApplication on next.
	 */
	private ScanResult item;
	/**
	 * Filled by initIp from getIpAddr: [0] is the SSID and [1] the stored encrypted password or
	 * null. The whole array is null until Wi-Fi is first reported on, or when the system returns
	 * no connection info.
	 */
	private String[] ipAddrs;
	private List<ScanResult> scanList;
	private BroadcastReceiver bluetoothStateReceiver;
	/** 加密wifi密码失败 */
	private static final int ENCRYPT_PWD_FAIL = 1000;
	/** 解密wifi密码失败 */
	private static final int ENCRYPT_PWD_FAIL2 = 1001;
	private String wifiname;
	/** ping网络返回值 */
	public static final int PING_RESULT = 1002;
	/** 启动BluetoothActivity的请求码 */
	private static final int REQUEST_CODE = 1;
	/** 蓝牙未开启的时候开启 */
	private static final int REQUEST_ENABLE_BT = 2011;
	/**
	 * Null on devices without Bluetooth, in which case the screen closes at once.
	 */
	private BluetoothAdapter mBluetoothAdapter;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_wifi_setting);
	}

	@Override
	public void dealLogicBeforeInitView() {
		wifiUtil = WifiUtil.getInstance(this);
		// The networks of the last scan, for the list that the network name opens.
		scanList = wifiUtil.getWifiList();
		adapter = new WifiAdapter(this);
		adapter.setItemList(scanList);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_common_title)).setText("U控上网设置");
		wifi_ssid = (TextView) findViewById(R.id.tv_air_brand);
		wifi_ssid.setOnClickListener(this);
		wifi_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_next = (FButton) findViewById(R.id.btn_next);
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		wifi_checkbox = (CheckBox) findViewById(R.id.wifi_checkbox);
		tv_guide_bluetooth = (TextView) findViewById(R.id.guide_tv_2_bluetooth);
		tv_guide_wifi = (TextView) findViewById(R.id.guide_tv_2_wifi);
		findViewById(R.id.rl_wifi_checkbox).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		// The saved checkbox state decides whether the password is shown as plain text (checked)
		// or masked.
		Boolean wifiischecked = sharedp.getWifiischecked();
		wifi_checkbox.setChecked(wifiischecked);
		if (wifi_checkbox.isChecked()) {
			wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			wifi_pwd.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		sharedp.setWifiischecked(wifi_checkbox.isChecked());
		wifi_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						sharedp.setWifiischecked(isChecked);
						if (isChecked) {
							wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
						} else {
							wifi_pwd.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
						}
					}
				});

		btn_next.setOnClickListener(this);
		wifiUtil.openWifi();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without a Bluetooth adapter neither receiver is registered; the unregister methods skip
		// null receivers, so onDestroy still works after finish.
		if (mBluetoothAdapter == null) {
			Toast.makeText(getApplicationContext(), "该设备不具备蓝牙功能", Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			registWifiBroadcast();
			registBluetoothBroadcast();
			// May start the system prompt to turn Bluetooth on; the answer comes back in
			// onActivityResult with REQUEST_ENABLE_BT.
			initBluetooth();
			// The receivers only report later changes, so the current Wi-Fi state is read once
			// here to set the label and the button.
			boolean wifiActive = NetUtil.isWifiActive(softApplication);
			setWifiEnable(wifiActive);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private BroadcastReceiver mWifiStateReceiver = null;

	private void registWifiBroadcast() {
		this.mWifiStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only two events change state: WIFI_STATE_DISABLED marks Wi-Fi off and a
				// supplicant state of COMPLETED marks it on; network, scan and signal-strength
				// broadcasts fall into empty branches.
				if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
					if (state == WifiManager.WIFI_STATE_DISABLED) {
						setWifiEnable(false);
					}
				} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
						intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

				} else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
					// COMPLETED means association and authentication have finished, so the
					// connection info read by initIp then carries the new network's SSID.
					SupplicantState state = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
					if (SupplicantState.COMPLETED.equals(state)) {
						setWifiEnable(true);
					}
				} else if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {

				}
			}
		};
		IntentFilter stateFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		IntentFilter mWifiStateFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mWifiStateFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mWifiStateFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		mWifiStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mWifiStateFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		// Stays registered until onDestroy calls unregistWifiBroadcast.
		registerReceiver(mWifiStateReceiver, mWifiStateFilter);
	}

	private void unregistWifiBroadcast() {
		// The null check lets this run twice, or after registration never happened, without
		// unregistering an unknown receiver.
		if (this.mWifiStateReceiver != null) {
			unregisterReceiver(this.mWifiStateReceiver);
			this.mWifiStateReceiver = null;
		}
	}

	/**
	 * bluetoothBordercast
	 * 
	 */
	public void registBluetoothBroadcast() {
		bluetoothStateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Reads the adapter's current state rather than the intent extra; the turning-on
				// and turning-off states match neither branch and leave the flag as it was.
				if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					setBluetoothEnable(true);
				} else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					setBluetoothEnable(false);
				}
			}

		};
		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(bluetoothStateReceiver, filter);
	}

	public void unregistBluetoothBroadcast() {
		if (bluetoothStateReceiver != null) {
			unregisterReceiver(bluetoothStateReceiver);
			bluetoothStateReceiver = null;
		}
	}

	private void initBluetooth() {
		// When Bluetooth is off, the label shows it off first and the system is asked to turn it
		// on.
		if (!mBluetoothAdapter.isEnabled()) {
			setBluetoothEnable(false);
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			setBluetoothEnable(true);
		}
	}

	/**
	 * Each call recomputes the next button, so the button always follows the latest of both
	 * states.
	 */
	private void setBluetoothEnable(boolean isEnable) {
		if (isEnable) {
			tv_guide_bluetooth.setText("已开启");
			tv_guide_bluetooth.setTextColor(getResources().getColor(
					R.color.text_color_green));
			isBluetoothEnable = true;
		} else {
			tv_guide_bluetooth.setText("未开启");
			tv_guide_bluetooth.setTextColor(getResources().getColor(
					R.color.text_color_gray));
			isBluetoothEnable = false;
		}
		setButtonEnable();
	}

	private void setWifiEnable(boolean isEnable) {
		if (isEnable) {
			tv_guide_wifi.setText("已开启");
			tv_guide_wifi.setTextColor(getResources().getColor(
					R.color.text_color_green));
			// Runs on every "on" report, so the name and password fields are refilled from the
			// system and the database, replacing anything the user typed.
			initIp();
			isWifiEnable = true;
		} else {
			tv_guide_wifi.setText("未开启");
			tv_guide_wifi.setTextColor(getResources().getColor(
					R.color.text_color_gray));
			isWifiEnable = false;
		}
		setButtonEnable();
	}

	/**
	 * Both states must be on; for example Wi-Fi on with Bluetooth off gives a disabled button in
	 * the unclickable colour.
	 */
	private void setButtonEnable() {
		if (isWifiEnable && isBluetoothEnable) {
			btn_next.setEnabled(true);
			btn_next.setButtonColor(getResources().getColor(
					R.color.primary_blue));
		} else {
			btn_next.setEnabled(false);
			btn_next.setButtonColor(getResources().getColor(
					R.color._bg_button_unclickable));
		}
	}

	private void initIp() {
		ipAddrs = getIpAddr();
		if (ipAddrs != null) {
			// getIpAddr has already stripped surrounding quotes, so this second strip only acts if
			// a quote is still present.
			if (StringUtil.isNotNull(ipAddrs[0])) {
				wifiname = ipAddrs[0].toString();
				if (wifiname.contains("\"")) {
					wifiname = wifiname.substring(1, wifiname.length() - 1);
				}
				wifi_ssid.setText(wifiname);
			}
			if (StringUtil.isNotNull(ipAddrs[1])) {
				try {
					// A decode failure posts ENCRYPT_PWD_FAIL2, which only logs; the password
					// field keeps its previous text.
					String pwd = EncryptionUtil.decode(ipAddrs[1]);
					wifi_pwd.setText(pwd);
				} catch (Exception e) {
					mHandler.obtainMessage(ENCRYPT_PWD_FAIL2).sendToTarget();
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.tv_air_brand:
		{
			// The list opens only with Wi-Fi active and a non-empty adapter list; an empty list
			// does nothing and shows no message.
			boolean wifiActive = NetUtil.isWifiActive(softApplication);
			if(!wifiActive){
				ToastUtil.showToast(softApplication, "请打开wifi网络连接");
			}else{
				List<ScanResult> itemlist = adapter.getItemList();
				if (itemlist != null && itemlist.size() != 0) {
					showWifiListDialog();
				}
			}
		}
			break;
		case R.id.rl_wifi_checkbox:
			// Tapping the whole row toggles the checkbox, which fires its listener to save the
			// state and switch the password masking.
			wifi_checkbox.setChecked(!wifi_checkbox.isChecked());
			break;
		case R.id.btn_next:
			// Needs an SSID found by initIp; [0] is then replaced by the name field, so a network
			// picked from the list is the one saved.
			if (ipAddrs == null || StringUtil.isNullOrEmpty(ipAddrs[0])) {
				ToastUtil.showToast(getApplicationContext(), "请连接wifi");
				return;
			}
			ipAddrs[0] = wifi_ssid.getText().toString().trim();
			String pwd = wifi_pwd.getText().toString();
			// A password of only spaces is rejected, yet the untrimmed text is what gets
			// encrypted, stored and passed on.
			if (StringUtil.isNullOrEmpty(pwd.trim())) {
				ToastUtil.showToast(getApplicationContext(), "请输入wifi密码");
				return;
			}
			try {
				String encrypt_pwd = EncryptionUtil.encode(pwd);
				// Stores the encrypted password under the SSID; if encoding throws, the failure is
				// only logged and the plain password still reaches softApplication below.
				appDataBaseHelper.saveWifi(db, ipAddrs[0], encrypt_pwd);
			} catch (Exception e) {
				mHandler.obtainMessage(ENCRYPT_PWD_FAIL).sendToTarget();
				e.printStackTrace();
			}
			softApplication.setWifiitem(ipAddrs[0]);
			softApplication.setMwifi(item);
			softApplication.setWifipw(pwd);
			/* 检查网络是否可用 */
			if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
				ToastUtil.showToast(getApplicationContext(),R.string.network_is_not_available);
				return;
			} else {
				/*扫描设备*/
				if (CommonUtil.canClickItem()) {
					Intent intent = new Intent(getApplicationContext(),
							BluetoothActivity.class);
					startActivityForResult(intent, REQUEST_CODE);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregistWifiBroadcast();
		unregistBluetoothBroadcast();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// Returns this screen's own starting intent as the result and closes, passing
				// BluetoothActivity's success to the caller.
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case REQUEST_ENABLE_BT:
			// Follows the user's answer to the system prompt; the Bluetooth receiver may also
			// report the same change.
			if (resultCode == RESULT_OK) {
				LogUtil.log("成功打开蓝牙");
				setBluetoothEnable(true);
			} else {
				LogUtil.log("无法打开蓝牙");
				setBluetoothEnable(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示wifi列表
	 */
	private void showWifiListDialog() {
		// The dialog is built once and reused; it shows the shared adapter, so list updates appear
		// on the next opening.
		if (dialog == null) {
			int screenHeight = DensityUtil.getHeight(softApplication);
			int screenWidth = DensityUtil.getWidth(softApplication);
			dialog = new Dialog(this);
			dialog.setTitle("请选择wifi");
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.dialog_listview, null);
			ListView mListView = (ListView) view.findViewById(R.id.listview);
			mListView.setAdapter(adapter);
			// Sized to the screen width minus 20dp and the screen height minus 100dp, both
			// converted to pixels.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth
					- DensityUtil.dip2px(getApplicationContext(), 20),
					screenHeight - DensityUtil.dip2px(getApplicationContext(), 100));
			dialog.setContentView(view, params);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					item = (ScanResult) adapter.getItem(position);
					String oldname = wifi_ssid.getText().toString().trim();
					wifi_ssid.setText(item.SSID);
					dialog.dismiss();
					// Clears and reloads the password only when a different SSID is picked;
					// picking the same one again keeps what the user typed.
					if (!oldname.equals(item.SSID)) {
						wifi_pwd.setText("");
						if(StringUtil.isNotNull(item.SSID)) {
							AppDataBaseHelper dbHelper = AppDataBaseHelper.getInstance(getApplicationContext());
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							// Looks up the stored encrypted password for the picked SSID; a decode
							// failure is only printed and the field stays empty.
							String wifiPwd = dbHelper.getWifiPwd(db, item.SSID);
							if (StringUtil.isNotNull(wifiPwd)) {
								try {
									String pwd = EncryptionUtil.decode(wifiPwd);
									wifi_pwd.setText(pwd);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			});
		}
		dialog.show();
	}

	/**
	 * Runs on the main thread: messages 1000 and 1001 only log, 1 passes a NetworkInfo from
	 * msg.obj to the adapter and redraws the list, and PING_RESULT opens BluetoothActivity when
	 * msg.obj is "success" or shows a toast otherwise.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ENCRYPT_PWD_FAIL:
				LogUtil.e("加密wifi密码失败");
				break;
			case 1:
				/** 网络连接或断开回调 */
				NetworkInfo networkInfo = (NetworkInfo) msg.obj;
				adapter.setNetWorkInof(networkInfo);
				adapter.notifyDataSetChanged();
				break;
			case ENCRYPT_PWD_FAIL2:
				LogUtil.e("解密wifi密码失败");
				break;
			case PING_RESULT:
				String resultStr = (String) msg.obj;
				if ("success".equals(resultStr)) {
					/* 扫描设备 */
					Intent intent = new Intent(getApplicationContext(),
							BluetoothActivity.class);
					WifiSetting.this.startActivityForResult(intent, REQUEST_CODE);
				} else {
					/** ping失败 */
					ToastUtil.showToast(getApplicationContext(), "当前网络不稳定，请检查网络后重试");
				}
				// The progress dialog is dismissed after either ping outcome.
				ProgressUtil.dismissProgressDialog();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 处理扫描网络是否可用
	 */
	protected void handleScanResultsAvailable() {
		/** 扫描网络回调 */
		if (wifiUtil.getWifiList() != null
				&& wifiUtil.getWifiList().size() != scanList.size()) {
			// The list is replaced only when the number of networks changes; a new list of the
			// same size leaves the old entries shown.
			scanList = wifiUtil.getWifiList();
			adapter.setItemList(scanList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取手机当前连接的网络的名字及保存的密码。
	 * 
	 * @return [0]网络名字，[1]已保存的加密密码
	 */
	private String[] getIpAddr() {
		// Both slots start null; [1] stays null when no password is stored for the SSID.
		String[] ipIfno = new String[2];
		WifiManager wm = (WifiManager) this.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = wm.getConnectionInfo();
		// A null connection info yields a null array, which initIp and the next button both check
		// for.
		if (connectionInfo == null) {
			ipIfno = null;
		} else {
			String ssid = connectionInfo.getSSID();
			// Names come back quoted, so the first and last characters are dropped; for example
			// "\"Office\"" becomes Office.
			if(ssid.contains("\"")) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}
			ipIfno[0] = ssid;
			if(StringUtil.isNotNull(ssid)) {
				AppDataBaseHelper dbHelper = AppDataBaseHelper.getInstance(getApplicationContext());
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// The password is read in its stored encrypted form; initIp decodes it before
				// showing it.
				String wifiPwd = dbHelper.getWifiPwd(db, ssid);
				if(StringUtil.isNotNull(wifiPwd)) {
					ipIfno[1] = wifiPwd;
				}
			}
		}
		return ipIfno;
	}
}
