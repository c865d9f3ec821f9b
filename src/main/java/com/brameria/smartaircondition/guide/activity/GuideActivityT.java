/*
 * Runs the phone side of pairing a device and binding it to the user's family. A location fix
 * starts an "A6A0" seed request to the server. When it succeeds, the Wi-Fi details go out both
 * through ConfigWireless and over Bluetooth to a device whose name starts with "CHAKONGER". Over
 * the Bluetooth link the activity sends the Wi-Fi command, then asks for the device ID and IP
 * address; once it holds both, a worker thread registers the device over XMPP and binds it over
 * HTTP. MHandler carries BluetoothService events, SubInterfaceHandler carries dialog, progress and
 * polling messages, and both drive the shared counters, device, imei and ipAddr. Any failure shows
 * a dialog whose retry resumes at the step held by BoundProgressView.
 */
package com.brameria.smartaircondition.guide.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.bind.ConfigWireless;
import com.brameria.smartaircondition.bind.UDPServer;
import com.brameria.smartaircondition.bind.UdpClient;
import com.brameria.smartaircondition.bluetooth.BluetoothService;
import com.brameria.smartaircondition.bluetooth.been.AddFamilyInfoResponse;
import com.brameria.smartaircondition.bluetooth.newapi.ClsUtils;
import com.brameria.smartaircondition.bluetooth.parser.AddFamilyInfoParser;
import com.brameria.smartaircondition.exception.ConnectFailedException;
import com.brameria.smartaircondition.exception.IMRequestTimeoutExecption;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.guide.view.BoundProgressView;
import com.brameria.smartaircondition.guide.view.RippleBackground;
import com.brameria.smartaircondition.network.JsonObjectRequest;
import com.brameria.smartaircondition.thirdplatform.location.GaodeLocationUtil;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.widget.CustomDialog;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import com.brameria.smartaircondition.xmppmanager.mpacket.AccountRegistration;

/**
 * Pairing screen whose progress view steps 0 to 3 mark search and connect, Wi-Fi setup, binding
 * and success.
 */
@SuppressLint("HandlerLeak")
public class GuideActivityT extends BaseActivity {

	// Intent request codes
	private static final int REQUEST_ENABLE_BT = 1;

	// 轮询家庭数据的消息
	public static final int MES_UDP_QUERY = 12;

	/**
	 * Bundle key read from MESSAGE_DEVICE_NAME messages in MHandler.
	 */
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	/** 失败结果代码 */
	private final static int FAILED_RESULT_CODE0 = 0;
	/**
	 * SubInterfaceHandler message codes: DIALOG_SHOW opens the failure dialog, SUCC_SHOW moves to
	 * step 3, NEXT_SHOW opens GuideActivityFor.
	 */
	private static final int DIALOG_SHOW = 10;
	private static final int SUCC_SHOW = 8;
	private static final int NEXT_SHOW = 9;

	/**
	 * While pairTaskStatue equals PAIR_TASK_RUNING, the discovery-finished handler returns without
	 * acting.
	 */
	private static final int PAIR_TASK_RUNING = 5;
	private static final int PAIR_TASK_STOP = 6;

	/**
	 * Reconnects allowed per discovery round: nConnCount goes 0 to 1 to 2, so one device gets at
	 * most three connection attempts.
	 */
	private static final int RETRY_CONNECT_COUNT = 2;
	/**
	 * startDiscovery refuses once nDiscoveryCount reaches 3, so at most three discovery runs
	 * happen before the failure dialog.
	 */
	private static final int RETRY_DISCOVERY_COUNT = 3;
	/**
	 * One budget shared by every Bluetooth reply: the 25th reply that still lacks what is needed
	 * ends in failure.
	 */
	private static final int RETRY_READ_COUNT = 25;

	private int pairTaskStatue = PAIR_TASK_STOP;

	/**
	 * Seed sent with the first server request, appended to DeviceIDGet, given to UDPServer, and
	 * looked for in the family poll response.
	 */
	private String deviceEndRadomNum;// 识别手机的唯一数
	private TextView tv_desc;
	private BoundProgressView mBoundProgressView;

	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	private BluetoothService mChatService = null;
	private BluetoothDevice device;
	/**
	 * Both tags hold the simple class name; sendBindSeed queues under reqeustTag, while
	 * checkFamilyData and onDestroy use requestTag.
	 */
	private String requestTag = GuideActivityT.class.getSimpleName();
	private String reqeustTag = GuideActivityT.class.getSimpleName();
	/**
	 * Taken from the "ssid" and "pwd" intent extras and written into the Wi-Fi command and
	 * ConfigWireless.
	 */
	private String wifissid, wifipw;
	private String ipAddr;
	/**
	 * Filled from DeviceIDGet replies and passed on as the XMPP user name, devID and
	 * GuideActivityFor's "devId".
	 */
	private String imei;

