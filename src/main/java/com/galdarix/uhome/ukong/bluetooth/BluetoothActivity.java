/*
 * Pairs the phone over Bluetooth with a device whose name starts with "CHAKONGER". It sends the
 * device the chosen Wi-Fi credentials and server address, then reads back the device ID and IP
 * address. After a location fix, it registers that ID on the XMPP server and posts a bind request
 * over HTTP. Control flows from initBluetooth through the discovery broadcast receiver and
 * connectDevice to BluetoothService, whose events reach MHandler and drive the handleReadData
 * command loop. Location then leads to locationFinish and bindChakonger on a worker thread, and
 * outcomes return through SubInterfaceHandler. The progress step (0 to 3) is shared state: it
 * picks both the dialog text and what the retry button redoes.
 */
package com.galdarix.uhome.ukong.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.bluetooth.been.AddFamilyInfoResponse;
import com.galdarix.uhome.ukong.bluetooth.newapi.ClsUtils;
import com.galdarix.uhome.ukong.bluetooth.parser.AddFamilyInfoParser;
import com.galdarix.uhome.ukong.exception.ConnectFailedException;
import com.galdarix.uhome.ukong.exception.IMRequestTimeoutExecption;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.network.HttpRequestUtil;
import com.galdarix.uhome.ukong.guide.view.BoundProgressView;
import com.galdarix.uhome.ukong.guide.view.RippleBackground;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.widget.CustomDialog;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;

/**
 * Lint is silenced because MHandler and SubInterfaceHandler are non-static inner classes that read
 * and change this activity's fields.
 */
@SuppressLint("HandlerLeak")
public class BluetoothActivity extends BaseActivity {
	// 请求打开蓝牙
	private static final int REQUEST_ENABLE_BT = 1;
	
	// 成功显示
	private static final int SUCC_SHOW = 8;
	/**
	 * What codes posted to SubInterfaceHandler: SUCC_SHOW shows the finished step, NEXT_SHOW
	 * closes with RESULT_OK, and DIALOG_SHOW opens the failure dialog.
	 */
	private static final int NEXT_SHOW = 9;
	private static final int DIALOG_SHOW = 10;
	/**
	 * Passed to setResult when the user backs out; 0 is the same value as
	 * Activity.RESULT_CANCELED.
	 */
	private static final int FAILED_RESULT_CODE0 = 0; 

	private static final int RETRY_CONNECT_COUNT = 2;//重试绑定次数
	private static final int RETRY_DISCOVERY_COUNT = 3;//重试搜索次数
	/**
	 * nReadCount counts every reply from the device, across all three commands, and is reset only
	 * by the retry button at step 0 or 1.
	 */
	private static final int RETRY_READ_COUNT = 25;//重试读取次数
	/**蓝牙服务**/
	private BluetoothService mChatService = null;
	/**手机蓝牙适配器*/
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * 写入的命令+WiFi的名称+WiFi的密码
	 */
	private String[] m_strCmds = {
				"WiFiEntrySet@ssid:%wifissid%@pin:%wifipw%@svrIP:%ipaddr%@svrPort:%port%",
				"IPAddrGet",
				"DeviceIDGet"
			};
	/**
	 * Bundle key read in MHandler for what-code 4 messages.
	 */
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	
	/**
	 * The most recent device reported by ACTION_FOUND, not necessarily a matching one;
	 * startDiscovery clears it before every scan.
	 */
	private BluetoothDevice device;
	//MHandler消息接受类，用于接受service传过来的消息
	private MHandler mHandler;
	
	
	/**控制器id**/
	private String imei;
	/**控制器IP地址**/
	private String ipAddr;
	/**输入的wifi名称**/
	private String wifissid;
	/**输入的wifi密码**/
	private String wifipw;
	/**获得输入的wifi类型**/
	private ScanResult mwifi;
	/** 进度条 */
	private BoundProgressView mBoundProgressView;
	private TextView tv_desc;
	
