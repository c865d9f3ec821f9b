/*
 * Second guide screen: it shows whether Wi-Fi and Bluetooth are on and which network the phone has
 * joined, and lets the user type that network's password. Bluetooth is checked once after layout;
 * if it is off, the system enable prompt starts and its outcome arrives in onActivityResult. Wi-Fi
 * is rechecked in every onResume. Both paths set their flag and then call setButtonEnable, which
 * allows the next step only when both flags are true. Next passes the shown SSID and typed
 * password to GuideActivityT, and the skip link ends the guide and goes home.
 */
package com.galdarix.uhome.ukong.guide.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.home.activity.HomeActivity;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.TextViewUtil;

/**
 * 使用指导页面--第二个
 * 
 */
public class GuideActivityS extends BaseActivity{

	private int screenWidth;
	private static final String[] TEXT_SHOW = { "温馨提示：" , "以上状态为全开时，请将U控插在插座上,\n然后点击下一步"};
	/**
	 * Request code that ties the Bluetooth enable prompt to its result in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 0x07db;// 打开蓝牙

	private TextView guide_tv_2;// 下半部分显示文字
	private Button button_guide_next;// 下一步按钮
	private LinearLayout guide_ll_2;// 根布局
	private EditText et_guide_pwd;
	private TextView tv_guide_wifi;// wifi开关状态
	private TextView tv_guide_ssid;// wifi名称
	private TextView tv_guide_bluetooth;// 蓝牙开关状态

	private BluetoothAdapter mBluetoothAdapter;// 蓝牙适配器对象
	/**
	 * Both flags start false, so the next button stays disabled until each check reports on.
	 */
	private boolean isWifiEnable = false;
	private boolean isBluetoothEnable = false;

	@Override
	public void setContentLayout(){
		setContentView(R.layout.layout_guide_fragment_2);
	}

	@Override
	public void dealLogicBeforeInitView(){
		// 屏幕宽度
		screenWidth = DensityUtil.getWidth(getApplicationContext());
	}

	@Override
	public void initView(){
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
	public void dealLogicAfterInitView(){
		button_guide_next.setOnClickListener(this);

		// 调整上半部分图片和下半部分文字颜色
		int height = TextViewUtil.getHeight(guide_tv_2);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (screenWidth * 25 / 27 + height));// 加上文字占用的高度
		guide_ll_2.setLayoutParams(params);

		int color_red = getResources().getColor(R.color.text_color_red);
		int color_gray = getResources().getColor(R.color.text_color_gray);
		int[] colors = { color_red, color_gray };
		TextViewUtil.textColorSpan(TEXT_SHOW, guide_tv_2, colors);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null){// 手机不支持蓝牙
			Toast.makeText(getApplicationContext(), "该设备不具备蓝牙功能", Toast.LENGTH_SHORT).show();
			// Without Bluetooth the guide cannot go on, so the screen closes rather than show a
			// button that could never enable.
			finish();
		}else{// 手机有蓝牙功能
			initBluetooth();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		boolean wifiActive = NetUtil.isWifiActive(softApplication);
		// Rechecked on each resume, so a Wi-Fi change made outside the app, e.g. in system
		// settings, shows up on return.
		setWifiEnable(wifiActive);
	}

	@Override
	public void onClickEvent(View v){
		switch (v.getId()){
			case R.id.guide_button_2:
				// The SSID comes from the label that setWifiEnable fills, so it is the network
				// joined at the last resume.
				String ssid = tv_guide_ssid.getText().toString();
				String pwd = et_guide_pwd.getText().toString();
				Intent intent = new Intent(getApplicationContext(), GuideActivityT.class);
				intent.putExtra("ssid", ssid);
				intent.putExtra("pwd", pwd);
				startActivity(intent);
				break;
			case R.id.tv_step:
				// Skipping clears the guide flag and goes straight home, closing the tracked
				// activities.
				sharedp.setShowGuide(false);
				Intent i = new Intent(softApplication, HomeActivity.class);
				startActivity(i);
				softApplication.clearAllActivity();// 结束所有的Activity
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case REQUEST_ENABLE_BT:
				// Any result other than RESULT_OK, including the user cancelling, counts as
				// Bluetooth staying off and shows a toast.
				if (resultCode == Activity.RESULT_OK){// 打开蓝牙成功
					LogUtil.log("成功打开蓝牙");
					setBluetoothEnable(true);
				}else{
					LogUtil.log("无法打开蓝牙");
					showToastHandle("无法打开蓝牙");
					setBluetoothEnable(false);
				}
				break;
			default:
				break;
		}
	}

	// ///////////////////////////////////蓝牙模块///////////////////////////////////////
	/**
	 * 初始化蓝牙模块
	 */
	private void initBluetooth(){
		// Bluetooth is marked off before the prompt so the button stays disabled while the result
		// is pending.
		if (!mBluetoothAdapter.isEnabled()){// 蓝牙未打开，进行操作
			setBluetoothEnable(false);
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}else{// 蓝牙已经打开
			setBluetoothEnable(true);
		}
	}

	/**
	 * 设置蓝牙开关状态提示
	 */
	private void setBluetoothEnable(boolean isOpen){
		if (isOpen){
			tv_guide_bluetooth.setText("已开启");
			tv_guide_bluetooth.setTextColor(getResources().getColor(R.color.text_color_green));
			isBluetoothEnable = true;
		}else{
			tv_guide_bluetooth.setText("未开启");
			tv_guide_bluetooth.setTextColor(getResources().getColor(R.color.text_color_gray));
			isBluetoothEnable = false;
		}
		// Every status change re-evaluates the button, whichever of the two checks changed.
		setButtonEnable();
	}

	/**
	 * 设置wifi状态显示
	 */
	private void setWifiEnable(boolean isOpen){
		if (isOpen){
			tv_guide_wifi.setText("已开启");
			tv_guide_wifi.setTextColor(getResources().getColor(R.color.text_color_green));

			// 获取wifi信息
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String ssid = info.getSSID();
			// Android returns a UTF-8 SSID wrapped in double quotes; all quote marks are removed,
			// so "HomeNet" with quotes shows as HomeNet.
			tv_guide_ssid.setText(ssid.replace("\"", ""));
			isWifiEnable = true;
		}else{
			tv_guide_wifi.setText("未开启");
			tv_guide_wifi.setTextColor(getResources().getColor(R.color.text_color_gray));
			isWifiEnable = false;
		}
		setButtonEnable();
	}

	/**
	 * 设置下一步按钮状态
	 */
	private void setButtonEnable(){
		// The button is enabled only when both checks are on; otherwise it is disabled and shown
		// gray.
		if (isWifiEnable && isBluetoothEnable){
			button_guide_next.setEnabled(true);
			button_guide_next.setBackgroundResource(R.drawable.btn_bg_blue);
		}else{
			button_guide_next.setEnabled(false);
			button_guide_next.setBackgroundResource(R.drawable.btn_bg_gray);
		}
	}
}
