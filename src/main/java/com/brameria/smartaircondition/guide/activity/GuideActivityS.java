/*
 * Runs a setup guide step that lets the user continue only when both Bluetooth and Wi-Fi are on.
 * The views must be looked up in initView before dealLogicAfterInitView attaches listeners and
 * registers the two broadcast receivers. onResume, onActivityResult and both receivers all report
 * state through setBluetoothEnable and setWifiEnable. Those methods update the status labels and
 * flags, then setButtonEnable turns the next button on only when both flags are true. The next
 * button passes the shown SSID and the typed password to GuideActivityT. The skip link leaves the
 * guide for the home screen.
 */
package com.brameria.smartaircondition.guide.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.TextViewUtil;

/**
 * 类说明:引导type:s
 */
public class GuideActivityS extends BaseActivity {

	private EditText et_guide_pwd;
	private Button button_guide_next;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Request code for the system enable-Bluetooth dialog; onActivityResult matches its result on
	 * this value.
	 */
	private static final int REQUEST_ENABLE_BT = 2011;
	private TextView tv_guide_bluetooth;// 授权蓝牙
	private TextView tv_guide_wifi;// 开启wifi
	private TextView tv_guide_ssid;// 连接wifi
	/**
	 * This flag and the next are written only by setWifiEnable and setBluetoothEnable, and read
	 * only by setButtonEnable.
	 */
	private boolean isWifiEnable = false;
	private boolean isBluetoothEnable = false;
	// 用户刚拒绝开启蓝牙时，下一次onResume不再弹出请求
	private boolean skipBluetoothRequest = false;

