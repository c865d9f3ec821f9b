/*
 * Pairs a nearby Bluetooth device whose name starts with "CHAKONGER": it sends the device the
 * Wi-Fi SSID and password, reads back its ID and IP, and binds it to the user's family on the
 * server. The first location fix starts the flow. A seed request goes to the server, then Wi-Fi
 * multicast config and a UDP server start, then Bluetooth discovery, connect, and a command/reply
 * exchange. Binding follows through XMPP registration plus a bind POST, or through a five-second
 * family-list poll. Counters, the found device, imei, ipAddr and the seed are shared fields, and
 * two handlers carry Bluetooth events and worker-thread results onto the UI thread. Any failure
 * posts DIALOG_SHOW, and the dialog's retry resumes at the step the progress view shows.
 */
package com.brameria.smartaircondition.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.widget.CustomDialog;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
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

@SuppressLint("HandlerLeak")
public class BluetoothActivity extends BaseActivity {

	public static final String DEVICE_NAME = "device_name";

	public static final String TOAST = "toast";

	/**
	 * Handler code for the family-list poll; each delivery reschedules itself five seconds later
	 * until the message is removed.
	 */
	public static final int MES_UDP_QUERY = 12;

	public static final int REQUEST_FAMILY = 13;

	private static final int PAIR_TASK_RUNING = 5;
	private static final int PAIR_TASK_STOP = 6;

	/**
	 * Codes handled by SubInterfaceHandler: SUCC_SHOW moves the progress view to step 3, NEXT_SHOW
	 * finishes with RESULT_OK, DIALOG_SHOW opens the failure dialog.
	 */
	private static final int SUCC_SHOW = 8;
	private static final int NEXT_SHOW = 9;
	private static final int DIALOG_SHOW = 10;

	private static final int REQUEST_ENABLE_BT = 1;
	private static final int FAILED_RESULT_CODE0 = 0;
	private static final int RETRY_CONNECT_COUNT = 2;// 设备连接重试次数
	private static final int RETRY_DISCOVERY_COUNT = 3;// 设备发现重试次数
	private static final int RETRY_READ_COUNT = 25;// 读取数据重试次数

	private int pairTaskStatue = PAIR_TASK_STOP;

	private WeakReference<Activity> weakActivity;

	private TextView tv_desc;
	private BoundProgressView mBoundProgressView;

	/**
	 * Generated once per screen. The same value goes into the A6A0 seed request, the DeviceIDGet
	 * command, the UDPServer and the bind POST. The family-list poll counts as success only when
	 * the response text contains it.
	 */
	private String deviceEndRadomNum;// 配对设备的尾数，用于鉴别是否配对成功

	/**
	 * Both tag strings hold the same simple class name, so cancelling by requestTag in onDestroy
	 * also covers the request queued under reqeustTag.
	 */
	private String requestTag = BluetoothActivity.class.getSimpleName();
	private String reqeustTag = BluetoothActivity.class.getSimpleName();
	private String ipAddr, imei, wifissid, wifipw;

	private ScanResult mwifi;

	private BluetoothAdapter mBluetoothAdapter;

	private BluetoothService mChatService = null;

	private MHandler mHandler;
	/**
	 * Holds the most recently found device from ACTION_FOUND, matching or not; startDiscovery
	 * clears it before each round.
	 */
	private BluetoothDevice device;
	private BroadcastReceiver receiver;

	private AMapLocation amapLocation;
	/**
	 * Set once both ID and a usable IP are known; from then on MHandler ignores every Bluetooth
	 * event.
	 */
	private boolean hasGetDeviceInfo = false;

	/**
	 * nDiscoveryCount counts discovery rounds and is also sent as BTimes; nConnCount counts
	 * reconnects and is reset by each new round; nReadCount counts replies across all three
	 * commands.
	 */
	private int nDiscoveryCount = 0;
	private int nConnCount = 0;
	private int nReadCount = 0;
	private String[] m_strCmds = new String[] { "WiFiEntrySet@ssid:%wifissid%@pin:%wifipw%@svrIP:%ipaddr%@svrPort:%port%",
			"IPAddrGet", "DeviceIDGet" };

