/*
 * Runs a Bluetooth pairing flow that finds a nearby device whose name starts with "CHAKONGER",
 * connects to it, sends it Wi-Fi credentials and a server address, then reads back its device ID
 * and IP address. Once both are valid, it starts location, and the location callback registers an
 * XMPP account for the device and posts a bind request over HTTP. Scan events arrive through the
 * broadcast receiver, connection state and read bytes arrive through MHandler, and UI steps go
 * through SubInterfaceHandler. Retry counters are shared across these callbacks, and failure paths
 * end in handleFailResult, which finishes the activity.
 */
package com.galdarix.uhome.ukong.guide.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.bluetooth.BluetoothService;
import com.galdarix.uhome.ukong.bluetooth.been.AddFamilyInfoResponse;
import com.galdarix.uhome.ukong.bluetooth.newapi.ClsUtils;
import com.galdarix.uhome.ukong.bluetooth.parser.AddFamilyInfoParser;
import com.galdarix.uhome.ukong.exception.ConnectFailedException;
import com.galdarix.uhome.ukong.exception.IMRequestTimeoutExecption;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.network.HttpRequestUtil;
import com.galdarix.uhome.ukong.framework.spfs.SharedPrefHelper;
import com.galdarix.uhome.ukong.guide.view.BoundProgressView;
import com.galdarix.uhome.ukong.guide.view.RippleBackground;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;

import java.io.UnsupportedEncodingException;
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
import org.jivesoftware.smack.packet.Registration;

public class GuideActivityT extends BaseActivity {

    /**
     * Passed to setResult on failure; 0 is the value of Activity.RESULT_CANCELED.
     */
    private static final int FAILED_RESULT_CODE0 = 0;
    /**
     * Message ids for SubInterfaceHandler: SUCC_SHOW shows the final step and schedules NEXT_SHOW
     * 2000 ms later.
     */
    private static final int SUCC_SHOW = 8;
    private static final int NEXT_SHOW = 9;

    private BluetoothService mChatService;
    private BluetoothAdapter mBluetoothAdapter;
    private MHandler mHandler;
    private BluetoothDevice device;

    /**
     * Counts scan rounds and is never reset, so three rounds are allowed in total; the count is
     * also sent as "BTimes" in the bind request.
     */
    private int nDiscoveryCount = 0;
    /**
     * Reset to 0 at each new scan round, so each round gets one connect attempt plus up to two
     * retries.
     */
    private int nConnCount = 0;
    private static final int RETRY_DISCOVERY_COUNT = 3;
    private static final int RETRY_CONNECT_COUNT = 2;
    /**
     * nReadCount is incremented on every reply of any kind and never reset, so this caps the whole
     * command exchange at 30 replies, not 30 per command.
     */
    private static final int RETRY_READ_COUNT = 30;


    /**
     * Fresh seed appended to each DeviceIDGet command; it is regenerated before every send.
     */
    private String deviceEndRadomNum;
    private int nReadCount = 0;
    /**
     * Index 0 is a template whose placeholders are filled once per instance; the exchange runs 0,
     * then 2 after an "OK" reply, then 1 after an ID is read.
     */
    private String[] m_strCmds = {"WiFiEntrySet@ssid:%wifissid%@pin:%wifipw%@svrIP:%ipaddr%@svrPort:%port%",
            "IPAddrGet", "DeviceIDGet"};