	/**
	 * Stays null until registWifiBroadcast runs, and is reset to null on unregister, so
	 * unregistering a second time does nothing.
	 */
	private BroadcastReceiver mWifiStateReceiver = null;
	// 布局
	private LinearLayout guide_ll_2;
	private int screenWidth;
	private TextView guide_tv_2;
	/**
	 * Handed to textColorSpan together with a two-color array built in the same order: red, then
	 * gray.
	 */
	private static final String[] TEXT_SHOW = {
			"温馨提示：",
			"以上状态为全开时，请将U控插在插座上,然后点击下一步" };
	private BroadcastReceiver bluetoothStateReceiver;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_guide_fragment_2);
	}

	@Override
	public void dealLogicBeforeInitView() {
		screenWidth = DensityUtil.getWidth(getApplicationContext());
		ChatServiceHandler.getInstance().getBinder();
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_step).setOnClickListener(this);
		button_guide_next = (Button) findViewById(R.id.guide_button_2);
		guide_ll_2 = (LinearLayout) findViewById(R.id.guide_ll_2);
		guide_tv_2 = (TextView) findViewById(R.id.guide_tv_2);
		tv_guide_bluetooth = (TextView) findViewById(R.id.guide_tv_2_bluetooth);
		tv_guide_wifi = (TextView) findViewById(R.id.guide_tv_2_wifi);
		tv_guide_ssid = (TextView) findViewById(R.id.guide_tv_2_ssid);
		et_guide_pwd = (EditText) findViewById(R.id.guide_et_2_pwd);
	}

	@Override
	public void dealLogicAfterInitView() {
		button_guide_next.setOnClickListener(this);

		// 设置布局
		int height = TextViewUtil.getHeight(guide_tv_2);
		// The container height is screenWidth*25/27 plus the tip text height, in integer math; for
		// example, a width of 1080 gives 1080*25/27 = 1000, plus the text height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 25 / 27 + height);
		guide_ll_2.setLayoutParams(params);

		// 设置颜色
		int color_red = getResources().getColor(R.color.text_color_red);
		int color_gray = getResources().getColor(R.color.text_color_gray);
		int[] colors = { color_red, color_gray };
		TextViewUtil.textColorSpan(TEXT_SHOW, guide_tv_2, colors);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter the page finishes before any receiver is registered, so the null
		// checks in the unregister methods skip both.
		if (mBluetoothAdapter == null) {
			Toast.makeText(getApplicationContext(), "该设备不具备蓝牙功能", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			registBluetoothBroadcast();
			registWifiBroadcast();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 检查蓝牙
		initBluetooth();
		boolean isWifi = NetUtil.isWifiActive(softApplication);
		setWifiEnable(isWifi);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.guide_button_2:
			// Reads the SSID from the label that setWifiEnable fills; if Wi-Fi was never reported
			// on, the label keeps its layout text.
			String ssid = tv_guide_ssid.getText().toString();
			String pwd = et_guide_pwd.getText().toString();
			Intent intent = new Intent(getApplicationContext(), GuideActivityT.class);
			intent.putExtra("ssid", ssid);
			intent.putExtra("pwd", pwd);
			startActivity(intent);
			break;
		case R.id.tv_step:
			// Clears the show-guide setting, opens the home screen, then calls clearAllActivity on
			// the application.
			sharedp.setShowGuide(false);
			Intent intent1 = new Intent(softApplication, HomeFragmentActivity.class);
			startActivity(intent1);
			softApplication.clearAllActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ENABLE_BT:

			if (resultCode == RESULT_OK) {
				LogUtil.log("成功打开蓝牙");
				setBluetoothEnable(true);
			} else{
				LogUtil.log("无法打开蓝牙");
				showToastHandle("无法打开蓝牙");
				// onActivityResult runs before onResume, so without this flag initBluetooth would
				// open the dialog again right after the user declined.
				skipBluetoothRequest = true;
				setBluetoothEnable(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁监听的蓝牙广播
		unregistBluetoothBroadcast();
		// 销毁监听wifi
		unregistWifiBroadcast();

	}

	private void initBluetooth() {
		// 设备不具备蓝牙功能时页面已关闭
		if (mBluetoothAdapter == null) {
			return;
		}
		// When Bluetooth is off, the label is marked off first; a pending skip flag is consumed
		// once, so the request appears again on the next resume.
		if (!mBluetoothAdapter.isEnabled()) {
			setBluetoothEnable(false);
			if (skipBluetoothRequest) {
				skipBluetoothRequest = false;
				return;
			}
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			setBluetoothEnable(true);
		}
	}

	private void setBluetoothEnable(boolean enable) {
		if (enable) {
			tv_guide_bluetooth.setText("已开启");
			tv_guide_bluetooth.setTextColor(getResources().getColor(R.color.text_color_green));
			isBluetoothEnable = true;
		} else {
			tv_guide_bluetooth.setText("未开启");
			tv_guide_bluetooth.setTextColor(getResources().getColor(R.color.text_color_gray));
			isBluetoothEnable = false;
		}
		setButtonEnable();
	}

	private void setWifiEnable(boolean enable) {
		if (enable) {
			tv_guide_wifi.setText("已开启");
			tv_guide_wifi.setTextColor(getResources().getColor(R.color.text_color_green));
			// getSSID usually returns the name in double quotes, for example "\"HomeNet\"", and
			// the replace call strips them to HomeNet.
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String ssid = info.getSSID();
			tv_guide_ssid.setText(ssid.replace("\"", ""));
			isWifiEnable = true;
		} else {
			tv_guide_wifi.setText("未开启");
			tv_guide_wifi.setTextColor(getResources().getColor(R.color.text_color_gray));
			isWifiEnable = false;
		}
		setButtonEnable();
	}

	private void setButtonEnable() {
		// Both flags must be true; one receiver event can clear either flag and disable the button
		// again.
		if (isWifiEnable && isBluetoothEnable) {
			button_guide_next.setEnabled(true);
			button_guide_next.setBackgroundResource(R.drawable.btn_bg_blue);
		} else {
			button_guide_next.setEnabled(false);
			button_guide_next.setBackgroundResource(R.drawable.btn_bg_gray);
		}
	}

	private void registWifiBroadcast() {
		mWifiStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the disabled state is acted on here; turning Wi-Fi back on shows up later
				// through the supplicant COMPLETED branch.
				if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
					if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
						setWifiEnable(false);
					}
				} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

				} else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
					SupplicantState suppState = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
					// COMPLETED marks a finished association, so setWifiEnable(true) runs only
					// once a network is joined and an SSID can be read.
					if (SupplicantState.COMPLETED.equals(suppState)) {
						setWifiEnable(true);
					}
				} else if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {

				}

			}
		};
		IntentFilter mTempFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// The filter built on the line above is replaced here. The final filter covers the
		// state-change action plus the four actions added below, including NETWORK_STATE_CHANGED
		// again.
		mTempFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);

		mTempFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mTempFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		mTempFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mTempFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

		registerReceiver(mWifiStateReceiver, mTempFilter);

	}

	/**
	 * 销毁监听wifi的广播
	 */
	private void unregistWifiBroadcast() {
		if (mWifiStateReceiver != null) {
			unregisterReceiver(mWifiStateReceiver);
			mWifiStateReceiver = null;
		}
	}

	/**
	 * 监听蓝牙开关的广播
	 */
	public void registBluetoothBroadcast() {
		bluetoothStateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Reads the adapter's current state rather than the intent extra; intermediate
				// turning-on and turning-off states leave the display unchanged.
				if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					setBluetoothEnable(true);
				} else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					setBluetoothEnable(false);
				}
			}
		};
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(bluetoothStateReceiver, filter);
	}

	/**
	 * 销毁监听蓝牙的广播
	 */
	public void unregistBluetoothBroadcast() {
		// The null check allows a call when registration never happened, such as on a device
		// without Bluetooth.
		if (bluetoothStateReceiver != null) {
			unregisterReceiver(bluetoothStateReceiver);
			bluetoothStateReceiver = null;
		}
	}

}