	private CustomDialog customDialog;
	/**
	 * Set by the dialog's btn_go; once true, showNoticeDialog shows nothing more for this screen.
	 */
	private boolean isNewSwitch = false;

	private GaodeLocationUtil.LocationListener mLocationListener;
	private UDPServer udpServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Finishes an earlier instance of this screen still held in the application's list. The
		// match is remembered and removed after the loop, so the list is not changed while it is
		// iterated; only the first match is handled.
		List<Activity> activities = SoftApplication.unDestroyActivityList;
		if (activities != null) {
			Activity activityToDestroy = null;
			for (Activity activity : activities) {
				Class<? extends Activity> activityClass = activity.getClass();
				String className = activityClass.getName();
				if (className.equals(BluetoothActivity.class.getName())) {
					activityToDestroy = activity;
					activity.finish();
					break;
				}
			}
			if (activityToDestroy != null) {
				if (activities.contains(activityToDestroy)) {
					activities.remove(activityToDestroy);
				}
			}
		}
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 让屏幕唤醒后不要自动锁屏
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_bluetooth);
		// The placeholders are replaced in dealLogicBeforeInitView, so this template with a fixed
		// port takes effect only if it is set before that; the %port% substitution then has
		// nothing to replace.
		if (CommonUtil.isPlatformHaier(softApplication)) {
			m_strCmds = new String[] { "WiFiEntrySet@ssid:%wifissid%@pin:%wifipw%@svrIP:%ipaddr%@svrPort:7721",
					"IPAddrGet", "DeviceIDGet" };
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

		wifissid = softApplication.getWifiitem();
		wifipw = softApplication.getWifipw();
		mwifi = softApplication.getMwifi();
		// With either value empty the screen closes and neither handler is created, so later code
		// on this path may not assume them.
		if (StringUtil.isNullOrEmpty(wifissid) || StringUtil.isNullOrEmpty(wifipw)) {
			ToastUtil.showToast(getApplicationContext(), "请重新选择wifi");
			finish();
		} else {
			// An empty stored address or port falls back to the application's defaults before
			// substitution.
			String serverAddress = sharedp.getServerAddress();
			if ("".equals(serverAddress))
				serverAddress = SoftApplication.softApplication.getAppInfo().chakongserverAddress;

			String tvPort = sharedp.getServerAddressPort();
			if ("".equals(tvPort))
				tvPort = softApplication.getAppInfo().server_port;

			// Example: ssid home and password abc12345 give
			// WiFiEntrySet@ssid:home@pin:abc12345@svrIP:<address>@svrPort:<port>.
			m_strCmds[0] = m_strCmds[0].replace("%ipaddr%", serverAddress).replace("%port%", tvPort)
					.replace("%wifissid%", wifissid).replace("%wifipw%", wifipw);
			// mHandler receives BluetoothService events; mInterfaceHandler drives the dialog,
			// success and poll messages.
			mHandler = new MHandler(this);
			mInterfaceHandler = new SubInterfaceHandler(this);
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
		mBoundProgressView.setStep(0);
		tv_desc.setText(R.string.desc_one);
		//启动高德定位
		mLocationListener = new GaodeLocationUtil.LocationListener() {

			@Override
			public void locationFinish(AMapLocation amapLocation) {
				BluetoothActivity.this.amapLocation = amapLocation;
				String lat = "" + amapLocation.getLatitude();
				String lng = "" + amapLocation.getLongitude();
				String city = amapLocation.getCity();
				String area = amapLocation.getDistrict();

				sendBindSeed(lng, lat, city, area);
				//注销监听
				GaodeLocationUtil.getInstance().unregistLocationListener(mLocationListener);
				mLocationListener = null;
			}
		};
		GaodeLocationUtil.getInstance().registLocationListener(mLocationListener);

	}

	/**
	 * 在配对时，发送随机数
	 * */
	private void sendBindSeed(String lng, String lat, String city, String area) {
		// wifiMAC is the BSSID of the chosen access point, or empty when none was stored.
		String wifimac = "";
		if (mwifi != null) {
			wifimac = mwifi.BSSID;
		}
		String familyname = SoftApplication.softApplication.getUserInfo().user_name + "的家庭";
		String url = CommonUtil.getServerAddr();
		JSONObject json = CommonUtil.getCommonRequest("A6A0", sharedp.getUserId(), null);
		json.put("BTimes", nDiscoveryCount);
		json.put("userName", SoftApplication.softApplication.getUserInfo().user_name);
		json.put("familyName", familyname);
		json.put("lng", lng);
		json.put("lat", lat);
		json.put("city", city);
		json.put("area", area);
		json.put("wifiMAC", wifimac);
		json.put("seed", deviceEndRadomNum);//传一个随机数
		String requestBody = json.toJSONString();

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// RTN A6B4 or A6B2 closes the screen; any other value, including a missing one,
				// continues the flow.
				String result = response.getString("RTN");
				if ("A6B4".equals(result) || "A6B2".equals(result)) {
					LogUtil.log("创建家庭失败");
					showToastHandle(R.string.network_is_not_available);
					BluetoothActivity.this.finish();
				} else {
					// As on the guide: the device may take the Wi-Fi settings from the multicast
					// packets too, and then answers udpServer from the Wi-Fi.
					ConfigWireless.ssid = wifissid.getBytes();
					ConfigWireless.key = wifipw;
					// The phone's own Wi-Fi address from getLocalIpAddress is handed to
					// ConfigWireless before it runs.
					ConfigWireless.ipAddr = getLocalIpAddress(softApplication);
					ConfigWireless.getInstance(weakActivity.get()).run();
					// The UDP server on port 7788 is created once, reports through
					// mInterfaceHandler and is given the seed.
					if (udpServer == null) {
						udpServer = new UDPServer(7788, mInterfaceHandler, deviceEndRadomNum);
					}
					// Bluetooth discovery starts only after the seed request has succeeded.
					initBluetooth();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.log("创建家庭失败");
				showToastHandle(R.string.network_is_not_available);
				BluetoothActivity.this.finish();
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(url, requestBody, listener, errorListener);
		// 1500 ms timeout, two retries and backoff multiplier 1.0: up to three attempts of 1500 ms
		// each before the error listener runs.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(1500, 2, 1.0f);
		request.setRetryPolicy(retryPolicy);
		VolleyHelper.addRequest(softApplication, request, reqeustTag);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go:
			// Dismisses the dialog without retrying; isNewSwitch keeps later failures from
			// reopening it.
			isNewSwitch = true;
			if (customDialog != null) {
				customDialog.dismiss();
			}
			break;
		case R.id.btn_retry:
			// 重试
			int step = mBoundProgressView.getStep();
			if (step == 0) {
				//重置
				nDiscoveryCount = 0;
				nConnCount = 0;
				nReadCount = 0;
				initBluetooth();
				changeShow(0);
			} else if (step == 1) {
				//异常
				nReadCount = 0;
				startWrite();
				changeShow(1);
			} else if (step == 2) {
				//获取家庭信息有异常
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
			// Returns RESULT_CANCELED with the launching intent.
			Intent intent = getIntent();
			setResult(Activity.RESULT_CANCELED, intent);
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
			// Only if the user turns Bluetooth on does the flow continue as initBluetooth would; a
			// refusal closes the screen.
			if (resultCode == Activity.RESULT_OK) {
				LogUtil.log("成功打开蓝牙");
				removeBond();
				startBluetooth();
			} else {
				LogUtil.log("无法打开蓝牙");
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down pending HTTP requests, Bluetooth, location, the dialog, Wi-Fi multicast and
		// the UDP server and client. Removing MES_UDP_QUERY stops the poll, and nulling the
		// handler makes later handleFailResult calls post nothing.
		VolleyHelper.cancelAllRequests(softApplication, requestTag);
		stopBluetooth();
		stopLocation();
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
		ConfigWireless.getInstance(weakActivity.get()).shutdown();
		//关闭udp服务器
		if (udpServer != null)
			udpServer.CloseServer();

		UdpClient.getInstance().clear();

		VolleyHelper.cancelAllRequests(softApplication, requestTag);
		if (mInterfaceHandler != null) {
			mInterfaceHandler.removeMessages(MES_UDP_QUERY);
			mInterfaceHandler = null;
		}
	}

	/**
	 * 注册蓝牙搜索相关的广播
	 * */
	private void registBluetoothBroadcastReceiver() {
		// Registers at most once; the field is cleared again only in stopBluetooth.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
						LogUtil.log("ACTION_DISCOVERY_STARTED");
					} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
						LogUtil.log("ACTION_DISCOVERY_FINISHED");
						// 状态2: 连接中
						if ((mChatService == null || mChatService.getState() != 2)
								&& PAIR_TASK_RUNING != pairTaskStatue) {
							// Acts only while the service is not connecting. A last found device
							// with the prefix is connected; otherwise another round starts.
							// Example: rounds 1 to 3 find nothing, so the fourth startDiscovery
							// call sees nDiscoveryCount 3 and posts the failure dialog.
							if ((device != null && device.getName() != null && device.getName().startsWith("CHAKONGER"))
									|| nDiscoveryCount > RETRY_DISCOVERY_COUNT) {
								// 发现CKER蓝牙设备，连接该设备
								if (device == null) {
									handleFailResult("未找到设备,请重新插拔插控后重试", FAILED_RESULT_CODE0);
								} else {
									connectDevice(device);
								}
							} else {
								// 继续开始蓝牙发现操作，直到找到目标设备或者达到重试发现的设备
								startDiscovery();
							}
						}
					} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
						LogUtil.log("ACTION_FOUND");
						// Every found device overwrites device, so the FINISHED branch checks only
						// the last one reported. On a match, discovery is cancelled, and the
						// resulting ACTION_DISCOVERY_FINISHED starts the connect.
						device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						LogUtil.log("device : " + device.getName() + " : " + device.toString() + " : "
								+ device.getBondState());
						if (device != null && device.getName() != null && device.getName().startsWith("CHAKONGER")) {
							if (mBluetoothAdapter.isDiscovering()) {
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
		// Created once with mHandler, so its state and read events arrive in MHandler; later
		// connects reuse it.
		if (mChatService == null) {
			mChatService = new BluetoothService(this, mHandler);
		}
		mChatService.connect(device, false);
	}

	/**
	 * 初始化蓝牙
	 * */
	private void initBluetooth() {
		// No adapter closes the screen. A disabled adapter asks the user and continues in
		// onActivityResult. An enabled one clears old bonds and starts discovery.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(getApplicationContext(), "该设备不具备蓝牙功能", Toast.LENGTH_SHORT).show();
			finish();
		} else if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			removeBond();
			startBluetooth();
		}
	}

	/**
	 * 开始蓝牙的设备搜索
	 * */
	public void startBluetooth() {
		registBluetoothBroadcastReceiver();
		startDiscovery();
	}

	/**
	 * 开始蓝牙发现
	 * */
	private void startDiscovery() {
		// Allows at most RETRY_DISCOVERY_COUNT rounds. Each round forgets the last device and
		// resets the reconnect count. A running discovery is cancelled first so the new round
		// starts from scratch.
		if (nDiscoveryCount >= RETRY_DISCOVERY_COUNT) {
			handleFailResult("", FAILED_RESULT_CODE0);
		} else {
			device = null;
			nConnCount = 0;
			nDiscoveryCount++;
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}
			mBluetoothAdapter.startDiscovery();
		}
	}

	/**
	 * 移除之前该蓝牙设备的配对信息
	 * */
	private void removeBond() {
		// Unpairs every bonded device whose name starts with CHAKONGER; a failure on one device is
		// logged and the loop goes on.
		if (mBluetoothAdapter != null) {
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			if (pairedDevices != null) {
				for (BluetoothDevice temp : pairedDevices) {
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
	}

	/**
	 * 关闭蓝牙
	 * */
	private void stopBluetooth() {
		// The receiver is unregistered before discovery is cancelled, so the cancel can no longer
		// reach the FINISHED branch and start a new round or connect.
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
	 * 发送消息
	 * */
	private void sendMessage(final String message) {
		// 状态2: 连接中, 状态3: 已连接
		if (mChatService.getState() != 3) {
			// When not connected the message is dropped, not queued. A connect starts unless one
			// is under way, and the later STATE_CONNECTED event calls startWrite, which sends the
			// Wi-Fi command again.
			if (mChatService.getState() != 2) {
				if (device == null) {
					LogUtil.log("请选择要连接的蓝牙设备");
				} else {
					mChatService.connect(device, false);
				}
			}
			return;
		}
		// 只有在处于连接状态且发送消息不为空的情况下才能发送消息
		if (0 < message.length()) {
			// WiFi配置命令含有密码，不写入日志
			LogUtil.log("sendmsg = " + (message.startsWith("WiFiEntrySet") ? "WiFiEntrySet" : message));
			// 延时2秒写入
			mHandler.postDelayed(new Runnable() {
				public void run() {
					// 真正向连接双方写数据的地方
					byte[] send = message.getBytes();
					mChatService.write(send);
				}
			}, 2000);

		}
	}

	// 蓝牙连接上并且发现蓝牙配置设配的之后第一步，写wifi的sid和密码
	public void startWrite() {
		// Index 0 already holds the SSID, password, server address and port.
		sendMessage(m_strCmds[0]);
	}

	/**
	 * 处理蓝牙返回的数据
	 * */
	private void handleReadData(String read) {
		// The read budget is shared by all three commands and reset only by a step 0 or step 1
		// retry. Failure is reported once the count reaches RETRY_READ_COUNT (25).
		nReadCount++;
		if (StringUtil.isNullOrEmpty(read)) { // 空命令直接跳过
			return;
		}

		String[] data;
		// An OK reply to WiFiEntrySet leads to DeviceIDGet with the seed, a device ID leads to
		// IPAddrGet, and a usable IP falls through to the binding check below. A reply without OK
		// resends the Wi-Fi command until the shared budget runs out.
		if (read.startsWith("WiFiEntrySet")) {
			if (!read.contains("OK")) {
				if (nReadCount >= RETRY_READ_COUNT) {
					handleFailResult("", FAILED_RESULT_CODE0);
				} else {
					startWrite();
				}
			} else {
				sendMessage(m_strCmds[2] + "@seed:" + deviceEndRadomNum);
			}
			return;
		}
		if (read.startsWith("IPAddrGet")) {
			data = read.split("@");
			if (data.length == 3) {
				ipAddr = data[1].trim();
				ipAddr = ipAddr.substring(3, ipAddr.length());
			}
			if (StringUtil.isNullOrEmpty(ipAddr) || "255.255.255.255".equals(ipAddr)) {
				if (nReadCount >= RETRY_READ_COUNT) {
					handleFailResult("设备无法连接WiFi,请检查WiFi后重试...", FAILED_RESULT_CODE0);
				} else {
					sendMessage(m_strCmds[1]);
				}
				return;
			}
			// 获取到有效ip后继续检查设备信息
		} else if (read.startsWith("DeviceIDGet")) {// 获取设备ID
			data = read.split("@");
			if (data.length == 3) {
				// The ID is the second colon-separated field of the third @-part, e.g. id:123
				// gives 123. With any other part count imei keeps its old value.
				String deviceID = data[2].split(":")[1];
				imei = deviceID;
			}
			if (StringUtil.isNullOrEmpty(imei)) {
				if (nReadCount >= RETRY_READ_COUNT) {
					handleFailResult("", FAILED_RESULT_CODE0);
				} else {
					sendMessage(m_strCmds[2] + "@seed:" + deviceEndRadomNum);
				}
			} else {
				// Once an ID is known the flow asks for the IP next.
				sendMessage(m_strCmds[1]);
			}
			return;
		}
		// Reached by a valid IPAddrGet reply or by any reply with an unknown prefix. The latter
		// binds only if ID and IP were already stored; otherwise it fails at once.
		if (StringUtil.isNotNull(imei) && StringUtil.isNotNull(ipAddr)
				&& !"255.255.255.255".equals(ipAddr)) {
			// Setting the flag here stops MHandler from acting on further Bluetooth events before
			// binding starts.
			hasGetDeviceInfo = true;
			changeShow(2);
			// 检测网络是否有网络状态
			boolean hasNetStatus = NetUtil.isNetDeviceAvailable(getApplicationContext());
			if (!hasNetStatus) {
				handleFailResult("绑定失败:网络异常,请检查网络后重试", FAILED_RESULT_CODE0);
			} else {
				bindChakonger(amapLocation);
			}

		} else {
			handleFailResult("绑定失败:请重新插拔插控后重试", FAILED_RESULT_CODE0);
		}
	}

	/** 
	 * int => ipv4
	 * @param ipInt
	 * @return
	 */
	public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	public static String getLocalIpAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			String ip = int2ip(ipAddress);
			return ip;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void locationFinish(AMapLocation amapLocation) {
		// Only logs; the listener registered in dealLogicAfterInitView drives the flow.
		super.locationFinish(amapLocation);
		LogUtil.log("---------- location finish --------------");
	}

	/**
	 * 配对失败时显示提示dialog
	 * */
	private void handleFailResult(String errorResult, int errorCode) {
		// The dialog text comes from the current progress step in showNoticeDialog. Posting
		// DIALOG_SHOW lets failures on the bindChakonger worker thread reach the UI thread.
		LogUtil.log("pair failed in step " + mBoundProgressView.getStep());
		if (mInterfaceHandler != null) {
			mInterfaceHandler.obtainMessage(DIALOG_SHOW).sendToTarget();
		}
	}

	private void handleSuccedResult() {
		// Step 3 shows at once, and NEXT_SHOW finishes the screen with RESULT_OK two seconds
		// later. The adapter is switched off when isBluetoothStatues is false.
		mInterfaceHandler.sendEmptyMessage(SUCC_SHOW);
		Message message = Message.obtain();
		message.what = NEXT_SHOW;
		mInterfaceHandler.sendMessageDelayed(message, 2000);
		//断开蓝牙
		if (!sharedp.isBluetoothStatues()) {
			mBluetoothAdapter.disable();
		}
	}

	/**
	 * step : 0发现蓝牙 1写数据 2上传数据 3完成
	 * */
	private void changeShow(int step) {
		// Only step 3 also changes the description text; other values are ignored.
		switch (step) {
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
		default:
			break;
		}
	}

	/** 
	 * 检测家庭信息
	 * */
	private void checkFamilyData() {
		// Called on every MES_UDP_QUERY tick; each call queues one family-list request under
		// requestTag.
		VolleyHelper.addRequest(getApplicationContext(), getQueryFamilyRequest(), requestTag);
	}

	/** 
	 * 获取查询家庭列表的request
	 * */
	public JsonObjectRequest getQueryFamilyRequest() {
		String url = CommonUtil.getServerAddr();
		JSONObject mJsonObject = CommonUtil.getCommonRequest("A0A0", sharedp.getUserId(), "");

		mJsonObject.put("userID", sharedp.getUserId());

		// 请求body数据             
		String requestBody = mJsonObject.toJSONString();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The whole response is searched as text for the seed; a hit stops the poll,
				// refreshes family data and reports success. No hit, or an error, leaves the poll
				// running for the next tick.
				String result = response.toJSONString();
				if (result.contains(deviceEndRadomNum)) {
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

		JsonObjectRequest requestQueryFamily = new JsonObjectRequest(url, requestBody, listener, errorListener);
		return requestQueryFamily;
	}

	/**
	 * 绑定插控器
	 */
	private void bindChakonger(final AMapLocation amapLocation) {
		// Runs on a one-off single-thread executor because registCKR and bind_ck_touser wait for
		// network replies; shutdown lets the task finish and then ends the thread. Results reach
		// the UI only through handler messages.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String nickname = "";
				String deviceId = imei;
				try {
					// 注册设备到XMPP服务器上
					registCKR(deviceId, deviceId);
					XmppConnection.closeDefaultConnection();

					// 请求失败判断
					if (StringUtil.isNotNull(deviceId) && deviceId.length() == 15) {
						String wifimac = "";
						if (mwifi != null) {
							wifimac = mwifi.BSSID;
						}
						// Example: an ID ending in 4821 gives the device name 新U控4821.
						nickname = deviceId.substring(deviceId.length() - 4, deviceId.length());
						String devname = "新" + "U控".replace("儿", "") + nickname;
						String familyname = sharedp.getCurrentAccount() + "的家庭";

						// amapLocation is the fix stored by the location listener, which ran
						// before any Bluetooth work.
						String lat = "" + amapLocation.getLatitude();
						String lng = "" + amapLocation.getLongitude();
						String city = amapLocation.getCity();
						String area = amapLocation.getDistrict();
						// 绑定插控到家庭
						bind_ck_touser(wifimac, deviceId, devname, familyname, lng, lat, city, area);
						// 完成本次设备添加提示
						CommonUtil.queryFamily(getApplicationContext());
						handleSuccedResult();
					} else {
						// N秒后重新请求家庭信息，收到家庭信息后即标志请求成功
						mInterfaceHandler.sendEmptyMessage(MES_UDP_QUERY);
					}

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
		executor.shutdown();
	}

	protected void registCKR(String username, String pwd) throws IMRequestTimeoutExecption, ConnectFailedException {
		XMPPConnection connectionDefault = XmppConnection.getDefaultConnection();
		// Registration needs the default XMPP connection to exist and be connected.
		if (connectionDefault == null || !connectionDefault.isConnected()) {
			throw new ConnectFailedException();
		}
		AccountRegistration reg = new AccountRegistration();
		reg.setType(IQ.Type.SET);
		reg.setTo(connectionDefault.getServiceName());
		// Account name and password are both derived from the device ID with fixed prefixes.
		username = "ckrlvau_" + username;
		pwd = "pa_" + pwd;
		reg.setUsername(username);
		reg.setPassword(pwd);
		reg.addAttribute("android", "android_smart_air_regist");

		// The collector matches only the IQ reply carrying this request's packet ID. It is created
		// before sending so the reply cannot arrive unseen, and it waits up to Smack's packet
		// reply timeout.
		PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()), new PacketTypeFilter(IQ.class));
		PacketCollector collector = connectionDefault.createPacketCollector(filter);
		connectionDefault.sendPacket(reg);

		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		// Stop queuing results
		collector.cancel();
		// No reply throws the timeout exception. A conflict error means the account already exists
		// and is accepted. Any other error throws IllegalStateException, and a RESULT only logs.
		if (result == null) {
			throw new IMRequestTimeoutExecption("注册时请求超时");
		} else if (result.getType() == IQ.Type.ERROR) {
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
	 * 绑定成功后的增加设备信息，供用户端查看调用
	 */
	private void bind_ck_touser(String wifimac, String devid, String devname, String familyname, String lng,
			String lat, String city, String area) throws Exception {
		// Sends the A6A0 bind and blocks until HttpRequestUtil returns, on the executor thread
		// from bindChakonger. An empty reply or RTN A6B4 or A6B2 throws, which becomes the failure
		// dialog.
		JSONObject jsonobject = new JSONObject();
		jsonobject.put("CMD", "A6A0");
		jsonobject.put("wifiMAC", wifimac);
		jsonobject.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jsonobject.put("IMGroup", "");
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
		if (StringUtil.isNullOrEmpty(resultStr)) {
			throw new Exception("未请求到数据");
		}
		AddFamilyInfoParser addFamilyInfoParser = new AddFamilyInfoParser();
		AddFamilyInfoResponse result = addFamilyInfoParser.parse(resultStr);
		if ("A6B4".equals(result.RTN) || "A6B2".equals(result.RTN)) {
			throw new Exception("创建家庭失败");
		}
	}

	/**
	 * 显示蓝牙配对异常dialog
	 * */
	private void showNoticeDialog() {
		// Does nothing after btn_go. While the activity is inactive the dialog is dropped so a
		// fresh one is built on the next failure.
		if (!isNewSwitch) {
			if (!isActivityActive) {
				customDialog = null;
			} else {
				if (customDialog == null) {
					// Width is 437/540 of the screen width, e.g. 1080 px gives 874 px. The dialog
					// ignores outside touches and back, so one of its buttons must close it.
					int width = DensityUtil.getWidth(softApplication) * 437 / 540;
					customDialog = new CustomDialog(this, width, ViewGroup.LayoutParams.MATCH_PARENT,
							R.layout.dialog_bluetooth_notice, R.style.dialog, false);
					customDialog.setCanceledOnTouchOutside(false);
					customDialog.setCancelable(false);
				}
				TextView tv_title = (TextView) customDialog.findViewById(R.id.tv_title);
				TextView tv_content = (TextView) customDialog.findViewById(R.id.tv_content);
				// Listeners are set on every show and route to onClickEvent; title and text follow
				// the current step, and step 3 keeps the previous text.
				customDialog.findViewById(R.id.btn_retry).setOnClickListener(this);
				customDialog.findViewById(R.id.btn_back).setOnClickListener(this);
				customDialog.findViewById(R.id.btn_go).setOnClickListener(this);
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
	}

	/** 
	 * 处理蓝牙服务发来的消息
	 * */
	public static class MHandler extends SubInterfaceHandler {

		public MHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// super.handleMessage runs SubInterfaceHandler's dispatch first, so a what value equal
			// to one of its codes is handled there as well.
			super.handleMessage(msg);
			if (canGoNext()) {
				BluetoothActivity activity = (BluetoothActivity) getActivity();
				if (!activity.hasGetDeviceInfo) {
					switch (msg.what) {
					case BluetoothService.MESSAGE_STATE_CHANGE:// 连接状态变化
						switch (msg.arg1) {
						case BluetoothService.STATE_CONNECTED:
							LogUtil.log("连接成功");
							activity.startWrite();
							activity.changeShow(1);
							break;
						case BluetoothService.STATE_CONNECTING:
							LogUtil.log("连接中...");
							break;
						case BluetoothService.STATE_LISTEN:
							LogUtil.log("连接失败");
							// A failed connect retries the same device up to RETRY_CONNECT_COUNT
							// times, so three attempts in all, then posts the failure dialog; with
							// no device it fails at once.
							if (!activity.hasGetDeviceInfo && activity.isActivityActive) {
								if (activity.nConnCount < RETRY_CONNECT_COUNT) {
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
						default:
							break;
						}
						break;
					case BluetoothService.MESSAGE_READ:// 读取到数据
						byte[] readBuf = (byte[]) msg.obj;
						// construct a string from the valid bytes in the buffer
						try {
							// Reads longer than 1024 bytes are dropped; the rest are decoded as
							// UTF-8 and trimmed before parsing.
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
					default:
						break;
					}
				}
			}
		}
	}

	public static class SubInterfaceHandler extends BaseActivity.InterfaceHandler {

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (canGoNext()) {
				BluetoothActivity activity = (BluetoothActivity) getActivity();
				super.handleMessage(msg);
				switch (msg.what) {
				case SUCC_SHOW:
					activity.changeShow(3);
					break;
				case NEXT_SHOW:
					Intent intent = activity.getIntent();
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
					break;
				case DIALOG_SHOW:
					activity.showNoticeDialog();
					break;
				case MES_UDP_QUERY:
					// Queues the next tick before querying, so the poll repeats every five seconds
					// until MES_UDP_QUERY messages are removed on success or in onDestroy.
					Message message = obtainMessage(MES_UDP_QUERY);
					sendMessageDelayed(message, 1000 * 5);
					activity.checkFamilyData();
					break;
				default:
					break;
				}
			}
		}
	}

}
