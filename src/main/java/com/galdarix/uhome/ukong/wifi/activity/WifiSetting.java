/*
 * Screen that collects the SSID and password of the phone's current Wi-Fi network and lets the
 * user go on to BluetoothActivity only when both Wi-Fi and Bluetooth are on. Broadcast receivers
 * and the Bluetooth enable request feed setWifiEnable and setBluetoothEnable. These keep two flags
 * that setButtonEnable combines into the state of the next button. A Wi-Fi "on" report also runs
 * initIp, which fills the fields from the connected SSID and the password stored in the database.
 * The next button encrypts and saves the password, copies the Wi-Fi details into the application
 * object and starts BluetoothActivity. An OK result from that activity is passed back to this
 * screen's caller.
 */
package com.galdarix.uhome.ukong.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.bluetooth.BluetoothActivity;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.db.AppDataBaseHelper;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.EncryptionUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.ProgressUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.wifi.adapter.WifiAdapter;
import com.galdarix.uhome.ukong.wifi.util.WifiUtil;

import java.util.List;

@SuppressLint("HandlerLeak")
public class WifiSetting extends BaseActivity {
	private Dialog dialog;
	/**
	 * Request code for BluetoothActivity, kept apart from REQUEST_ENABLE_BT so that
	 * onActivityResult can tell the two results apart.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * The scan result last picked in the list dialog; it stays null until a pick is made and is
	 * handed to the application object on next.
	 */
	private ScanResult item;
	private TextView wifi_ssid;
	private EditText wifi_pwd;
	private Button btn_next;
	private String[] ipAddrs;
	/**
	 * When checked, the password is shown in plain text; when unchecked, it is masked.
	 */
	private CheckBox wifi_checkbox;// 密码是否隐藏
	public static final int PING_RESULT = 1002;
	private WifiUtil wifiUtil;
	private String wifiname;
	private WifiAdapter adapter;
	private static final int ENCRYPT_PWD_FAIL = 1000;
	private static final int ENCRYPT_PWD_FAIL2 = 1001;
	private List<ScanResult> scanList;
	private final static int REQUEST_ENABLE_BT = 2011;
	private TextView tv_guide_bluetooth, tv_guide_wifi;
	private boolean isWifiEnable = false;// 标记wifi开启状态
	private boolean isBluetoothEnable = false;// 标记蓝牙开启状态

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_wifi_setting);
	}

	private Handler mHandler = new Handler() {
		// A message with what 1 must carry a NetworkInfo in obj for the adapter. PING_RESULT
		// carries a String, and only "success" leads on to BluetoothActivity. Both PING_RESULT
		// outcomes dismiss the progress dialog. The two encryption codes are only logged.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				NetworkInfo net = (NetworkInfo) msg.obj;
				adapter.setNetWorkInof(net);
				adapter.notifyDataSetChanged();
				break;
			case ENCRYPT_PWD_FAIL:
				LogUtil.e("加密wifi密码失败");
				break;
			case ENCRYPT_PWD_FAIL2:// 解密失败
				LogUtil.e("解密wifi密码失败");
				break;
			case PING_RESULT:
				String resultStr = (String) msg.obj;
				if ("success".equals(resultStr)) {
					Intent intent = new Intent(getApplicationContext(), BluetoothActivity.class);
					WifiSetting.this.startActivityForResult(intent, REQUEST_CODE);
				} else {
					ToastUtil.showToast(getApplicationContext(), "当前网络不稳定，请检查网络后重试");
				}
				ProgressUtil.dismissProgressDialog();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void dealLogicBeforeInitView() {
		wifiUtil = WifiUtil.getInstance(WifiSetting.this);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_common_title)).setText("U控上网设置");
		wifi_ssid = (TextView) findViewById(R.id.tv_air_brand);
		wifi_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_next = (Button) findViewById(R.id.btn_next);
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		wifi_checkbox = (CheckBox) findViewById(R.id.wifi_checkbox);
		findViewById(R.id.wifi_ll).setOnClickListener(this);
		// The saved checkbox state decides whether the password starts visible or masked.
		Boolean wifiischecked = sharedp.getWifiischecked();
		wifi_checkbox.setChecked(wifiischecked);
		
		tv_guide_bluetooth = (TextView) findViewById(R.id.guide_tv_2_bluetooth);
		tv_guide_wifi = (TextView) findViewById(R.id.guide_tv_2_wifi);
		if (wifi_checkbox.isChecked()) {
			wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			wifi_pwd.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		// Writes back the value just read, so the preference stays as loaded; toggling the
		// checkbox under wifi_ll does not save it.
		sharedp.setWifiischecked(wifi_checkbox.isChecked());
	}

	@Override
	public void dealLogicAfterInitView() {
		btn_next.setOnClickListener(this);
		wifiUtil.openWifi();
		IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		// WIFI状态改变
		IntentFilter mWifiStateFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// WIFI扫描结果
		mWifiStateFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// WIFI认证状态改变
		mWifiStateFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		// WIFI 连接改变
		mWifiStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// WIFI 信号修改
		mWifiStateFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

		// Paired with the unregisterReceiver in onDestroy; registering twice without unregistering
		// would leak the receiver.
		registerReceiver(mWifiStateReceiver, mWifiStateFilter);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // check Bluetooth
        if (mBluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "该设备不具备蓝牙功能", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            registBluetoothBroadcast();
            initBluetooth();
            // Sets the starting Wi-Fi state from current connectivity rather than waiting for a
            // broadcast.
            boolean isConnected = NetUtil.isWifiActive(softApplication);
            setWifiEnable(isConnected);
        }      
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void registBluetoothBroadcast() {
		bluetoothStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			// Reads the adapter's current state instead of the intent extra. The TURNING_ON and
			// TURNING_OFF states match neither branch, so the flag keeps its last value until the
			// change ends.
			if (mBluetoothAdapter.getState() == mBluetoothAdapter.STATE_ON) {
				setBluetoothEnable(true);
	         } else if(mBluetoothAdapter.getState() == mBluetoothAdapter.STATE_OFF){
				setBluetoothEnable(false);
	        }
			}
		};

		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(bluetoothStateReceiver, filter);
	}

	/**
	 * Sets the field to null after unregistering, so a second call does nothing instead of
	 * unregistering twice.
	 */
	public void unregistBluetoothBroadcast() {
		if (bluetoothStateReceiver != null) {
			unregisterReceiver(bluetoothStateReceiver);
			bluetoothStateReceiver = null;
		}
	}
	
	private BluetoothAdapter mBluetoothAdapter;
	private BroadcastReceiver bluetoothStateReceiver;
	/**
	 * When Bluetooth is off, the screen shows it as off and asks the system to turn it on. The
	 * user's answer comes back in onActivityResult under REQUEST_ENABLE_BT.
	 */
	private void initBluetooth() {
        if (!mBluetoothAdapter.isEnabled()) {
        	setBluetoothEnable(false);
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
        	setBluetoothEnable(true);
        }
	}
	
	
	/**
	 * Each call updates the label and the flag and then re-evaluates the next button, so the
	 * button always follows the latest of both states.
	 */
	private void setBluetoothEnable(boolean isEnable){
		if(isEnable){
			tv_guide_bluetooth.setText("已开启");
			tv_guide_bluetooth.setTextColor(getResources().getColor(R.color.text_color_green));
			isBluetoothEnable = true;
		}else{
			tv_guide_bluetooth.setText("未开启");
			tv_guide_bluetooth.setTextColor(getResources().getColor(R.color.text_color_gray));
			isBluetoothEnable = false;
		}
		
		setButtonEnable();
	}
	
	/**
	 * On true, initIp runs again and refills the SSID and the stored password. Each supplicant
	 * COMPLETED event therefore replaces what is in the fields.
	 */
	private void setWifiEnable(boolean isEnable){
		if(isEnable){
			tv_guide_wifi.setText("已开启");
			tv_guide_wifi.setTextColor(getResources().getColor(R.color.text_color_green));
			initIp();
			isWifiEnable = true;
		}else{
			tv_guide_wifi.setText("未开启");
			tv_guide_wifi.setTextColor(getResources().getColor(R.color.text_color_gray));
			isWifiEnable = false;
		}
		
		setButtonEnable();
	}
	
	/**
	 * The button is enabled only when both flags are true. For example, Wi-Fi on with Bluetooth
	 * still off leaves it disabled with the gray background.
	 */
	private void setButtonEnable(){
		if(isWifiEnable&&isBluetoothEnable){
			btn_next.setEnabled(true);
			btn_next.setBackgroundResource(R.drawable.btn_bg_blue);
		}else{
			btn_next.setEnabled(false);
			btn_next.setBackgroundResource(R.drawable.btn_bg_gray);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initIp() {
		// ipAddrs[0] is the unquoted SSID and ipAddrs[1] is the encrypted password from the
		// database, or null if none is stored.
		ipAddrs = getIpAddr();
		if (ipAddrs != null) {
			if (StringUtil.isNotNull(ipAddrs[0])) {
				wifiname = ipAddrs[0].toString();
				// Removes only the first and last characters, so quotes are assumed to wrap the
				// whole name, as in "\"HomeNet\"" becoming HomeNet.
				if (wifiname.contains("\"")) {
					wifiname = wifiname.substring(1, wifiname.length() - 1);
				}
				wifi_ssid.setText(wifiname);
			}
			if (StringUtil.isNotNull(ipAddrs[1])) {
				// 解密
				try {
					String pwd = EncryptionUtil.decode(ipAddrs[1]);
					wifi_pwd.setText(pwd);
				} catch (Exception e) {
					// A decoding failure leaves the password field as it was and only logs through
					// the handler.
					mHandler.obtainMessage(ENCRYPT_PWD_FAIL2).sendToTarget();
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.tv_air_brand:
			// Opening the network list needs active Wi-Fi and a non-empty adapter list; otherwise
			// nothing is shown.
			if (!NetUtil.isWifiActive(softApplication)) {
				ToastUtil.showToast(softApplication, "请打开wifi网络连接");
				return;
			}
			List<ScanResult> itemlist = adapter.getItemList();
			if (itemlist != null && itemlist.size() != 0) {
				showWifiListDialog();
			}
			break;
		case R.id.btn_next:// 下一步
			// Next needs a connection SSID from initIp. The SSID actually used is the label text,
			// which the list dialog may have changed.
			if (ipAddrs != null && !StringUtil.isNullOrEmpty(ipAddrs[0])) {// 确认wifi已连接情况下
				ipAddrs[0] = wifi_ssid.getText().toString().trim();
				String pwd = wifi_pwd.getText().toString();
				// The trimmed text is used only for the emptiness check. The untrimmed password is
				// the one saved and passed on.
				if (StringUtil.isNullOrEmpty(pwd.trim())) {
					ToastUtil.showToast(getApplicationContext(), "请输入wifi密码");
					break;
				}
				try {
					String encrypt_pwd = EncryptionUtil.encode(pwd);
					appDataBaseHelper.saveWifi(db, ipAddrs[0], encrypt_pwd);
				} catch (Exception e) {
					// An encryption or save failure is only logged, and the flow still goes on to
					// store the details and start BluetoothActivity.
					mHandler.obtainMessage(ENCRYPT_PWD_FAIL).sendToTarget();
					e.printStackTrace();
				}
				softApplication.setWifiitem(ipAddrs[0]);
				softApplication.setMwifi(item);
				softApplication.setWifipw(pwd);
				// The network check comes after saving, so the password is stored even when the
				// user is stopped here.
				if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
					ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
					break;
				}
				Intent intent = new Intent(getApplicationContext(), BluetoothActivity.class);
				WifiSetting.this.startActivityForResult(intent, REQUEST_CODE);
			} else {
				ToastUtil.showToast(getApplicationContext(), "请连接wifi");
			}
			break;
		case R.id.wifi_ll:
			// Toggling the checkbox switches between plain and masked text right away without
			// changing the typed password.
			wifi_checkbox.setChecked(wifi_checkbox.isChecked() ? false : true);
			if (wifi_checkbox.isChecked()) {
				wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				wifi_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			break;
		}
	}
	
	private final BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only WIFI_STATE_DISABLED turns Wi-Fi off here. The "on" state waits for
			// SUPPLICANT_STATE_CHANGED to reach COMPLETED, meaning the connection handshake is
			// finished. The other registered actions match neither branch and have no effect.
			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);
				if (wifiState == WifiManager.WIFI_STATE_DISABLED) {						
					setWifiEnable(false);
				}
			} else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				SupplicantState state = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);						
				if (SupplicantState.COMPLETED.equals(state)) {
					setWifiEnable(true);
				}
			}
		}
	};

	/**
	 * 注销广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters both receivers so that no callback touches the views after the activity is
		// gone.
		unregisterReceiver(mWifiStateReceiver);
		unregistBluetoothBroadcast();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			// On OK, this screen returns its own launching intent with RESULT_OK and finishes, so
			// the success passes up to its caller. Other results keep the user here.
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = this.getIntent();
				this.setResult(Activity.RESULT_OK, intent);
				this.finish();
			}
			break;
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				LogUtil.log("成功打开蓝牙");
				setBluetoothEnable(true);
			} else {
				LogUtil.log("无法打开蓝牙");
				setBluetoothEnable(false);
			}
			break;
		}
		
	}

	private void showWifiListDialog() {
		// The dialog is built once and reused. Its size is the screen width less 20dp and the
		// screen height less 100dp, both converted by DensityUtil.
		if (dialog == null) {
			int height = DensityUtil.getHeight(softApplication);
			int width = DensityUtil.getWidth(softApplication);
			dialog = new Dialog(this);
			dialog.setTitle("请选择wifi");
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			View dialogView = inflater.inflate(R.layout.dialog_listview, null);
			ListView mListView = (ListView) dialogView.findViewById(R.id.listview);
			mListView.setAdapter(adapter);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width
					- DensityUtil.dip2px(getApplicationContext(), 20), height
					- DensityUtil.dip2px(getApplicationContext(), 100));
			dialog.setContentView(dialogView, layoutParams);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Remembers the pick for next. The password is cleared and reloaded from the
					// database only when the SSID differs from the current label. A stored
					// password that fails to decode leaves the field empty.
					item = (ScanResult) adapter.getItem(position);
					String oldname = wifi_ssid.getText().toString().trim();
					wifi_ssid.setText(item.SSID);
					dialog.dismiss();
					if (!oldname.equals(item.SSID)) {
						wifi_pwd.setText("");
						if (StringUtil.isNotNull(item.SSID)) {
							// 从数据库中查询密码
							AppDataBaseHelper dbHelper = AppDataBaseHelper.getInstance(getApplicationContext());
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							String wifiPwd = dbHelper.getWifiPwd(db, item.SSID);
							if (StringUtil.isNotNull(wifiPwd)) {
								// 解密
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

	// ///////////////////////////获取wifi信息////////////////////////////////////

	/**
	 * 扫描结果可用时执行
	 */
	protected void handleScanResultsAvailable() {
		// The adapter list is replaced only when the new scan's size differs from the current one.
		// A scan with the same number of networks but different entries is not shown.
		if (wifiUtil.getWifiList() != null
				&& wifiUtil.getWifiList().size() != scanList.size()) {
			scanList = wifiUtil.getWifiList();
			adapter.setItemList(scanList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取 当前连接的wifi搜索的ssid和密码
	 * 
	 * @return
	 */
	private String[] getIpAddr() {
		String[] ipIfno = new String[2];
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Null means no connection info at all. Otherwise index 0 holds the SSID without its
		// surrounding quotes, for example "\"Office\"" becoming Office.
		if (wifiInfo == null) {
			return null;
		}
		String ssid = wifiInfo.getSSID();
		if (ssid.contains("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		ipIfno[0] = ssid;
		// 从数据库中查询密码
		if (StringUtil.isNotNull(ssid)) {
			AppDataBaseHelper dbHelper = AppDataBaseHelper.getInstance(getApplicationContext());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String wifiPwd = dbHelper.getWifiPwd(db, ssid);
			if (StringUtil.isNotNull(wifiPwd)) {
				ipIfno[1] = wifiPwd;
			}
		}
		return ipIfno;
	}

}