	/**
	 * Target for BluetoothService state and read messages, and the handler that runs the 2000 ms
	 * delayed writes.
	 */
	private MHandler mHandler;
	/**
	 * Once set, MHandler ignores every further Bluetooth message, so late replies cannot restart
	 * the exchange during binding.
	 */
	private boolean hasGetDeviceInfo = false;
	/**
	 * Also sent to the server as "BTimes".
	 */
	private int nDiscoveryCount = 0;// 尝试搜索的次数
	private int nConnCount = 0;// 尝试链接的次数
	private int nReadCount = 0;// 读延时 次数

	/**
	 * Used to give ConfigWireless the activity.
	 */
	private WeakReference<Activity> weakActivity;
	/**
	 * Created once, on port 7788, in beginSendWifiUdp and closed in onDestroy.
	 */
	private UDPServer udpServer;
	private GaodeLocationUtil.LocationListener mLocationListener;
	/**
	 * Set only by the listener in dealLogicAfterInitView; bindChakonger reads its coordinates,
	 * city and district.
	 */
	private AMapLocation amapLocation;// 位置

	private String[] m_strCmds = { "WiFiEntrySet@ssid:%wifissid%@pin:%wifipw%@svrIP:%ipaddr%@svrPort:%port%", "IPAddrGet", "DeviceIDGet" };

	/**
	 * Created and registered once; stopBluetooth unregisters it and clears the field.
	 */
	private BroadcastReceiver receiver;

	/**
	 * Set by the dialog's go button; afterwards showNoticeDialog returns without showing anything.
	 */
	private boolean isNewSwitch = false;