    private BroadcastReceiver receiver;
    private String ipAddr;
    private String imei;
    /**
     * Once true, MHandler ignores every message, so later disconnects or stray reads cannot
     * trigger retries or failure while binding runs.
     */
    private boolean hasGetDeviceInfo = false;
    private BoundProgressView mBoundProgressView;
    private TextView tv_desc;
    private String ssid;
    private String pwd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on during the long scan, connect and bind sequence.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_guide_fragment_3);
    }

    @Override
    public void dealLogicBeforeInitView() {
        // ssid and pwd must be present in the intent, since String.replace throws
        // NullPointerException for a null replacement.
        ssid = getIntent().getStringExtra("ssid");
        pwd = getIntent().getStringExtra("pwd");
        String serverAddress = sharedp.getServerAddress();
        // An empty stored address or port falls back to the application defaults.
        if ("".equals(serverAddress)) {
            serverAddress = SoftApplication.softApplication.getAppInfo().chakongserverAddress;
        }
        String serverAddressPort = sharedp.getServerAddressPort();
        if ("".equals(serverAddressPort)) {
            serverAddressPort = softApplication.getAppInfo().server_port;
        }
        // Placeholders are replaced literally; a credential containing text such as "%port%" would
        // itself be substituted by the later replace calls.
        String tempStr = m_strCmds[0].replace("%ipaddr%", serverAddress).replace("%wifissid%", ssid).replace("%port%", serverAddressPort).replace("%wifipw%", pwd);
        m_strCmds[0] = tempStr;

        mHandler = new MHandler();
        mInterfaceHandler = new SubInterfaceHandler(this);
        // The receiver is registered here, before dealLogicAfterInitView starts the first scan, so
        // no ACTION_FOUND broadcast is missed.
        registBluetoothBroadcastReceiver();

    }

    @Override
    public void initView() {
        //Ripple
        final RippleBackground rippleBackground = (RippleBackground) findViewById(R.id.content);
        rippleBackground.startRippleAnimation();

        tv_desc = (TextView) findViewById(R.id.tv_desc);

        mBoundProgressView = (BoundProgressView) findViewById(R.id.bottom_bpv);
    }

    @Override
    public void dealLogicAfterInitView() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Shows step 0 before scanning; MHandler advances the step to 1 on connect and
        // handleReadData advances it to 2 once the device info is read.
        mBoundProgressView.setStep(0);
        tv_desc.setText(R.string.desc_one);
        startDiscovery();
    }


    @Override
    public void onClickEvent(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver, cancels scanning, stops the Bluetooth service and removes
        // CHAKONGER bonds, so a later attempt starts unpaired.
        stopBluetooth();
        stopLocation();
    }

    /**
     * Reached only after handleReadData calls startLocation, so imei is already set when binding
     * starts.
     */
    @Override
    public void locationFinish(AMapLocation amapLocation) {
        super.locationFinish(amapLocation);
        LogUtil.log("定位结束");
        bindChakonger(amapLocation);
    }

    /**
     * 绑定插控器
     *
     * @param amapLocation 定位结果
     */
    private void bindChakonger(final AMapLocation amapLocation) {

        // Runs on a worker thread because registCKR blocks waiting for an XMPP reply and
        // bind_ck_touser performs a blocking HTTP POST; shutdown lets the one task finish and then
        // ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {


            @Override
            public void run() {

                String wifimac = softApplication.getWifimac();
                String devid = imei;
                // Example: an imei of 17 characters is cut to its first 15, and the nickname is
                // that string's last 4 characters; an imei shorter than 4 characters or null
                // throws, and the exception falls to the generic catch below.
                if (devid.length() > 15) {
                    devid = devid.substring(0, 15);
                }
                String nick = devid.substring(devid.length() - 4, devid.length());
                // The replace leaves "U控" unchanged because it contains no "儿", so the name is
                // "新U控" plus the 4-character nickname.
                String devname = "新" + "U控".replace("儿", "") + nick;

                String familyname = SoftApplication.softApplication.getUserInfo().user_name + "的家庭";
                String lat = amapLocation.getLatitude() + "";
                String lng = amapLocation.getLongitude() + "";
                String city = amapLocation.getCity();
                String area = amapLocation.getDistrict();
                try {
                    // The device ID serves as both account name and password; the default XMPP
                    // connection is closed only after registration, which needs it.
                    registCKR(devid, devid);
                    XmppConnection.closeDefaultConnection();
                    bind_ck_touser(wifimac, devid, devname, familyname, lng, lat,
                            city, area);

                    CommonUtil.queryFamily();
                    // The UI update is handed to mInterfaceHandler instead of being done on this
                    // worker thread.
                    handleSuccedResult();
                    ToastUtil.showToast(getApplicationContext(), "绑定成功");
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

    /**
     * 停止蓝牙连接和广播接收
     */
    private void stopBluetooth() {
        // Bonds are removed first, then broadcasts are stopped, so the cancelDiscovery call below
        // cannot re-enter the receiver's retry logic.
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

    private void removeBond() {
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            if (devices != null) {
                for (BluetoothDevice temp : devices) {
                    if (temp != null && temp.getName() != null && temp.getName().startsWith("CHAKONGER")) {
                        try {
                            // Each failure is caught per device, so one failed unbond does not
                            // stop the others.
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
     * 开始检查链接
     */
    public void startBluetooth() {
        // Registering is a no-op when a receiver already exists, so calling this twice does not
        // double the broadcast handling.
        registBluetoothBroadcastReceiver();
        startDiscovery();
    }

    private void startDiscovery() {
        LogUtil.log("startDiscovery +" + nDiscoveryCount);
        // Example: after three rounds without a match the count is 3, so a further call fails
        // instead of scanning.
        if (nDiscoveryCount >= RETRY_DISCOVERY_COUNT) {
            handleFailResult("", FAILED_RESULT_CODE0);
        } else {
            nConnCount = 0;
            nDiscoveryCount++;
            // Clearing device means the finished broadcast only sees matches from this round.
            device = null;
            // A running scan is cancelled before a new one is started.
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mBluetoothAdapter.startDiscovery();
        }
    }

    private void registBluetoothBroadcastReceiver() {
        if (receiver == null) {

            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                        LogUtil.log("ACTION_DISCOVERY_STARTED");
                    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                        LogUtil.log("ACTION_DISCOVERY_FINISHED");
                        // 2: 正在连接
                        if (mChatService == null || mChatService.getState() != 2) {
                            // Example: with no match found, rounds 1 and 2 each rescan here; after
                            // round 3 the count is 3, and the null device leads to failure.
                            if (device == null && nDiscoveryCount < RETRY_DISCOVERY_COUNT) {
                                startDiscovery();
                            } else {
                                if (device == null) {
                                    handleFailResult("",FAILED_RESULT_CODE0);
                                } else {
                                    connectDevice(device);
                                }
                            }
                        }
                    } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        LogUtil.log("ACTION_FOUND");
                        BluetoothDevice deviceTemp = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        LogUtil.log("deviceTemp : " + deviceTemp.getName() + " : " + deviceTemp.toString() + " : "
                                + deviceTemp.getBondState());
                        if (deviceTemp != null && deviceTemp.getName() != null
                                && deviceTemp.getName().startsWith("CHAKONGER")) {
                            // Cancelling the scan on a match makes ACTION_DISCOVERY_FINISHED
                            // arrive early, which is what starts connectDevice.
                            device = deviceTemp;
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

    /**
     * Receives BluetoothService callbacks on the thread it was created on: what 1 carries the
     * connection state in arg1, and what 2 carries the read buffer in obj with its byte count in
     * arg1.
     */
    public class MHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!hasGetDeviceInfo) {
                switch (msg.what) {
                    case 1: // 连接状态变化
                        switch (msg.arg1) {
                            case 3:
                                LogUtil.log("连接成功");
                                // A fresh connection always restarts the exchange from the Wi-Fi
                                // command, including after a reconnect triggered by sendMessage.
                                startWrite();
                                changeShow(1);
                                break;
                            case 2:
                                LogUtil.log("连接中...");
                                break;
                            case 1:
                                LogUtil.log("连接失败");
                                // Example: nConnCount 0 and 1 each retry, raising it to 1 and 2;
                                // the third failure in a round fails the whole flow.
                                if (!hasGetDeviceInfo && isActivityActive) {
                                    if (nConnCount < RETRY_CONNECT_COUNT) {
                                        if (device != null) {
                                            nConnCount++;
                                            connectDevice(device);
                                        } else {
                                            handleFailResult("绑定失败:请重新插拔插控后重试",FAILED_RESULT_CODE0);
                                        }
                                    } else {
                                        handleFailResult("绑定失败:请重新插拔插控后重试",FAILED_RESULT_CODE0);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2: // 读取到数据
                        byte[] readBuf = (byte[]) msg.obj;
                        Log.e("callback", "back size = " + readBuf.length);
                        try {
                            // Replies over 1024 bytes are dropped without a retry; otherwise the
                            // first arg1 bytes are decoded as UTF-8 and trimmed before parsing.
                            if (msg.arg1 <= 1024) {
                                String readMessage = new String(readBuf, 0, msg.arg1, "UTF-8");
                                LogUtil.log("read = " + readMessage + "\nlength = "
                                        + msg.arg1);
                                handleReadData(readMessage.trim());
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

        }


    }

    /**
     * 处理读取到的信息
     *
     * @param read 设备返回的数据
     */
    private void handleReadData(String read) {

        nReadCount++;
        if (!StringUtil.isNullOrEmpty(read)) {
            // A Wi-Fi reply without "OK" resends the full configuration; with "OK", the device ID
            // is requested with a new seed.
            if (read.startsWith("WiFiEntrySet")) {
                if (!read.contains("OK")) {
                    if (nReadCount >= RETRY_READ_COUNT) {
                        handleFailResult("",FAILED_RESULT_CODE0);
                    } else {
                        startWrite();
                    }
                } else {
                    deviceEndRadomNum = CommonUtil.getDeviceEndRadomNum();
                    sendMessage(m_strCmds[2] + "@seed:" + deviceEndRadomNum);
                }
            } else {
                if (read.startsWith("IPAddrGet")) {
                    String[] data = read.split("@");
                    if (data.length == 3) {
                        ipAddr = data[1].trim().substring(3);
                    }
                    // An empty address, or the all-ones address, is treated as the device not yet
                    // being on Wi-Fi, so the query is repeated until the read cap is reached.
                    if (StringUtil.isNullOrEmpty(ipAddr) || "255.255.255.255".equals(ipAddr)) {
                        if (nReadCount >= RETRY_READ_COUNT) {
                            handleFailResult("设备无法连接WiFi,请检查WiFi后重试...",FAILED_RESULT_CODE0);
                        } else {
                            sendMessage(m_strCmds[1]);
                        }
                        return;
                    }

                } else if (read.startsWith("DeviceIDGet")) {

                    String[] data = read.split("@");
                    if (data.length == 3) {
                        // Example: "DeviceIDGet@seed:1@id:8600" yields "8600", the text after the
                        // first ":" of the third part.
                        imei = data[2].split(":")[1];
                    }
                    if (StringUtil.isNullOrEmpty(imei)) {
                        if (nReadCount >= RETRY_READ_COUNT) {
                            handleFailResult("",FAILED_RESULT_CODE0);
                        } else {
                            deviceEndRadomNum = CommonUtil.getDeviceEndRadomNum();
                            sendMessage(m_strCmds[2] + "@seed:" + deviceEndRadomNum);
                        }
                        return;
                    }
                    // The IP address is requested only after an ID is stored, and the return keeps
                    // this reply away from the final check below.
                    sendMessage(m_strCmds[1]);
                    return;
                }
                // Reached for a valid IP reply or for a reply that starts with none of the three
                // command names; in both cases it binds if both values are set and fails
                // otherwise.
                if (StringUtil.isNotNull(imei) && StringUtil.isNotNull(ipAddr)
                        && !"255.255.255.255".equals(ipAddr)) {
                    // Set before the network check, so MHandler stops processing on either branch.
                    hasGetDeviceInfo = true;
                    if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
                        handleFailResult("绑定失败:网络异常,请检查网络后重试",FAILED_RESULT_CODE0);
                    } else {
                        changeShow(2);
                        // Location completion calls locationFinish, which runs bindChakonger.
                        startLocation();
                    }

                } else {
                    handleFailResult("绑定失败:请重新插拔插控后重试",FAILED_RESULT_CODE0);
                }
            }
        }
    }

    /**
     * 开始写入信息
     */
    public void startWrite() {
        sendMessage(m_strCmds[0]);
    }

    /**
     * 发送蓝牙消息
     *
     * @param message 要发送的命令
     */
    private void sendMessage(final String message) {
        // 2: 正在连接, 3: 已连接
        if (mChatService.getState() != 2) {
            if (mChatService.getState() == 3) {
                if (message.length() > 0) {
                    // WiFi配置命令中含有密码, 不写入日志
                    LogUtil.log("sendmsg = " + (message.startsWith("WiFiEntrySet") ? "WiFiEntrySet" : message));
                    // The write is posted 2 seconds later on mHandler, so consecutive commands are
                    // spaced out and run on the handler's thread.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // getBytes uses the platform default charset, which is UTF-8 on
                            // Android.
                            byte[] send = message.getBytes();
                            mChatService.write(send);
                        }
                    }, 2 * 1000);
                }
            } else {
                if (device == null) {
                    LogUtil.log("请选择要连接的蓝牙设备");
                    handleFailResult("",FAILED_RESULT_CODE0);
                } else {
                    // When not connected, a reconnect is started instead of writing; the current
                    // message is not resent, but connection success calls startWrite again.
                    mChatService.connect(device, false);
                }
            }
        }
    }

    /**
     * 连接蓝牙设备
     *
     * @param device 要连接的设备
     */
    private void connectDevice(BluetoothDevice device) {
        if (mChatService == null) {
            // The service is created once and reused for every retry, and it reports to mHandler.
            mChatService = new BluetoothService(this, mHandler);
        }
        mChatService.connect(device, false);
    }


    /**
     * 失败结果处理
     *
     * @param errorResult
     */
    private void handleFailResult(String errorResult, int errorCode) {
        // An empty message becomes the generic unplug-and-retry text; the result code is always
        // FAILED_RESULT_CODE0, and the original intent is returned as result data.
        errorResult = StringUtil.isNullOrEmpty(errorResult) ? "绑定失败:请重新插拔插控后重试" : errorResult;
        ToastUtil.showToast(getApplicationContext(), errorResult);

        Intent intent = getIntent();
        setResult(FAILED_RESULT_CODE0, intent);
        finish();
    }

    /**
     * 成功结果处理
     */
    private void handleSuccedResult() {
        mInterfaceHandler.sendEmptyMessage(SUCC_SHOW);
        // Bluetooth is turned off after success only when the stored Bluetooth flag is false.
        if (!sharedp.isBluetoothStatues()) {
            mBluetoothAdapter.disable();
        }
    }


    public class SubInterfaceHandler extends InterfaceHandler {

        public SubInterfaceHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are acted on only when the base class's canGoNext allows it.
            if (canGoNext()) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SUCC_SHOW://成功结束动画
                        changeShow(3);
                        // The success step stays visible for 2 seconds before the next screen
                        // opens with the device ID.
                        mInterfaceHandler.sendEmptyMessageDelayed(NEXT_SHOW, 2000);
                        break;
                    case NEXT_SHOW://下一步界面
                        Intent intent = new Intent(getApplicationContext(), GuideActivityFor.class);
                        intent.putExtra("devId", imei);
                        startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
        }
    }


    /**
     * 在IM服务器上注册插控器账号
     *
     * @param name 设备ID
     * @param pwd  设备ID
     * @throws IMRequestTimeoutExecption
     * @throws ConnectFailedException
     */
    protected void registCKR(String name, String pwd) throws IMRequestTimeoutExecption, ConnectFailedException {
        // Requires the default XMPP connection to be open; otherwise ConnectFailedException is
        // thrown without sending anything.
        XMPPConnection connection = XmppConnection.getDefaultConnection();
        if (connection != null && connection.isConnected()) {
            Registration reg = new Registration();
            reg.setType(IQ.Type.SET);
            reg.setTo(connection.getServiceName());
            reg.setUsername("ckrlvau_" + name);
            reg.setPassword("pa_" + pwd);

            reg.addAttribute("android", "android_smart_air_regist");
            // The collector matches only IQ packets carrying this request's packet ID, so
            // unrelated traffic cannot be taken as the reply.
            PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()), new PacketTypeFilter(IQ.class));
            PacketCollector collector = connection.createPacketCollector(filter);
            connection.sendPacket(reg);
            // Blocks for up to Smack's configured reply timeout; a null result means no reply
            // arrived.
            IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            // Stop queuing results
            collector.cancel();// 停止请求results（是否成功注册）
            if (result == null) {
                throw new IMRequestTimeoutExecption("注册时请求超时");
            } else if (result.getType() == IQ.Type.ERROR) {
                // A conflict(409) error means the account already exists and is not treated as a
                // failure, so binding a device again still proceeds.
                if (result.getError().toString().equalsIgnoreCase("conflict(409)")) {
                    LogUtil.log("注册设备失败 - 已经注册过");
                } else {
                    LogUtil.log("注册设备失败");
                    throw new ConnectFailedException();
                }
            } else if (result.getType() == IQ.Type.RESULT) {
                LogUtil.log("注册设备成功");
            }
        } else {
            throw new ConnectFailedException();
        }
    }

    /**
     * 绑定插控器作为家庭的管理员
     *
     * @param familyname 家庭名字
     * @throws Exception
     */
    protected void bind_ck_touser(String wifimac, String devid, String devname, String familyname, String lng,
                                  String lat, String city, String area) throws Exception {

        JSONObject jsonobject = new JSONObject();
        jsonobject.put("CMD", "A6A0");
        jsonobject.put("wifiMAC", wifimac);
        jsonobject.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
        jsonobject.put("IMGroup", "");

        // Sends the number of scan rounds used to find the device.
        jsonobject.put("BTimes", nDiscoveryCount);
        jsonobject.put("userName", SoftApplication.softApplication.getUserInfo().user_name);
        jsonobject.put("devID", devid);
        jsonobject.put("devName", devname);
        jsonobject.put("familyName", familyname);

        jsonobject.put("lng", lng);
        jsonobject.put("lat", lat);
        jsonobject.put("city", city);
        jsonobject.put("area", area);
        String resultStr = HttpRequestUtil.requestPost(jsonobject
                .toJSONString());
        if (StringUtil.isNullOrEmpty(resultStr)) {
            throw new Exception("未请求到数据");
        } else {
            AddFamilyInfoParser addFamilyInfoParser = new AddFamilyInfoParser();
            AddFamilyInfoResponse result = addFamilyInfoParser
                    .parse(resultStr);
            // Only the return codes A6B4 and A6B2 count as failure; any other parsed code is
            // accepted.
            if ("A6B4".equals(result.RTN) || "A6B2".equals(result.RTN)) {
                throw new Exception("创建家庭失败");
            }
        }
        // The device ID and name are stored only after the server accepted the bind.
        SoftApplication.softApplication.setDevicetype_devID(devid);
        SoftApplication.softApplication.setDevicetype_devName(devname);
        SharedPrefHelper.getInstance().setCurrentBindDevice(devid);
    }


    private void changeShow(int type) {
        // Steps 1 and 2 only move the progress bar; step 3 also swaps in the success text, and any
        // other value does nothing.
        switch (type) {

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

}