	/**
	 * While this equals PAIR_TASK_RUNING, the discovery-finished broadcast returns without
	 * connecting or rescanning.
	 */
	private int pairTaskStatue =  PAIR_TASK_STOP;
	private static final int PAIR_TASK_RUNING = 5;
	private static final int PAIR_TASK_STOP = 6;
	/**
	 * Set once both ID and IP address are known; from then on MHandler drops every message, so
	 * late Bluetooth events cannot restart the exchange.
	 */
	private boolean hasGetDeviceInfo = false;
	private int nDiscoveryCount = 0;
	private int nConnCount = 0;
	private int nReadCount = 0;
	/**
	 * The same random value is appended to the DeviceIDGet command and sent as "seed" in the bind
	 * request.
	 */
	private String deviceEndRadomNum;
	/**
	 * Built on first failure and reused for later ones; dismissed on retry, back and destroy.
	 */
	private CustomDialog customDialog;
	/**回复广播*/
	private BroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 设置屏幕常亮 */
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_bluetooth);
		// On this platform the port is fixed in the template, so the later %port% replacement
		// finds nothing to change.
		if (CommonUtil.isPlatformHaier(softApplication)) {
			m_strCmds = new String[] {
					"WiFiEntrySet@ssid:%wifissid%@pin:%wifipw%@svrIP:%ipaddr%@svrPort:7721",
					"IPAddrGet", "DeviceIDGet" };
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void dealLogicBeforeInitView() {
		deviceEndRadomNum = CommonUtil.getDeviceEndRadomNum();
		wifissid = softApplication.getWifiitem();
		wifipw = softApplication.getWifipw();
		mwifi = softApplication.getMwifi();
		// Without both SSID and password the activity ends here, and neither handler is created.
		if(StringUtil.isNullOrEmpty(wifissid)
				||StringUtil.isNullOrEmpty(wifipw)){
			ToastUtil.showToast(getApplicationContext(), "请重新选择wifi");
			finish();
		}else{
			// A stored server address or port wins; an empty stored value falls back to the
			// application's default app info.
			String serverAddress = sharedp.getServerAddress();
			if ("".equals(serverAddress)) {				
				serverAddress = SoftApplication.softApplication.getAppInfo().chakongserverAddress;
			}
			String serverAddressPort = sharedp.getServerAddressPort();
			if ("".equals(serverAddressPort)) {
				serverAddressPort = softApplication.getAppInfo().server_port;
			}
			// The placeholders are filled in; with SSID "Home" and password "pw", the command
			// begins "WiFiEntrySet@ssid:Home@pin:pw@svrIP:".
			String tempStr = m_strCmds[0].replace("%ipaddr%",
					serverAddress).replace("%port%", serverAddressPort);
			tempStr = tempStr.replace("%wifissid%", wifissid).replace("%wifipw%",
					wifipw);
			// The filled command replaces the template, so every resend from startWrite uses the
			// same text.
			m_strCmds[0] = tempStr;
			// MHandler must exist before connectDevice builds BluetoothService with it.
			mHandler = new MHandler();
			mInterfaceHandler = new SubInterfaceHandler(BluetoothActivity.this);
		}
		
	}

	@Override
	public void initView() {
		RippleBackground rippleBackground = (RippleBackground) findViewById(R.id.content);
		rippleBackground.startRippleAnimation();
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		mBoundProgressView = (BoundProgressView) findViewById(R.id.bottom_bpv);
	}

	@Override
	public void dealLogicAfterInitView() {		
		// initBluetooth may end the activity, start discovery at once, or wait for the
		// enable-Bluetooth result in onActivityResult.
		initBluetooth(); 
		mBoundProgressView.setStep(0);
		tv_desc.setText(R.string.desc_one);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_retry:
			// Retry repeats the stage that failed: step 0 rescans with all counters cleared, step
			// 1 resends the Wi-Fi command on the current connection, and step 2 asks for a new
			// location, which leads back to bindChakonger.
			int step = mBoundProgressView.getStep();
			if (step == 0) {
				//蓝牙搜索失败
				nDiscoveryCount = 0;
				nConnCount = 0;
				nReadCount = 0;
				initBluetooth();
				changeShow(0);
			} else if (step == 1) {
				//蓝牙绑定
				nReadCount  = 0;
				startWrite();
				changeShow(1);
			} else if (step == 2) {
				changeShow(2);
				startLocation();
			}
			if (customDialog != null) {
				customDialog.dismiss();
			}
			break;
		case R.id.btn_back:
			if (customDialog != null) {
				customDialog.dismiss();
				customDialog = null;
			}
			Intent intent = getIntent();
			setResult(FAILED_RESULT_CODE0, intent);
			finish();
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
			// Enabling Bluetooth takes the same bond-clearing and discovery path as an adapter
			// that was already on.
			if (resultCode == Activity.RESULT_OK) {
				// 成功打开蓝牙
				LogUtil.log("成功打开蓝牙");
				removeBond();
				startBluetooth();
			} else {
				LogUtil.log("无法打开蓝牙");
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes what initBluetooth set up: bonds to matching devices, the receiver, discovery and
		// the service connection.
		stopBluetooth();
		stopLocation();
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
	}
	
	
	private void registBluetoothBroadcastReceiver() {
		// The null check keeps a step-0 retry from registering a second receiver; stopBluetooth
		// unregisters it and resets the field.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
						LogUtil.log("ACTION_DISCOVERY_STARTED");
					} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
							.equals(action)) {
						LogUtil.log("ACTION_DISCOVERY_FINISHED");
						// 服务状态 2：连接中
						if (mChatService == null
								|| mChatService.getState() != 2) {
							if (PAIR_TASK_RUNING == pairTaskStatue  ) 
								return;
							
							// Connects once a matching name was seen, otherwise rescans. Example
							// with no device found: the scans raise nDiscoveryCount to 1, 2 and 3.
							// The fourth startDiscovery call sees 3 >= 3 and shows the failure
							// dialog at step 0.
							if((device != null && device.getName() != null
									&& device.getName().startsWith("CHAKONGER"))
									|| nDiscoveryCount > RETRY_DISCOVERY_COUNT) {
							
								if(device == null){
									handleFailResult("未找到设备,请重新插拔插控后重试", FAILED_RESULT_CODE0);
								} else {
									connectDevice(device);
								}
							} else {
								startDiscovery();
							}
						}
					} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
						LogUtil.log("ACTION_FOUND");
						// Each found device overwrites the field. Cancelling discovery on a match
						// raises ACTION_DISCOVERY_FINISHED, and the branch above connects to it.
						device = (BluetoothDevice) intent
								.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						LogUtil.log("device : " + device.getName() + " : " + device.toString() + " : " + device.getBondState());
						if(device != null) {
							if(device.getName() != null
								&& device.getName().startsWith("CHAKONGER") && mBluetoothAdapter.isDiscovering()) {
								mBluetoothAdapter.cancelDiscovery();
							}
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			registerReceiver(receiver, filter);
		}
	}
	
	protected void connectDevice(BluetoothDevice device) {
		// The service is created once and reused, so reconnect attempts share one instance and
		// report to the same MHandler.
		if(mChatService == null){
			mChatService = new BluetoothService(this, mHandler);
		}
		mChatService.connect(device, false);
	}

	/**
	 * 初始化蓝牙
	 */
	private void initBluetooth() {
		// A null default adapter means the phone has no Bluetooth.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(getApplicationContext(), "该设备不具备蓝牙功能",
					Toast.LENGTH_SHORT).show();
			finish();
		} else if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			removeBond();
			startBluetooth();
		}
	}

	/**
	 * 开启蓝牙，注册广播
	 */
	public void startBluetooth() {
		registBluetoothBroadcastReceiver();
		startDiscovery();
	}
	
	/**
	 * 发现蓝牙设备
	 */
	private void startDiscovery() {
		// Each new scan clears nConnCount, so the connect-retry limit in MHandler applies per scan
		// rather than per session.
		if(nDiscoveryCount >= 3) {
			handleFailResult("", FAILED_RESULT_CODE0);
		}else {
			device = null;
			nConnCount = 0;
			nDiscoveryCount ++ ;
			// Any running scan is cancelled first, so startDiscovery begins a fresh scan.
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}
			mBluetoothAdapter.startDiscovery();
		}
	}
	
	/**
	 * 清除配对
	 */
	private void removeBond() {
		// Removes existing pairings with matching devices. An exception on one device is printed
		// and the loop goes on to the rest.
		if(mBluetoothAdapter != null) {
			Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
			if (bondedDevices != null) {
				Iterator<BluetoothDevice> it = bondedDevices.iterator();
				while(it.hasNext()) {
					BluetoothDevice temp = it.next();
					if (temp != null
							&& temp.getName() != null
							&& temp.getName().startsWith("CHAKONGER")) {
						try {
							ClsUtils.removeBond(temp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * 关闭蓝牙服务
	 */
	private void stopBluetooth() {
		removeBond();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}
		if (mChatService != null)
			mChatService.stop();
	}

	/**
	 * 发送消息
	 * @param message 发送的消息
	 */
	private void sendMessage(final String message) {
		// Check that we're actually connected before trying anything
		// 服务状态 3：已连接，2：连接中
		if (mChatService.getState() == 3) {
			if (message.length() > 0) {
				// WiFi配置命令含有密码，不写入日志
				LogUtil.log("sendmsg = " + (message.startsWith("WiFiEntrySet") ? "WiFiEntrySet" : message));
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						byte[] send = message.getBytes();
						mChatService.write(send);
					}
				}, 2000);
			}
		} else if (mChatService.getState() == 2){
		}else if(device == null){
			LogUtil.log("请选择要连接的蓝牙设备");
		}else{
			mChatService.connect(device, false);
		}
	}
	
	/**
	 * 发送消息给插控
	 */
	public void startWrite() {
		sendMessage(m_strCmds[0]);
	}
	
	/**
	 * 向插控绑定
	 * @param read 接收到的数据
	 */
	private void handleReadData(String read) {
		// The count grows for every reply, including empty ones, and bounds the retries in each
		// branch below.
		nReadCount ++;
		if (!StringUtil.isNullOrEmpty(read)) {
			// The device answers in order: Wi-Fi setup, then DeviceIDGet with the seed, then
			// IPAddrGet. Each reply that lacks the expected value repeats its command until
			// nReadCount reaches 25, and then the failure dialog appears.
			if (read.startsWith("WiFiEntrySet")) {
				if (!read.contains("OK")) {				
					if(nReadCount >= RETRY_READ_COUNT) {
						handleFailResult("", FAILED_RESULT_CODE0);
					}else{
						startWrite();
					}
				} else {
					sendMessage(m_strCmds[2] + "@seed:" + deviceEndRadomNum);
				}
				return;
			} else if (read.startsWith("IPAddrGet")) {
				String[] data = read.split("@");
				if(data.length == 3){
					// The second '@' field minus its first three characters becomes the address; a
					// reply without exactly three fields leaves ipAddr unchanged.
					ipAddr = data[1].trim().substring(3);
				}
				if (StringUtil.isNullOrEmpty(ipAddr)
						|| "255.255.255.255".equals(ipAddr)) {
					if(nReadCount >= RETRY_READ_COUNT) {
						handleFailResult("设备无法连接WiFi,请检查WiFi后重试...", FAILED_RESULT_CODE0);
					}else{
						sendMessage(m_strCmds[1]);
					}
					return;
				}
			} else if (read.startsWith("DeviceIDGet")) {
				String[] data = read.split("@");
				if(data.length == 3){
					// For a reply such as "DeviceIDGet@x@id:123", the third field split at ':'
					// gives "123".
					imei = data[2].split(":")[1];
				}
				if(StringUtil.isNullOrEmpty(imei)){
					if(nReadCount >= RETRY_READ_COUNT) {
						handleFailResult("", FAILED_RESULT_CODE0);
					}else{
						sendMessage(m_strCmds[2] + "@seed:" + deviceEndRadomNum);
					}
					return;
				}else{
					sendMessage(m_strCmds[1]);
					return;
				}
			}
			// Reached after a valid IPAddrGet reply or any reply with an unknown prefix; either
			// way, both values must be present to continue.
			if (StringUtil.isNotNull(imei) && StringUtil.isNotNull(ipAddr)  && !"255.255.255.255".equals(ipAddr) ) {
				// Set before anything else so MHandler ignores any further Bluetooth events.
				hasGetDeviceInfo = true;
				changeShow(2);
				// The network is checked before location because the next stage talks to the
				// server.
				if(!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
					handleFailResult("绑定失败:网络异常,请检查网络后重试", FAILED_RESULT_CODE0);
				} else {
					//定位后将插控信息转发给服务器
					startLocation();
					
				}
			}else{
				handleFailResult("绑定失败:请重新插拔插控后重试", FAILED_RESULT_CODE0);
			}
		}
	}
	
	public class MHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the device info is read, connection changes and reads no longer matter, so
			// every message is dropped.
			if (hasGetDeviceInfo)
				return;
			switch (msg.what) {
			// what 1 carries the new connection state in arg1: 3 connected, 2 connecting, 1
			// failed.
			case 1: // 连接状态变化
				switch (msg.arg1) {
				case 3: // 已连接
					LogUtil.log("连接成功");
					// A fresh connection always starts the exchange with the Wi-Fi command.
					startWrite();
					changeShow(1);
					break;
				case 2: // 连接中
					LogUtil.log("连接中...");
					break;
				case 1: // 连接失败
					LogUtil.log("连接失败");
					if(!hasGetDeviceInfo && isActivityActive) {
						// With RETRY_CONNECT_COUNT 2, failures at nConnCount 0 and 1 reconnect,
						// and the third failure shows the dialog, so there are three attempts per
						// scan.
						if(nConnCount < RETRY_CONNECT_COUNT) {
							if(device != null) {
								nConnCount ++;
								connectDevice(device);
							} else {
								handleFailResult("绑定失败:请重新插拔插控后重试", FAILED_RESULT_CODE0);
							}
						} else {
							handleFailResult("绑定失败:请重新插拔插控后重试", FAILED_RESULT_CODE0);
						}
					}
					break;
				}
				break;
			case 2: // 读取数据
				byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				String readMessage;
				try {
					// arg1 is the byte count; only the first arg1 bytes are decoded as UTF-8, and
					// counts above 1024 are skipped.
					if (msg.arg1 <= 1024) {
						readMessage = new String(readBuf, 0, msg.arg1, "UTF-8");
						LogUtil.log("read = " + readMessage);
						handleReadData(readMessage.trim());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case 4: // 设备名称
				msg.getData().getString(DEVICE_NAME);
				break;
			}
		}
	}
	
	@Override
	public void locationFinish(AMapLocation amapLocation) {
		// Invoked after startLocation produces a fix; binding needs the coordinates and city.
		super.locationFinish(amapLocation);
		LogUtil.log("定位结束");
		bindChakonger(amapLocation);
	}
	
	/**操作结果处理**/
	private void handleFailResult(String errorResult, int errorCode){
		// Whatever the caller passes, the failure is shown as the step-based dialog. It is posted
		// to the UI handler because this also runs on the bind thread.
		LogUtil.log("pair failed in step " + mBoundProgressView.getStep());
		mInterfaceHandler.obtainMessage(DIALOG_SHOW).sendToTarget();
	}
	
	/**操作成功处理*/
	private void handleSuccedResult() {
		// Shows step 3 at once, then ends with RESULT_OK 2000 ms later; the adapter is turned off
		// when sharedp.isBluetoothStatues() returns false.
		mInterfaceHandler.sendEmptyMessage(SUCC_SHOW);
		Message message = Message.obtain();
		message.what = NEXT_SHOW;
		mInterfaceHandler.sendMessageDelayed(message, 2000);
			if(!sharedp.isBluetoothStatues()){
				mBluetoothAdapter.disable();
		}
	}
	
	/**操作结果界面处理*/
	public class SubInterfaceHandler extends InterfaceHandler {

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are handled only while canGoNext(), inherited from InterfaceHandler,
			// returns true.
			if (canGoNext()) {
				super.handleMessage(msg);
				switch (msg.what) {
					case SUCC_SHOW:
						changeShow(3);
						break;
					case NEXT_SHOW:
						Intent intent = getIntent();
						setResult(Activity.RESULT_OK, intent);
						finish();
						break;
					case DIALOG_SHOW:
						showNoticeDialog();
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**进度状态显示**/
	private void changeShow(int type) {
		// The step set here is read back by onClickEvent and showNoticeDialog to choose the retry
		// action and dialog text.
		switch (type) {
		case 0://重新搜索
			mBoundProgressView.setStep(0);
			break;
		case 1://插控进入配置模式成功
			mBoundProgressView.setStep(1);
			break;
		case 2://
			mBoundProgressView.setStep(2);
			break;
		case 3://绑定成功
			tv_desc.setText(R.string.desc_two);
			mBoundProgressView.setStep(3);
			break;

		default:
			break;
		}
	}

	private void bindChakonger(final AMapLocation amapLocation){
		// XMPP registration and the HTTP post block, so they run on a new thread. Results reach
		// the UI through the handler posts in the result methods.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String wifimac = "";
				if (mwifi != null) {
					wifimac = mwifi.BSSID;
				}
				
				String devid = imei;
				String nick = "";
				// For a 20-character ID the nickname is characters 11 to 14; otherwise it is the
				// last four. A null or shorter ID throws, and the generic catch turns that into
				// the failure dialog.
				if (devid.length() == 20)
					nick =  devid.substring(devid.length() - 9,
							devid.length() - 5);
				else 
					nick =  devid.substring(devid.length() - 4,
							devid.length());
				String devname = "新"
						+ "U控".replace("儿", "") + nick;
				String familyname = SoftApplication.softApplication.getUserInfo().user_name + "的家庭";
				String lat = amapLocation.getLatitude() + "";
				String lng = amapLocation.getLongitude() + "";
				String city = amapLocation.getCity();
				String area = amapLocation.getDistrict();
				try {
					// Registration comes first and its connection is then closed, before the HTTP
					// bind and the family query.
					registCKR(imei, imei);
					XmppConnection.closeDefaultConnection();
					bind_ck_touser(wifimac, devid, devname, familyname, lng,
							lat, city, area);
					CommonUtil.queryFamily();
					handleSuccedResult();
				} catch (IMRequestTimeoutExecption e) {
					e.printStackTrace();
					String errorMessage = getResources().getString(R.string.network_is_not_work_well);
					handleFailResult(errorMessage, FAILED_RESULT_CODE0);
				} catch (ConnectFailedException e) {
					e.printStackTrace();
					String errorMessage = getResources().getString(R.string.network_is_not_work_well);
					handleFailResult(errorMessage, FAILED_RESULT_CODE0);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					String errorMessage = getResources().getString(R.string.network_is_not_work_well);
					handleFailResult(errorMessage, FAILED_RESULT_CODE0);
				} catch (Exception e) {
					e.printStackTrace();
					String errorMessage = "";
					handleFailResult(errorMessage, FAILED_RESULT_CODE0);
				}
			}
		}).start();
	}
	
	/**
	 * @param username
	 * @param password
	 * @throws IMRequestTimeoutExecption
	 * @throws ConnectFailedException
	 */
	protected void registCKR(String username, String password)
			throws IMRequestTimeoutExecption, ConnectFailedException {
		XMPPConnection connection = (XMPPConnection) XmppConnection
				.getDefaultConnection();
		// Without a live default XMPP connection, registration cannot be sent, so it fails at
		// once.
		if (connection == null || !connection.isConnected()) {
			throw new ConnectFailedException();
		}

		Registration reg = new Registration();

		reg.setType(IQ.Type.SET);
		reg.setTo(connection.getServiceName());
		// The account name and password are both derived from the device ID with fixed prefixes.
		username = "ckrlvau_" + username;
		password = "pa_" + password;
		reg.setUsername(username);
		reg.setPassword(password);
		reg.addAttribute("android", "android_smart_air_regist");
		// The collector is created before sending so that an early reply is not missed; it matches
		// only IQ packets carrying this request's packet ID.
		PacketFilter filter = new AndFilter(new PacketIDFilter(
				reg.getPacketID()), new PacketTypeFilter(IQ.class));
		PacketCollector collector = connection
				.createPacketCollector(filter);
		connection.sendPacket(reg);

		// Waits at most Smack's packet reply timeout; a null result means no answer arrived in
		// time.
		IQ result = (IQ) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());
		collector.cancel();
		if (result == null) {
			throw new IMRequestTimeoutExecption("注册时请求超时");
		} else if (result.getType() == IQ.Type.ERROR) {
			// A "conflict(409)" error means the ID is already registered and is treated as
			// success; any other error aborts the bind.
			if (result.getError().toString()
					.equalsIgnoreCase("conflict(409)")) {
				LogUtil.log("注册设备失败 - 已经注册过");
			} else {
				LogUtil.log("注册设备失败");
				throw new IllegalStateException("注册设备失败");
			}
		} else if (result.getType() == IQ.Type.RESULT) {
			LogUtil.log("注册设备成功");
		}
	}
	
	
	/**
	 * 绑定插控A6A0
	 * @param wifimac
	 * @param devid
	 * @param devname
	 * @param familyname
	 * @param lng
	 * @param lat
	 * @param city
	 * @param area
	 * @throws Exception
	 */
	private void bind_ck_touser(String wifimac, String devid, String devname, String familyname, String lng, String lat, String city,
			String area) throws Exception{
		JSONObject jsonobject = new JSONObject();
		jsonobject.put("CMD", "A6A0");
		jsonobject.put("wifiMAC", wifimac);
		jsonobject.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jsonobject.put("IMGroup", "");
		// BTimes reports how many scans were started before the device was found.
		jsonobject.put("BTimes", nDiscoveryCount);
		jsonobject.put("userName", SoftApplication.softApplication.getUserInfo().user_name);
		jsonobject.put("devID", devid);
		jsonobject.put("devName", devname);
		jsonobject.put("familyName", familyname);
		jsonobject.put("lng", lng);
		jsonobject.put("lat", lat);
		jsonobject.put("city", city);
		jsonobject.put("area", area);
		jsonobject.put("seed", deviceEndRadomNum);
		String resultStr = HttpRequestUtil.requestPost(jsonobject.toJSONString());
		// An empty response fails the bind. After parsing, only RTN "A6B4" or "A6B2" counts as
		// failure; any other code is success.
		if (StringUtil.isNullOrEmpty(resultStr)) {
			throw new  Exception("未请求到数据");
		}
		AddFamilyInfoParser addFamilyInfoParser = new AddFamilyInfoParser();
		AddFamilyInfoResponse result = addFamilyInfoParser
				.parse(resultStr);
		if ("A6B4".equals(result.RTN) || "A6B2".equals(result.RTN)) {
			throw new  Exception("创建家庭失败");
		}
	}
	
	private void showNoticeDialog(){
		if (customDialog == null) {
			// Width is 437/540 of the screen width; a 1080-pixel screen gives 874.
			int width = 437 * DensityUtil.getWidth(softApplication) / 540; 
			customDialog = new CustomDialog(BluetoothActivity.this, width, ViewGroup.LayoutParams.MATCH_PARENT, R.layout.dialog_bluetooth_notice, R.style.dialog, false);
			// The dialog cannot be dismissed by touch or back, so the user must choose retry or
			// back, both handled in onClickEvent.
			customDialog.setCanceledOnTouchOutside(false);
			customDialog.setCancelable(false);
		}
		TextView tv_title = (TextView) customDialog.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) customDialog.findViewById(R.id.tv_content);
		customDialog.findViewById(R.id.btn_retry).setOnClickListener(this);
		customDialog.findViewById(R.id.btn_back).setOnClickListener(this);
		// Texts follow the failed step; at step 3 the previous texts are left as they were.
		int step = mBoundProgressView.getStep();
		if (step == 0) {
			tv_title.setText(R.string.b_title_1);
			tv_content.setText(R.string.b_reson_1);
		} else if (step == 1) {
			tv_title.setText(R.string.b_title_2);
			tv_content.setText(R.string.b_reson_2);
		} else if (step == 2) {
			tv_title.setText(R.string.b_title_3);
			tv_content.setText(R.string.b_reson_3);
		}
		customDialog.show();
	}
	
	
}