	/**
	 * Finishes an earlier live instance of this activity before this one is set up, so only one
	 * pairing flow runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 防止多次通过Notification多次开启Activity
		List<Activity> list = SoftApplication.unDestroyActivityList;
		if (list == null) {
			return;
		}
		Activity activityMain = null;
		for (Activity activity : list) {
			Class<? extends Activity> clzss = activity.getClass();
			String name = clzss.getName();
			if (name.equals(GuideActivityT.class.getName())) {
				activityMain = activity;
				activityMain.finish();
				break;
			}
		}
		// Removes the finished instance from the shared list only when one was found.
		if (activityMain != null && list.contains(activityMain)) {
			list.remove(activityMain);
		}
		super.onCreate(savedInstanceState);
		// Keeps the screen on for the whole pairing run.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_bluetooth);
		// This table carries a fixed port 7721 and no %port% token, so the later port replacement
		// leaves 7721 in place.
		if (CommonUtil.isPlatformHaier(softApplication)) {
			m_strCmds = new String[] { "WiFiEntrySet@ssid:%wifissid%@pin:%wifipw%@svrIP:%ipaddr%@svrPort:7721", "IPAddrGet", "DeviceIDGet" };
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void dealLogicBeforeInitView() {
		weakActivity = new WeakReference<Activity>(this);
		deviceEndRadomNum = CommonUtil.getDeviceEndRadomNum();
		wifissid = getIntent().getStringExtra("ssid");
		wifipw = getIntent().getStringExtra("pwd");
		String ipaddr = sharedp.getServerAddress();
		// An empty saved server address or port falls back to the application's defaults.
		if ("".equals(ipaddr)) {
			ipaddr = SoftApplication.softApplication.getAppInfo().chakongserverAddress;
		}
		String port = sharedp.getServerAddressPort();
		if ("".equals(port)) {
			port = softApplication.getAppInfo().server_port;
		}
		m_strCmds[0] = m_strCmds[0].replace("%ipaddr%", ipaddr).replace("%port%", port).replace("%wifissid%", wifissid).replace("%wifipw%", wifipw);
		// Both handlers are made here, before any Bluetooth, UDP or network callback can post to
		// them.
		mHandler = new MHandler(this);
		mInterfaceHandler = new SubInterfaceHandler(this);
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
		mBoundProgressView.setStep(0);
		tv_desc.setText(R.string.desc_one);

		// The first fix starts the server request; the listener then unregisters itself, so later
		// fixes do not send the request again.
		mLocationListener = new GaodeLocationUtil.LocationListener() {
			@Override
			public void locationFinish(AMapLocation city) {
				amapLocation = city;
				String update_lat = "" + city.getLatitude();
				String update_lng = "" + city.getLongitude();
				String city_name = city.getCity();
				String distinct_name = city.getDistrict();
				sendBindSeed(update_lng, update_lat, city_name, distinct_name);
				GaodeLocationUtil.getInstance().unregistLocationListener(mLocationListener);
				mLocationListener = null;
			}
		};
		GaodeLocationUtil.getInstance().registLocationListener(mLocationListener);
	}

	/**
	 * Posts an "A6A0" request carrying the location, the user's family name, the seed and the
	 * current discovery count, which is 0 on the first run. An "A6B4" or "A6B2" RTN, or any
	 * network error, shows a toast and closes the screen; any other RTN, including none, starts
	 * the Wi-Fi and Bluetooth paths together.
	 */
	private void sendBindSeed(String update_lng, String update_lat, String city_name, String distinct_name) {
		String wifiMAC = "";
		String familyName = SoftApplication.softApplication.getUserInfo().user_name + "的家庭";
		String url = CommonUtil.getServerAddr();
		JSONObject mJsonObject = CommonUtil.getCommonRequest("A6A0", sharedp.getUserId(), null);
		mJsonObject.put("BTimes", nDiscoveryCount);
		mJsonObject.put("userName", SoftApplication.softApplication.getUserInfo().user_name);
		mJsonObject.put("familyName", familyName);
		mJsonObject.put("lng", update_lng);// 经度
		mJsonObject.put("lat", update_lat);// 纬度
		mJsonObject.put("city", city_name);// 城市
		mJsonObject.put("area", distinct_name);// 区
		mJsonObject.put("wifiMAC", wifiMAC);
		mJsonObject.put("seed", deviceEndRadomNum);
		String body = mJsonObject.toJSONString();
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String rtn = response.getString("RTN");
				if ("A6B4".equals(rtn) || "A6B2".equals(rtn)) {
					LogUtil.log("创建家庭失败");
					showToastHandle(R.string.network_is_not_available);
					finish();
				} else {
					// The device may take the Wi-Fi settings either way: over Bluetooth or from
					// the multicast packets.
					beginSendWifiUdp();
					initBluetooth();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.log("创建家庭失败");
				showToastHandle(R.string.network_is_not_available);
				finish();
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(url, body, successListener, errorListener);
		// Volley's backoff with a 1500 ms start, two retries and multiplier 1 gives timeouts of
		// 1500, 3000 and 6000 ms, so at most three attempts.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(1500, 2, 1);
		request.setRetryPolicy(retryPolicy);
		VolleyHelper.addRequest(softApplication, request, reqeustTag);
	}

	/**
	 * The static ConfigWireless fields must be set before run() so it uses this SSID, password and
	 * phone IP; cancel() first stops an earlier run.
	 */
	private void beginSendWifiUdp() {
		ConfigWireless.ssid = wifissid.getBytes();
		ConfigWireless.key = wifipw;
		ConfigWireless.ipAddr = getLocalIpAddress(softApplication);
		ConfigWireless.getInstance(weakActivity.get()).cancel();
		ConfigWireless.getInstance(weakActivity.get()).run();

		// Created only once, so a second call does not open a second server on port 7788.
		if (udpServer == null) {
			udpServer = new UDPServer(7788, mInterfaceHandler, deviceEndRadomNum);
		}
	}

	/**
	 * Buttons of the failure dialog.
	 */
	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go:
			// From now on failures no longer open the dialog.
			isNewSwitch = true;
			if (customDialog != null) {
				customDialog.dismiss();
			}

			break;

		case R.id.btn_retry:
			int step = mBoundProgressView.getStep();
			// Retry resumes at the current step. Step 0 must reset nDiscoveryCount, because
			// startDiscovery refuses at 3. Step 1 resets only the read budget and resends the
			// Wi-Fi command. Step 2 asks for a new location.
			if (step == 0) {
				nDiscoveryCount = 0;// 尝试搜索的次数
				nConnCount = 0;// 尝试链接的次数
				nReadCount = 0;// 读延时 次数
				initBluetooth();
				changeShow(0);
			} else if (step == 1) {
				nReadCount = 0;// 读延时 次数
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
			// FAILED_RESULT_CODE0 is 0, the same value as Activity.RESULT_CANCELED.
			setResult(FAILED_RESULT_CODE0, intent);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// After the system enable dialog the flow continues just like initBluetooth's enabled
			// branch; a refusal closes the screen.
			if (resultCode == Activity.RESULT_OK) {
				LogUtil.log("成功打开蓝牙");
				removeBond();
				startBluetooth();
			} else {
				// User did not enable Bluetooth or an error occured
				LogUtil.log("无法打开蓝牙");
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels queued requests, stops Bluetooth and location, closes the dialog, shuts down
		// ConfigWireless, closes the UDP server, clears UdpClient, and finally stops the 5000 ms
		// family poll so no delayed MES_UDP_QUERY outlives the activity.
		VolleyHelper.cancelAllRequests(softApplication, requestTag);
		stopBluetooth();
		stopLocation();
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
		ConfigWireless.getInstance(weakActivity.get()).shutdown();
		if (udpServer != null) {
			udpServer.CloseServer();
		}
		UdpClient.getInstance().clear();

		VolleyHelper.cancelAllRequests(softApplication, requestTag);

		if (mInterfaceHandler != null) {
			mInterfaceHandler.removeMessages(MES_UDP_QUERY);
			mInterfaceHandler = null;
		}
	}

	/**
	 * 广播接收器接受处理器发现的蓝牙设备信息
	 */
	private void registBluetoothBroadcastReceiver() {
		// The null check keeps repeated startBluetooth calls from registering the receiver twice.
		if (receiver == null) {
			// Create a BroadcastReceiver for ACTION_FOUND
			receiver = new BroadcastReceiver() {
				@SuppressLint("NewApi")
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
						LogUtil.log("ACTION_DISCOVERY_STARTED");
					} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
						LogUtil.log("ACTION_DISCOVERY_FINISHED");
						if (mChatService != null) {
							if (2 == mChatService.getState()) {// 连接中
								return;
							}
						}
						if (PAIR_TASK_RUNING == pairTaskStatue)
							return;

						if ((device != null && device.getName() != null && device.getName().startsWith("CHAKONGER"))
								|| nDiscoveryCount > RETRY_DISCOVERY_COUNT) {// 如果已经搜到或者超过搜索次数
							if (device == null) {
								handleFailResult("未找到设备,请重新插拔插控后重试", FAILED_RESULT_CODE0);
							} else {
								connectDevice(device);
							}
						} else {
							startDiscovery();
						}
					} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
						LogUtil.log("ACTION_FOUND");
						// Overwritten by every found device, matching or not, so the finished
						// branch checks the name prefix again.
						device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						LogUtil.log("device : " + device.getName() + " : " + device.toString() + " : " + device.getBondState());
						// Stopping discovery on the first match fires ACTION_DISCOVERY_FINISHED,
						// which then connects to this device.
						if (device != null && device.getName() != null && device.getName().startsWith("CHAKONGER") && mBluetoothAdapter.isDiscovering()) {
							mBluetoothAdapter.cancelDiscovery();
						}
					}
				}
			};
			// Register the BroadcastReceiver
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * 连接设备
	 * 
	 * @param device
	 *            The device to connect
	 */
	protected void connectDevice(BluetoothDevice device) {
		// Attempt to connect to the device
		if (mChatService == null)
			mChatService = new BluetoothService(this, mHandler);

		// The BluetoothService is created lazily with mHandler, so its connection and read events
		// reach MHandler.
		mChatService.connect(device, false);
	}

	/**
	 * 初始化蓝牙适配器，未打开时请求打开，否则开始搜索设备
	 */
	private void initBluetooth() {
		// Three outcomes: no adapter closes the screen, a disabled adapter asks the user to enable
		// it and continues in onActivityResult, and an enabled one unbonds old devices and starts
		// searching.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 初始化蓝牙适配器

		if (mBluetoothAdapter == null) {// 蓝牙硬件失败
			Toast.makeText(getApplicationContext(), "该设备不具备蓝牙功能", Toast.LENGTH_SHORT).show();
			finish();
		} else if (!mBluetoothAdapter.isEnabled()) {// 打开蓝牙
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			// 设置已经配对过的设备不再继续配对
			removeBond();
			startBluetooth();
		}
	}

	/**
	 * The receiver must be registered before discovery starts, or the found and finished
	 * broadcasts would be missed.
	 */
	public void startBluetooth() {
		registBluetoothBroadcastReceiver();
		startDiscovery();
	}

	@SuppressLint("NewApi")
	private void startDiscovery() {
		// Each new round forgets the previous device and resets the reconnect count; a running
		// discovery is cancelled before a fresh one starts.
		if (nDiscoveryCount >= RETRY_DISCOVERY_COUNT) {
			handleFailResult("", FAILED_RESULT_CODE0);
		} else {
			device = null;
			nConnCount = 0;// 尝试链接的次数
			// 在所有的配对设备过滤完之后 再真正的进行搜索
			nDiscoveryCount++;
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}
			mBluetoothAdapter.startDiscovery();
		}
	}

	// 已经配对了的蓝牙设备在扫描过程中只能显示而无法点击 因此直接在此配对表中清除掉
	@SuppressLint("NewApi")
	private void removeBond() {
		// Every bonded device whose name starts with the prefix is unbonded through ClsUtils; an
		// exception for one device is logged and the loop goes on.
		if (mBluetoothAdapter == null) {// 蓝牙硬件失败
			return;
		}
		Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
		if (bondedDevices != null) {
			for (Iterator<BluetoothDevice> it = bondedDevices.iterator(); it.hasNext();) {
				BluetoothDevice temp = it.next();
				if (temp != null && temp.getName() != null && temp.getName().startsWith("CHAKONGER")) {
					try {
						ClsUtils.removeBond(temp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Unbonds matching devices again on teardown, then releases the receiver, discovery and the
	 * Bluetooth service.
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
		if (mChatService != null) {
			mChatService.stop();
		}
	}

	/**
	 * Writes only when the service reports state 3. Otherwise the message is not sent: if the
	 * service is not in state 2 and a device is known, a reconnect starts, and a later
	 * STATE_CONNECTED sends the Wi-Fi command again.
	 */
	private void sendMessage(final String message) {
		// Check that we're actually connected before trying anything
		if (mChatService.getState() != 3) {// 未连接成功
			if (mChatService.getState() != 2) {// 不在连接中
				if (device == null) {
					LogUtil.log("请选择要连接的蓝牙设备");
				} else {// 尝试重新连接
					mChatService.connect(device, false);
				}
			}
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			LogUtil.log("sendmsg = " + message);
			// Get the message bytes and tell the BluetoothService to write
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					byte[] send = message.getBytes();
					mChatService.write(send);
				}
			}, 2000);
		}
	}

	// 开始通过蓝牙发送消息
	public void startWrite() {
		sendMessage(m_strCmds[0]);
	}

	// 处理蓝牙返回消息
	private void handleReadData(String read) {
		nReadCount++;
		if (!StringUtil.isNullOrEmpty(read)) {
			if (read.startsWith("WiFiEntrySet")) {
				if (!read.contains("OK")) {// 当配对失败就一直持续读，超出读取次数结束
					if (nReadCount >= RETRY_READ_COUNT) {// 超出读取次数 直接走失败流程
						handleFailResult("", FAILED_RESULT_CODE0);
					} else {
						startWrite();
					}
				} else {
					sendMessage(m_strCmds[2] + "@seed:" + deviceEndRadomNum);
				}
				return;
			} else if (read.startsWith("IPAddrGet")) {
				String[] data = read.split("@");
				if (data.length == 3) {
					ipAddr = data[1].trim().substring(3);
				}
				if (StringUtil.isNullOrEmpty(ipAddr) || "255.255.255.255".equals(ipAddr)) {
					if (nReadCount >= RETRY_READ_COUNT) {// 超出读取次数 直接走失败流程
						handleFailResult("设备无法连接WiFi,请检查WiFi后重试...", FAILED_RESULT_CODE0);
					} else {// 继续读
						sendMessage(m_strCmds[1]);
					}
					return;
				}
			} else if (read.startsWith("DeviceIDGet")) {
				String[] data = read.split("@");
				if (data.length == 3) {
					String[] before = data[2].split(":");
					// The third field is split on ":" and its second part is kept: "xx:12345"
					// gives "12345".
					imei = before[1];
				}
				if (StringUtil.isNullOrEmpty(imei)) {
					if (nReadCount >= RETRY_READ_COUNT) {// 超出读取次数 直接走失败流程
						handleFailResult("", FAILED_RESULT_CODE0);
					} else {
						sendMessage(m_strCmds[2] + "@seed:" + deviceEndRadomNum);
					}
					return;
				} else {
					sendMessage(m_strCmds[1]);
					return;
				}
			}
			// Reached after an IPAddrGet reply with a usable address, or after any reply with
			// another prefix, which fails unless imei and ipAddr are already held.
			if (StringUtil.isNotNull(imei) && StringUtil.isNotNull(ipAddr) && !"255.255.255.255".equals(ipAddr)) {
				// Setting this first makes MHandler ignore later Bluetooth messages while binding
				// runs.
				hasGetDeviceInfo = true;
				changeShow(2);
				// 通过服务器绑定设备
				if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
					handleFailResult("绑定失败:网络异常,请检查网络后重试", FAILED_RESULT_CODE0);
				} else {
					bindChakonger(amapLocation);
				}
			} else {
				handleFailResult("绑定失败:请重新插拔插控后重试", FAILED_RESULT_CODE0);
			}
		}
	}

	/**
	 * Only logs; the location used for binding comes from mLocationListener.
	 */
	@Override
	public void locationFinish(AMapLocation city) {
		super.locationFinish(city);
		LogUtil.log("---------- location finish --------------");
	}

	/**
	 * 处理绑定结果并显示对话框提示信息
	 * 
	 * @param failedResult
	 */
	private void handleFailResult(String failedResult, int code) {
		// Logs the step and posts DIALOG_SHOW; the dialog takes its title and text from the
		// current step. Posting through the handler lets bindChakonger's worker thread reach the
		// dialog code as well.
		LogUtil.log("pair failed in step " + mBoundProgressView.getStep());
		if (mInterfaceHandler != null) {
			mInterfaceHandler.obtainMessage(DIALOG_SHOW).sendToTarget();
		}
	}

	/**
	 * 成功绑定处理
	 */
	private void handleSuccedResult() {
		// Moves to step 3 at once and opens the next screen 2000 ms later. Bluetooth is switched
		// off unless the saved preference says it should stay on.
		mInterfaceHandler.sendEmptyMessage(SUCC_SHOW);
		Message message = Message.obtain();
		message.what = NEXT_SHOW;
		mInterfaceHandler.sendMessageDelayed(message, 2000);
		if (!sharedp.isBluetoothStatues()) {
			mBluetoothAdapter.disable();
		}
	}

	/**
	 * Created lazily by showNoticeDialog and reused for later failures.
	 */
	private CustomDialog customDialog;

	/**
	 * Steps 0 to 2 only move the progress view; step 3 also changes the description. Other values
	 * do nothing.
	 */
	private void changeShow(int position) {
		switch (position) {
		case 0:
			mBoundProgressView.setStep(0);
			break;
		case 1:
			mBoundProgressView.setStep(1);
			break;
		case 2:
			mBoundProgressView.setStep(2);
			break;
		case 3:
			tv_desc.setText(R.string.desc_two);
			mBoundProgressView.setStep(3);
			break;
		}
	}

	/**
	 * Turns BluetoothService events into pairing steps. STATE_CONNECTED sends the Wi-Fi command.
	 * STATE_LISTEN counts as a failed connection: attempts with nConnCount at 0 and 1 reconnect,
	 * and the third failure, at 2, shows the dialog.
	 */
	@SuppressLint("HandlerLeak")
	public static class MHandler extends SubInterfaceHandler {

		public MHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!canGoNext())
				return;

			GuideActivityT activity = (GuideActivityT) getActivity();
			if (activity.hasGetDeviceInfo) {
				return;
			}
			switch (msg.what) {
			case BluetoothService.MESSAGE_STATE_CHANGE:// 连接状态变化
				switch (msg.arg1) {
				case BluetoothService.STATE_CONNECTED:// 已连接
					LogUtil.log("连接成功");
					activity.startWrite();
					activity.changeShow(1);
					break;
				case BluetoothService.STATE_CONNECTING:// 连接中
					LogUtil.log("连接中...");
					break;
				case BluetoothService.STATE_LISTEN:// 连接失败
					LogUtil.log("连接失败");
					if (!activity.hasGetDeviceInfo && activity.isActivityActive) {
						if (activity.nConnCount < RETRY_CONNECT_COUNT) {// 连接次数小于2次就进行尝试连接
							if (activity.device != null) {
								activity.nConnCount++;
								activity.connectDevice(activity.device);
							} else {
								activity.handleFailResult("绑定失败:请重新插拔插控后重试", FAILED_RESULT_CODE0);
							}
						} else {
							activity.handleFailResult("绑定失败:请重新插拔插控后重试", FAILED_RESULT_CODE0);
						}
					}
					break;
				}
				break;
			case BluetoothService.MESSAGE_READ:// 读取到蓝牙数据
				byte[] readBuf = (byte[]) msg.obj;
				try {
					// arg1 is the byte count; a reply over 1024 bytes is skipped, the rest is
					// decoded as UTF-8 and trimmed.
					if (msg.arg1 <= 1024) {
						String readMessage = new String(readBuf, 0, msg.arg1, "UTF-8");
						LogUtil.log("read = " + readMessage);
						activity.handleReadData(readMessage.trim());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case BluetoothService.MESSAGE_DEVICE_NAME:// 设备名称
				msg.getData().getString(DEVICE_NAME);
				break;
			}
		}
	};

	/**
	 * Handles the dialog, success, next-screen and family-poll messages for the activity.
	 */
	@SuppressLint("HandlerLeak")
	public static class SubInterfaceHandler extends InterfaceHandler {

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (!canGoNext())
				return;
			GuideActivityT activity = (GuideActivityT) getActivity();
			super.handleMessage(msg);

			switch (msg.what) {
			case DIALOG_SHOW:
				activity.showNoticeDialog();
				break;
			case SUCC_SHOW:
				activity.changeShow(3);
				break;
			case NEXT_SHOW:
				// 进入下一个流程
				Intent intent = new Intent(activity.getApplicationContext(), GuideActivityFor.class);
				intent.putExtra("devId", activity.imei);
				activity.startActivity(intent);
				activity.finish();
				break;
			case MES_UDP_QUERY:
				// The next query is scheduled before this one runs, so polling repeats every 5000
				// ms until getQueryFamilyRequest's success or onDestroy removes MES_UDP_QUERY.
				Message message = obtainMessage(MES_UDP_QUERY);
				sendMessageDelayed(message, 5000);
				activity.checkFamilyData();
				break;
			}
		}
	}

	private void checkFamilyData() {
		VolleyHelper.addRequest(getApplicationContext(), getQueryFamilyRequest(), requestTag);
	}

	/**
	 * Builds an "A0A0" family query for the user. Success is any response whose JSON text contains
	 * the seed; it stops the poll, refreshes the family list and reports success. Errors are
	 * ignored and the next poll tries again.
	 */
	public JsonObjectRequest getQueryFamilyRequest() {
		String url = CommonUtil.getServerAddr();

		JSONObject mJsonObject = CommonUtil.getCommonRequest("A0A0", sharedp.getUserId(), "");
		mJsonObject.put("userID", sharedp.getUserId());

		String body = mJsonObject.toJSONString();
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response.toJSONString().contains(deviceEndRadomNum)) {
					mInterfaceHandler.removeMessages(MES_UDP_QUERY);
					CommonUtil.queryFamily(softApplication);
					handleSuccedResult();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		JsonObjectRequest requestQueryFamily = new JsonObjectRequest(url, body, successListener, errorListener);
		return requestQueryFamily;
	}

	/**
	 * 绑定插座
	 * 
	 * @param amapLocation
	 *            - 当前位置
	 */
	private void bindChakonger(final AMapLocation amapLocation) {
		// A single-thread executor, shut down right after submitting, so its thread ends when the
		// task does. amapLocation must be set, since its fields are read on that thread.
		ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// The field is read once into a local, so every check below sees the same value.
				String imei = GuideActivityT.this.imei;
				try {
					registCKR(imei, imei);
					// Reached only when registration did not throw.
					XmppConnection.closeDefaultConnection();
					// A missing ID, or one that is not 15 characters long, starts the family poll
					// instead of binding directly.
					if (!StringUtil.isNotNull(imei) || imei.length() != 15) {
						mInterfaceHandler.sendEmptyMessage(MES_UDP_QUERY);
						return;
					}
					String wifiMAC = "";
					String last4bytes = imei.substring(imei.length() - 4, imei.length());
					// The replace finds nothing to remove, so for an ID ending "2345" the name is
					// "新U控2345".
					String devName = "新" + "U控".replace("儿", "") + last4bytes;
					String familyName = sharedp.getCurrentAccount() + "的家庭";
					String update_lat = "" + amapLocation.getLatitude();// 纬度
					String update_lng = "" + amapLocation.getLongitude();// 经度
					String city_name = amapLocation.getCity();// 城市
					String distinct_name = amapLocation.getDistrict();// 区
					GuideActivityT.this.bind_ck_touser(wifiMAC, imei, devName, familyName, update_lng, update_lat, city_name, distinct_name);
					CommonUtil.queryFamily(getApplicationContext());
					handleSuccedResult();
				} catch (IMRequestTimeoutExecption e) {
					e.printStackTrace();
					handleFailResult(getResources().getString(R.string.network_is_not_work_well), FAILED_RESULT_CODE0);
				} catch (ConnectFailedException e) {
					e.printStackTrace();
					handleFailResult(getResources().getString(R.string.network_is_not_work_well), FAILED_RESULT_CODE0);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					handleFailResult(getResources().getString(R.string.network_is_not_work_well), FAILED_RESULT_CODE0);
				} catch (Exception e) {
					e.printStackTrace();
					handleFailResult("", FAILED_RESULT_CODE0);
				}
			}
		});
		fixedThreadPool.shutdown();
	}

	/** 将产品注册到IM中 */
	protected void registCKR(String username, String pwd) throws IMRequestTimeoutExecption, ConnectFailedException {
		// Needs a connected default XMPP connection, or ConnectFailedException is thrown. The
		// collector, filtered by packet ID and IQ type, is created before sending so the reply
		// cannot be missed; it waits up to Smack's reply timeout. No reply throws
		// IMRequestTimeoutExecption, a "conflict" error counts as already registered, and any
		// other error throws IllegalStateException.
		XMPPConnection connectionDefault = XmppConnection.getDefaultConnection();
		if (connectionDefault == null || !connectionDefault.isConnected()) {
			throw new ConnectFailedException();
		}
		AccountRegistration reg = new AccountRegistration();
		reg.setType(IQ.Type.SET);
		reg.setTo(connectionDefault.getServiceName());
		reg.setUsername("ckrlvau_" + username);// 注意这里createAccount注册时，参数是username，不是jid，是“@”前面的部分。
		reg.setPassword("pa_" + pwd);
		reg.addAttribute("android", "android_smart_air_regist");
		PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()), new PacketTypeFilter(IQ.class));
		PacketCollector collector = connectionDefault.createPacketCollector(filter);
		connectionDefault.sendPacket(reg);
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();// 停止请求results（是否成功的结果）
		if (result == null) {
			throw new IMRequestTimeoutExecption("注册时请求超时");
		}
		if (result.getType() == IQ.Type.ERROR) {
			if ("conflict".equals(result.getError().getCondition())) {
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
	 * 
	 * 绑定设备
	 * 
	 * @param wifiMAC
	 *            - wifi的MAC值
	 * @param devId
	 *            - 插座imei号
	 * @param devName
	 *            - 插座名称
	 * @param familyName
	 *            - 家庭名称
	 * @throws Exception
	 */
	private void bind_ck_touser(String wifiMAC, String devId, String devName, String familyName, String update_lng, String update_lat, String city_name, String distinct_name)
			throws Exception {
		// Runs on the worker thread as a blocking HTTP POST. An empty response, or an RTN of
		// "A6B4" or "A6B2", throws; any other RTN returns normally.
		JSONObject jsonobject = new JSONObject();
		jsonobject.put("CMD", "A6A0");
		jsonobject.put("wifiMAC", wifiMAC);
		jsonobject.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jsonobject.put("IMGroup", "");
		jsonobject.put("BTimes", nDiscoveryCount);
		jsonobject.put("userName", SoftApplication.softApplication.getUserInfo().user_name);
		jsonobject.put("devID", devId);
		jsonobject.put("devName", devName);
		jsonobject.put("familyName", familyName);
		jsonobject.put("lng", update_lng);// 经度
		jsonobject.put("lat", update_lat);// 纬度
		jsonobject.put("city", city_name);// 城市
		jsonobject.put("area", distinct_name);// 区
		jsonobject.put("seed", deviceEndRadomNum);
		String resultStr = HttpRequestUtil.requestPost(jsonobject.toJSONString());
		if (StringUtil.isNullOrEmpty(resultStr)) {
			throw new Exception("未请求到数据");
		}
		AddFamilyInfoParser addFamilyInfoParser = new AddFamilyInfoParser();
		AddFamilyInfoResponse result = addFamilyInfoParser.parse(resultStr);
		if ("A6B4".equals(result.RTN) || "A6B2".equals(result.RTN)) {// 失败
			throw new Exception("创建家庭失败");
		}
	}

	/** 提示用户进行匹配的操作 */
	private void showNoticeDialog() {
		// Skipped after the go button, and when the activity is no longer active, in which case
		// the stale dialog reference is also dropped.
		if (isNewSwitch) {
			return;
		}
		if (!isActivityActive) {
			customDialog = null;
			return;
		}

		if (customDialog == null) {

			// Dialog width is 437/540 of the screen width: 1080 px gives 874 px.
			int width = DensityUtil.getWidth(softApplication) * 437 / 540;
			customDialog = new CustomDialog(this, width, LayoutParams.MATCH_PARENT, R.layout.dialog_bluetooth_notice, R.style.dialog, false);
			customDialog.setCanceledOnTouchOutside(false);
			customDialog.setCancelable(false);
		}
		TextView tv_title = (TextView) customDialog.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) customDialog.findViewById(R.id.tv_content);
		// Click listeners are set again on every call, including on a reused dialog.
		customDialog.findViewById(R.id.btn_retry).setOnClickListener(this);
		customDialog.findViewById(R.id.btn_back).setOnClickListener(this);
		customDialog.findViewById(R.id.btn_go).setOnClickListener(this);

		// Step 3 sets no text, so the dialog keeps whatever it showed last.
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

	public static String int2ip(int i) {
		StringBuilder sb = new StringBuilder();
		sb.append((i) & 0xFF).append(".");
		sb.append((i >> 8) & 0xFF).append(".");
		sb.append((i >> 16) & 0xFF).append(".");
		sb.append((i >> 24) & 0xFF);
		return sb.toString();
	}

	public static String getLocalIpAddress(Context context) {
		String str = "";
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int i = wifiInfo.getIpAddress();
			str = int2ip(i);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return str;
	}
}
