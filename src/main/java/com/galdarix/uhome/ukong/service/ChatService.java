/*
 * Keeps the logged-in account's XMPP session running inside an Android Service. Logins and
 * relogins run on worker threads, Smack listeners catch chat messages, presence subscriptions and
 * connection errors, and a background loop polls an HTTP endpoint for device messages. Private,
 * group and device messages are saved through AppDataBaseHelper on one writable SQLite handle,
 * unread counts are rewritten, and the user gets a vibration or a status-bar notification. Worker
 * threads report back through two main-thread Handlers keyed by integer codes, and network changes
 * come in through a registered receiver. Bound clients drive all of this through ChatBinder.
 */
package com.galdarix.uhome.ukong.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.chat.activity.GroupChatActivity;
import com.galdarix.uhome.ukong.chat.uploadvoice.AmrLoader;
import com.galdarix.uhome.ukong.chat.uploadvoice.ImageLoader;
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.contant.Constants;
import com.galdarix.uhome.ukong.framework.db.AppDataBaseHelper;
import com.galdarix.uhome.ukong.framework.network.HttpRequestUtil;
import com.galdarix.uhome.ukong.framework.spfs.SharedPrefHelper;
import com.galdarix.uhome.ukong.login.activity.UHomeLogin;
import com.galdarix.uhome.ukong.service.util.ChatServiceHandler;
import com.galdarix.uhome.ukong.service.util.CoreServiceHanlder;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.DoOpenfireUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.ParseUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.util.Utils;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.xmppmanager.XmppService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.VCard;

/**
 * 消息接收服务，接收消息，语音、最新消息通知，并保存到本地
 */

@SuppressLint("HandlerLeak")
public class ChatService extends Service {
    public static final String TAG = "notification";
    /**
     * These three ids are used as notification ids, as PendingIntent request codes and as the type
     * extra of the click intent. clearAllNotification cancels exactly these three.
     */
    public static final int NOTIFY_TYPE_NEW_MSG = 3;
    public static final int NOTIFY_TYPE_NEW_MSG_GROUP = 4;
    public static final int VERFICATION_MESSAGE = 5;

    /**
     * Created on the first onBind and returned to every later bind, so all clients share one
     * ChatBinder.
     */
    private ChatBinder binder;

    /**
     * True from the moment doRelogin queues a login until that worker's finally block runs. The
     * handlers and ChatBinder check it so that a second login is not queued meanwhile. Handler
     * codes 2 and 4 also reset it.
     */
    private boolean isLogining = false;

    public static final String COM_BROADCAST_DEVICE_CHAT = "com.broadcast.device.chat";

    public static final String COM_BROADCAST_WX_CHAT = "com.broadcast.wx.chat";

    /**
     * Time of the last alert in milliseconds. makeVibrateAndSound and the two chat notification
     * methods skip sound and vibration while less than 2000 ms have passed since it, and each of
     * them overwrites it.
     */
    private long lastTime;
    private NetworkListener networkListener;
    /**
     * Network state read from preferences before NetworkListener stores the new one (1 connected,
     * 2 disconnected). This lets the handler detect a transition rather than only the current
     * state.
     */
    private int currentNetState;// 当前网络状态

    private NotificationManager mNotificationManager;
    private AppDataBaseHelper appDataBaseHelper;
    private SQLiteDatabase db;
    /**
     * Duration prefix of the last voice body parsed by saveVoiceMessage or saveGroupVoiceMessage;
     * it is empty when the body has no _and_ separator.
     */
    private String voiceTime;

    /**
     * Private messages not yet written to the database. chattoone and deviceChatRecoder append to
     * it and clear it after each processing pass.
     */
    private List<org.jivesoftware.smack.packet.Message> messageList = new ArrayList<org.jivesoftware.smack.packet.Message>();
    /**
     * Unlike messageList, this list is not cleared after a pass. Its size, shown in the
     * notification text, counts every message since the last reset by clearReadMsg or by a message
     * from the friend whose chat is open.
     */
    private List<org.jivesoftware.smack.packet.Message> tmpMsgList = new ArrayList<org.jivesoftware.smack.packet.Message>();// 用于存放最后要处理的消息
    /**
     * Distinct sender account ids gathered from pending messages. Its size is the contact count in
     * the notification text, and it grows until the same resets as tmpMsgList.
     */
    private Set<String> userSet = new HashSet<String>();

    /**
     * Unread count per friend id. Each pass replaces it with the database snapshot when that is
     * non-null, adds one per pending message and writes every entry back.
     */
    private Map<String, Integer> privateChatMap = new HashMap<String, Integer>();

    /**
     * Group counterparts of the private lists. groupchat_toonemore fills them, and the read
     * callback registered on GroupChatActivity clears them.
     */
    private List<org.jivesoftware.smack.packet.Message> messageList2 = new ArrayList<org.jivesoftware.smack.packet.Message>();
    private List<org.jivesoftware.smack.packet.Message> tmpMsgList2 = new ArrayList<org.jivesoftware.smack.packet.Message>();// 用于存放最后要处理的消息
    /**
     * Holds message subjects, not sender ids, so a group message without a subject is not counted
     * as a group.
     */
    private Set<String> userSet2 = new HashSet<String>();
    /**
     * Unread count per group name, refreshed from the database the same way as privateChatMap.
     */
    private Map<String, Integer> groupChatMap = new HashMap<String, Integer>();

    /**
     * Built once in addLocalConnectionListener and attached to every connection passed in;
     * clearAllResource drops it.
     */
    private ConnectionListener connectionListener;

    /**
     * Called after a friend request is saved or accepted; set through ChatBinder.
     */
    private OnNewFriendChangeListener mOnNewFriendChangeListener;

    private static final String COM_BROADCAST_BOXIN = "com.broadcast.boxin";

    public static final String COM_BROADCAST_ADD_NEW_FRIEND = "com.broadcast.addNewFriend";// 添加好友的通知

    /**
     * Static, so the polling runnable outlives a service instance until clearAllResource nulls it.
     * ChatBinder.initBackGetThread creates this one instance or resubmits it.
     */
    private static BackGetThread backRunable = null;

    /**
     * Presence-type filter paired with subscribeListener.
     */
    private PacketFilter packetFilter;

    /**
     * Chat-type message filter paired with packetListener. Stanzas of type groupchat do not pass
     * it, so group traffic reaches the listener only when it is sent with type chat.
     */
    private PacketFilter filter;

    private PacketListener packetListener;

    private PacketListener subscribeListener;

    /**
     * Loop flag for BackGetThread. It is set true inside the loop on network loss and by
     * clearAllResource, and set false again whenever polling is started or resumed.
     */
    private boolean stopBack = false;



    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.log("-----------------  ChatService  onCreate --------------");
        // Fetched once here. The notify and cancel methods use this manager, and every database
        // call in the service, from whatever thread, shares the writable handle opened below.
        mNotificationManager = (NotificationManager)
                getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        appDataBaseHelper = AppDataBaseHelper.getInstance(this);
        db = appDataBaseHelper.getWritableDatabase();

        stopBack = false;
    }

    /**
     * Built during service construction on the main thread, so its callbacks run there. msg.what
     * is the raw result of XmppService.IsUserOnLine: 0, 1 and 2 are stored as the user state, and
     * only 2 also triggers doRelogin while no login is queued. Any other value is ignored.
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    SharedPrefHelper.getInstance().setOpenFireUserState(0);
                    break;
                case 1:
                    SharedPrefHelper.getInstance().setOpenFireUserState(1);
                    break;
                case 2:
                    SharedPrefHelper.getInstance().setOpenFireUserState(2);
                    if (!isLogining) {
                        doRelogin();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 判断服务器与用户状态
     */
    class GetOpenFireUserStatusTimerTask extends TimerTask {

        /**
         * Each timer tick starts a fresh thread for the check, so the timer thread is not held
         * while it runs. With no network, the tick does nothing.
         */
        @Override
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    if (NetUtil.isNetDeviceAvailable(ChatService.this)) {
                        // The check uses the account stored in preferences, not the id held by the
                        // application object.
                        String currentAccount = SharedPrefHelper.getInstance().getCurrentAccount();
                        int isUserOnLine = XmppService.IsUserOnLine(currentAccount);
                        handler2.sendEmptyMessage(isUserOnLine);
                    }
                }
            }.start();
        }
    }

    /**
     * 标识进行重连
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 1 network up and 2 network down (both from NetworkListener); 3 login
            // succeeded and 4 login failed (from doRelogin); 5 stream conflict and 6 timeout (from
            // the connection listener).
            switch (msg.what) {
                case 1: {

                    // Relogin happens only on a down-to-up transition, because currentNetState
                    // holds the value from before NetworkListener wrote the new one. Example:
                    // stored 2 and new 1 logs in again; stored 1 and new 1 does nothing, so
                    // repeated connectivity broadcasts while online queue no logins.
                    if (currentNetState == 2 && SharedPrefHelper.getInstance().getCurrentNetState() == 1) {
                        if (!isLogining) {

                            doRelogin();
                        }
                    }

                    break;
                }
                case 2: {
                    // The toast shows only on an up-to-down transition. Clearing isLogining lets
                    // the next reconnect queue a login even if one was in flight when the network
                    // dropped.
                    if (currentNetState == 1 && SharedPrefHelper.getInstance().getCurrentNetState() == 2) {
                        ToastUtil.showToast(ChatService.this, "您已断开网络连接，请开启网络连接");
                        isLogining = false;
                    }
                    break;
                }
                case 3: {
                    // Success and failure (code 4) use the same local action. They differ only in
                    // the isSucced extra, which is set only on failure.
                    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(ChatService.this);
                    Intent intent = new Intent("com.action.xmpp.reconnected");
                    instance.sendBroadcast(intent);
                    ToastUtil.showToast(ChatService.this, "您已成功连接服务器");
                    break;
                }
                case 4: {
                    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(ChatService.this);
                    Intent intent = new Intent("com.action.xmpp.reconnected");
                    intent.putExtra("isSucced", false);
                    instance.sendBroadcast(intent);
                    LogUtil.log("连接通讯服务器失败");
                    isLogining = false;
                    break;
                }
                case 5: {
                    // Code 5 ends the session after another login took over the account. It drops
                    // the helper bindings, finishes and forgets every tracked activity, sends the
                    // unbind broadcast, clears notifications, logs out, blanks the remembered
                    // password and opens the login screen.
                    ChatServiceHandler.getInstance().removeBind();
                    CoreServiceHanlder.getInstance().removeBind();
                    ToastUtil.showToast(ChatService.this, "您的帐号在其他地方登录，请重新登录或修改密码");
                    // 关闭所有Activity
                    List<Activity> activityList = SoftApplication.unDestroyActivityList;
                    if (activityList != null) {
                        for (Activity activity : activityList) {
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                        // Emptied after finishing so that later passes over the list do not finish
                        // the same activities again.
                        activityList.clear();
                    }
                    // 关闭服务
                    Intent intent = new Intent();
                    intent.setAction("unbind_chat_service");
                    sendBroadcast(intent);
                    // Notifications are cleared through whatever binder ChatServiceHandler still
                    // returns after removeBind; this step is skipped when it returns null.
                    ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
                    if (chatBinder != null) {
                        chatBinder.clearNotification();
                    }
                    SoftApplication.softApplication.logout();
                    Intent intent2 = null;
                    // Both branches open UHomeLogin. They differ only in which stored password and
                    // remember flag are cleared.
                    if (CommonUtil.isPlatformHaier((SoftApplication)getApplication())) {
                        SharedPrefHelper.getInstance().setUHomePsw("");
                        SharedPrefHelper.getInstance().setUhomeChecked(false);
                        intent2 = new Intent(ChatService.this, UHomeLogin.class);
                    } else {
                        SharedPrefHelper.getInstance().setPassword("");
                        SharedPrefHelper.getInstance().setIschecked(false);
                        intent2 = new Intent(ChatService.this, UHomeLogin.class);
                    }
                    // NEW_TASK is required because the activity is started from a Service context.
                    // CLEAR_TOP drops any activities above an existing login screen.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                    break;
                }
                case 6: {
                    ToastUtil.showToast(ChatService.this, "连接超时，与服务器断开连接");
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Polling loop for device messages over HTTP. request holds one suid entry with the account
     * read at construction, so a later account change needs a new instance. isRunnig tells
     * ChatBinder and NetworkListener whether to submit it again, and id is the creation time, used
     * only in logs.
     */
    private class BackGetThread implements Runnable {
        private HashMap<String, String> request = null;
        private boolean isRunnig = false;
        private long id = -1;

        public BackGetThread() {
            this.id = System.currentTimeMillis();
            this.isRunnig = false;
            this.request = new HashMap<String, String>();
            this.request.put("suid", SharedPrefHelper.getInstance().getCurrentAccount());
        }

        @Override
        public synchronized void run() {
            try {
            while (stopBack == false) {
                //网络断开时退出当前线程
                if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
                    stopBack = true;
                    this.isRunnig = false;
                    break;
                }

                LogUtil.log("Current Thread " + this.id);

                LogUtil.log("------------------GET Service------------- running");

                // A non-empty response is handled and the next request follows at once. An empty
                // or null response leads to a 5000 ms pause, so the loop pauses only when nothing
                // came back.
                String requestGetForDevice = HttpRequestUtil.requestGetForUuser(request);
                if (StringUtil.isNotNull(requestGetForDevice)) {
                    String uid = SoftApplication.softApplication.getOpenFireUid();
                    JSONObject parseObject = JSONObject.parseObject(requestGetForDevice);
                    String rtn = parseObject.getString("RTN");
                    // Checked after the request returns, so a stop requested while waiting
                    // discards this response.
                    if (stopBack) {
                        return;
                    }
                    // A response whose RTN is A3B0 is wrapped in a Smack Message, with the raw
                    // JSON as body and devID as sender, so parseDeviceMessage can handle it like a
                    // received stanza. Any other RTN is broadcast raw, to this package only.
                    if ("A3B0".equals(rtn)) {
                        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
                        message.setBody(requestGetForDevice);
                        message.setFrom(parseObject.getString("devID"));
                        parseDeviceMessage(uid, message);
                    } else {

                        Intent intent = new Intent("com.action.im.push.statues");
                        intent.setPackage(getPackageName());
                        intent.putExtra("body", requestGetForDevice);
                        sendBroadcast(intent);
                    }

                } else {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // isRunnig turns true only after the first pass. The finally resets it whenever
                // the loop ends, including the early return and an exception from JSON parsing, so
                // a later initBackGetThread can resubmit.
                this.isRunnig = true;
            }
            } finally {
                this.isRunnig = false;
            }
            LogUtil.log("------------------GET Service------------- stop");
        }

    }

    /**
     * 网络监听（监听网络状态改变），连接改变是发送重新连接通知
     */
    protected class NetworkListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The previous state is saved before it is overwritten, so handler codes 1 and 2 can
            // compare old and new. CONNECTIVITY_ACTION is sticky, so registering the receiver
            // delivers the current value at once and this runs right after
            // initNetworkChangeReceiver.
            currentNetState = SharedPrefHelper.getInstance().getCurrentNetState();
            if (NetUtil.isNetDeviceAvailable(SoftApplication.softApplication)) {
                SharedPrefHelper.getInstance().setCurrentNetState(1);
                handler.sendEmptyMessage(1);

                // Polling resumes only when it was stopped and a runnable exists. Each resume
                // submits it to a new cached thread pool.
                if (stopBack == true && backRunable != null) {
                    stopBack = false;
                    if (backRunable.isRunnig == false) {
                        Executors.newCachedThreadPool().execute(backRunable);
                    }
                }

            } else {
                SharedPrefHelper.getInstance().setCurrentNetState(2);
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Runs on a worker thread because each step talks to the server. The order is: connection
     * listener, chat listener, presence listener, offline messages, then available presence, since
     * offline retrieval is meant to happen before the first available presence. With no connection
     * nothing is set up, and exceptions are only logged.
     */
    private void initMessageTypeFilter() {
        Executors.newCachedThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    XMPPConnection conn = XmppConnection.getConnection(false);

                    if (conn != null) {

                        addLocalConnectionListener(conn);
                        initPacketListener(conn);
                        initSubscribeListener(conn);
                        initOfflineManager(conn);
                        updatePresenceAvailable();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 注册网络监听器
     */
    public void initNetworkChangeReceiver() {
        // The null check keeps repeated initWork calls from registering a second receiver.
        if (networkListener == null) {
            networkListener = new NetworkListener();
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(networkListener, intentFilter);
        }
    }

    /**
     * 取消注册网络监听
     */
    public void unRegistNetworkChangeReceiver() {
        // The null check and reset let onDestroy call this after an earlier unregister;
        // unregisterReceiver throws for a receiver that is not registered.
        if (networkListener != null) {
            unregisterReceiver(networkListener);
            networkListener = null;
        }
    }

    public void doRelogin() {
        // Entry point for the handlers and ChatBinder, which each check isLogining before calling
        // it.
        doRelogin(true);
    }

    /**
     * 登录服务
     *
     * @param isRelogin
     */
    private void doRelogin(boolean isRelogin) {
        // Does nothing, not even touching isLogining, unless the network is up, no friend-list
        // fetch is running and the application reports a login. isLogining is set on the calling
        // thread before the task is queued, so a second call made before the worker starts already
        // sees it.
        if (NetUtil.isNetDeviceAvailable(this)) {
            boolean isGettingFriendList = SharedPrefHelper.getInstance().isGettingFriendList();
            if (!isGettingFriendList) {
                if (SoftApplication.softApplication.isLogin()) {
                    isLogining = true;
                    final String accountName = SharedPrefHelper.getInstance().getCurrentAccount();
                    final String password = SharedPrefHelper.getInstance().getCurrentPassword();

                    Executors.newCachedThreadPool().execute(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // When already connected and authenticated, only the three
                                // listeners are attached again. Offline messages and presence are
                                // left alone, and no code 3 is posted.
                                if (XmppConnection.isConnected() && XmppConnection.isAuthenticated()) {
                                    XMPPConnection conn = XmppConnection.getConnection(false);

                                    addLocalConnectionListener(conn);
                                    initPacketListener(conn);
                                    initSubscribeListener(conn);
                                    return;
                                }
                                LogUtil.log("重新登录");
                                // Any existing connection is closed before logging in, so the
                                // login runs on the connection that getConnection returns
                                // afterwards.
                                XmppConnection.closeConnection();
                                XMPPConnection conn = XmppConnection.getConnection(false);
                                String imAddress = SharedPrefHelper.getInstance().getIMAddress();
                                // The login name is the account joined to the stored IM address
                                // with @; for example, account u1 and address host give u1@host.
                                conn.login(accountName + "@" + imAddress, password);

                                Roster roster = conn.getRoster();
                                // Manual mode makes the roster pass subscription requests on as
                                // presence packets instead of answering them, which is what
                                // subscribeListener relies on.
                                roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
                                initMessageTypeFilter();// 添加包过滤
                                // Stored after the listener setup is queued. The chat listener
                                // drops messages while the application holds no id.
                                SoftApplication.softApplication.setOpenFireUid(accountName);
                                handler.sendEmptyMessage(3);
                            } catch (Exception e) {
                                // Any failure, including a login error, closes the connection and
                                // posts code 4. The finally clears isLogining on both paths.
                                XmppConnection.closeConnection();
                                e.printStackTrace();
                                handler.sendEmptyMessage(4);
                            } finally {
                                isLogining = false;
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * 添加连接监听
     *
     * @param conn
     */
    protected void addLocalConnectionListener(XMPPConnection conn) {
        // One listener instance is kept and attached to each connection passed in; a null
        // connection is ignored.
        if (conn != null) {
            if (connectionListener == null) {
                connectionListener = new ConnectionListener() {

                    @Override
                    public void reconnectionSuccessful() {
                        Log.e("connection", "来自连接监听,conn重连成功");
                    }

                    @Override
                    public void reconnectionFailed(Exception e) {
                        Log.e("connection", "来自连接监听,conn重连失败");
                    }

                    @Override
                    public void reconnectingIn(int seconds) {
                        Log.e("connection", "来自连接监听,conn重连中..." + seconds);
                    }

                    @Override
                    public void connectionClosedOnError(Exception ex) {
                        Log.e("connection", "来自连接监听,conn关闭出现错误");

                        // A null message becomes empty so the contains checks cannot throw. A
                        // conflict error, which an XMPP server sends when another session binds
                        // the same resource, closes the connection and logs the user out through
                        // code 5. A timeout only shows a toast, and other errors are only logged.
                        String exMsg = ex.getMessage() == null ? "" : ex.getMessage();
                        Log.e("connection", exMsg);
                        if (exMsg.contains("conflict")) {
                            XmppConnection.closeConnection();
                            handler.sendEmptyMessage(5);
                        } else if (exMsg.contains("Connection timed out")) {
                            handler.sendEmptyMessage(6);
                        } else {
                            LogUtil.e("重连设备");
                        }
                    }

                    @Override
                    public void connectionClosed() {
                        Log.e("connection", "来自连接监听,conn正常关闭");
                    }
                };
            }
            conn.addConnectionListener(connectionListener);
        }
    }

    private RosterListener rosterListener = new RosterListener() {

        @Override
        public void presenceChanged(Presence presence) {
        }

        @Override
        public void entriesUpdated(Collection<String> addresses) {
            XMPPConnection connection = XmppConnection.getConnection(false);
            Roster roster = connection.getRoster();
            for (String fromJids : addresses) {

            }

        }

        @Override
        public void entriesDeleted(Collection<String> addresses) {
            for (String fromjid : addresses) {
            }
        }

        @Override
        public void entriesAdded(Collection<String> addresses) {
        }
    };

    /**
     * The listener and presence filter are created once and reused. The remove-then-add at the end
     * leaves one registration per connection when this runs on each login. Requests are stored
     * with status 0 and accepted ones with status 2; the status already stored for the sender is
     * what stops duplicates.
     */
    private void initSubscribeListener(XMPPConnection conn) {
        LogUtil.log(" ----------- initSubscribeListener -----------");
        if (subscribeListener == null) {
            packetFilter = new PacketTypeFilter(Presence.class);
            subscribeListener = new PacketListener() {

                @Override
                public void processPacket(Packet packet) {
                    Presence presence = (Presence) packet;
                    String fromUserJids = presence.getFrom(); // 发送方
                    String friend_id = DoOpenfireUtil.getAccountId(fromUserJids);

                    // 初始化广播
                    Intent requestIntent = null;
                    // Looked up for every presence, including plain availability updates, before
                    // the type is known.
                    String verificationIsAgreeStatus = appDataBaseHelper.getVerificationIsAgreeStatus(db,
                            friend_id, SoftApplication.softApplication.getOpenFireUid());
                    if (presence.getType().equals(Presence.Type.subscribe)) {
                        // 判断该好友状态是否不为已同意，免得添加太多请求
                        // 此处还进行了请求时间和最近请求时间比较是为了防止openfire服务器抽风，发多次请求。
                        String timestamp = presence.getTimestamp();
                        String lastTimestamp = SharedPrefHelper.getInstance()
                                .getLastRequestTime();
                        // A subscribe request is handled only if its timestamp is non-empty, not
                        // -1 and different from the last stored one. That timestamp is stored
                        // before the status check. Example: two requests stamped T1 and T1 save at
                        // most one; T1 then T2 can save both.
                        if (StringUtil.isNotNull(timestamp)
                                && !"-1".equals(timestamp)
                                && !lastTimestamp.equals(timestamp)) {
                            // 请求时间每次都不一样
                            SharedPrefHelper.getInstance().setLastRequestTime(timestamp);
                            // Status 0 means a pending request is already saved, so it is neither
                            // added nor notified again.
                            if (!"0".equals(verificationIsAgreeStatus)) {
                                // 保存待添加好友请求
                                appDataBaseHelper.saveVerificationMessage(db, friend_id, fromUserJids,
                                        System.currentTimeMillis() + "", "0", SoftApplication.softApplication
                                                .getOpenFireUid());

                                // 显示系统通知栏
                                sendVerificationMessageNotify(friend_id, "请求添加我为好友");

                                requestIntent = new Intent(COM_BROADCAST_ADD_NEW_FRIEND);
                                sendBroadcast(requestIntent);
                                if (mOnNewFriendChangeListener != null) {
                                    mOnNewFriendChangeListener.OnNewFriendChanged();
                                }
                            }
                        }

                    } else if (presence.getType().equals(Presence.Type.subscribed)) {
                        // Skipped when this friend is already stored as accepted. Otherwise the
                        // acceptance is saved, notified, and broadcast both as a new-friend event
                        // and as a friend-list refresh carrying the friend id.
                        if (!"2".equals(verificationIsAgreeStatus)) {
                            // 保存已通过的好友请求
                            appDataBaseHelper.saveVerificationMessage(db, friend_id, fromUserJids,
                                    System.currentTimeMillis() + "", "2", SoftApplication.softApplication
                                            .getOpenFireUid());

                            // 显示系统通知栏
                            sendVerificationMessageNotify(friend_id, "已通过了您的好友请求");

                            requestIntent = new Intent(COM_BROADCAST_ADD_NEW_FRIEND);
                            sendBroadcast(requestIntent);

                            // 通知刷新好友列表,传递添加的好友ID
                            Intent intent = new Intent("com.action.needFlushFriendList");
                            intent.setPackage(getPackageName());
                            intent.putExtra("friendId", friend_id);
                            sendBroadcast(intent);

                            if (mOnNewFriendChangeListener != null) {
                                mOnNewFriendChangeListener.OnNewFriendChanged();
                            }
                        }
                    } else if (presence.getType().equals(Presence.Type.unsubscribe)
                            || presence.getType().equals(Presence.Type.unsubscribed)) {
                        // A removal from either side is only broadcast. The friend id doubles as
                        // the display name, and no database row is changed here.
                        FriendInfo friendInfo = new FriendInfo();
                        friendInfo.friendId = friend_id;
                        friendInfo.name = friend_id;

                        Intent intent = new Intent("com.action.deleteFriendSucc");
                        intent.setPackage(getPackageName());
                        intent.putExtra("FriendInfo", friendInfo);
                        sendBroadcast(intent);
                    }
                }
            };
        }

        // Removing first leaves a single registration of this listener when the method runs again
        // for the same connection.
        conn.removePacketListener(subscribeListener);
        conn.addPacketListener(subscribeListener, packetFilter);

    }

    /**
     * 解析设备数据
     *
     * @param uid
     * @param message
     */
    private void parseDeviceMessage(String uid, org.jivesoftware.smack.packet.Message message) {
        // The body is the raw JSON built by BackGetThread, and only element 0 of CMDList is used;
        // an empty or missing list ends the method. If backListener accepts the sender, it
        // receives the message unchanged and nothing is stored. Otherwise the body becomes that
        // element's msg, the ckrlvau_ prefix is removed from the sender, and the message is
        // recorded.
        JSONObject jsoneobject = JSONObject.parseObject(message.getBody());
        String rtn = jsoneobject.getString("RTN");

        if ("A3B0".equals(rtn)) {
            JSONArray array = jsoneobject.getJSONArray("CMDList");
            if (array == null || array.size() == 0) {
                return;
            }
            for (int i = 0; i < array.size(); i++) {
                if (i == 0) {
                    JSONObject jo = array.getJSONObject(i);
                    //设备回应消息
                    if (backListener != null && backListener.accept(message.getFrom())) {
                        backListener.onTimingBacked(message);
                        return;
                    }
                    message.setBody(jo.getString("msg"));
                    // Example: sender ckrlvau_42 becomes 42 before the account id is taken from
                    // it.
                    message.setFrom(message.getFrom().replace("ckrlvau_", ""));
                    deviceChatRecoder(uid, message);
                    return;

                }
            }
        }

    }

    /**
     * 存储图片信息
     *
     * @param uid
     * @param chatMessage
     */
    private void savePictureMessage(final String uid, final org.jivesoftware.smack.packet.Message chatMessage) {
        // The body is the image URL. The record is written only from the success callback, with
        // the body and the downloaded file path, and then the friend's send state is updated. On a
        // failed download or a null file nothing is saved.
        String body = chatMessage.getBody();
        final String url = body;
        ImageLoader.download(url, new ImageLoader.ImageLoaderListener() {

            @Override
            public void onImageLoadSuccess(File file) {

                if (file != null) {
                    appDataBaseHelper.saveChatRecordInfo(db, uid,
                            DoOpenfireUtil.getAccountId(chatMessage.getFrom()), chatMessage.getMsgType(),
                            chatMessage.getMsgTime(), "", chatMessage.getBody(), "1", file.getAbsolutePath(),
                            System.currentTimeMillis() + "", "");

                    appDataBaseHelper.updateFriendInfoSendState(db, uid,
                            DoOpenfireUtil.getAccountId(chatMessage.getFrom()));
                    return;
                }

            }

            @Override
            public void onImageLoadFailed() {
            }
        });
    }

    // 保存接收音频到本地
    private void saveVoiceMessage(final String uid, final org.jivesoftware.smack.packet.Message chatMessage) {
        // Voice bodies have the form duration_and_url; for example, 12_and_u gives duration 12 and
        // URL u. Without the separator the whole body is the URL and the duration is empty. The
        // saved record keeps the full body together with the file path and the duration.
        String body = chatMessage.getBody();
        String voiceTimeAndUrl = body;
        // voiceTime is a field, not a local; the download callback uses a copy taken when the
        // call is made.
        voiceTime = "";
        if (body.contains("_and_")) {
            String[] ar = body.split("_and_");
            voiceTimeAndUrl = ar[1];
            voiceTime = ar[0];
        }
        final String url = voiceTimeAndUrl;
        final String duration = voiceTime;

        AmrLoader.download(url, new AmrLoader.AmrLoaderListener() {
            @Override
            public void onAmrLoadSuccess(File file) {
                if (file != null) {
                    // 将语音信息的路径存储到数据库，为下次读取显示
                    appDataBaseHelper.saveChatRecordInfo(db, uid,
                            DoOpenfireUtil.getAccountId(chatMessage.getFrom()), chatMessage.getMsgType(),
                            chatMessage.getMsgTime(), "", chatMessage.getBody(), "1", file.getAbsolutePath(),
                            System.currentTimeMillis() + "", duration);

                    appDataBaseHelper.updateFriendInfoSendState(db, uid,
                            DoOpenfireUtil.getAccountId(chatMessage.getFrom()));
                    return;

                }
            }

            @Override
            public void onAmrLoadFailed() {
            }
        });
    }

    // 设备聊天消息存储
    private synchronized void deviceChatRecoder(String uid, org.jivesoftware.smack.packet.Message message) {
        // Synchronized on the service, the same monitor chattoone runs under, so device and
        // private message passes do not interleave over the shared lists. A missing type defaults
        // to 0, meaning text.
        if (StringUtil.isNullOrEmpty(message.getMsgType())) {
            message.setMsgType("0");
        }
        String fid = DoOpenfireUtil.getAccountId(message
                .getFrom());
        messageList.add(message);
        tmpMsgList.add(message);

        /*
         * 表示当前没有好友对话时，才需要发送系统通知，并震动。
         */
        // 如果消息来自当前对话的好友，清空未处理消息的记录
        if (fid.equals(SoftApplication.softApplication.getCurrrentChatFriendId())
                || messageList.isEmpty()) {
            privateChatMap.clear();
            messageList.clear();// 清空未处理消息
            userSet.clear();
            tmpMsgList.clear();
            return;
        } else {
            // 否则保存消息至数据库
            // 接收方为个人
            // 1.统计发送好友，未读消息数
            if (!messageList.isEmpty()) {
                // Collects distinct sender ids across all pending messages into userSet, which is
                // not reset between passes.
                for (org.jivesoftware.smack.packet.Message chatMessage2 : messageList) {
                    if (chatMessage2 == null) {
                        continue;
                    } else {
                        String friendId = DoOpenfireUtil.getAccountId(chatMessage2.getFrom());
                        if (StringUtil.isNotNull(friendId)) {
                            userSet.add(friendId);
                        }
                    }

                }

                // 2.分析并更新未读消息的map
                Map<String, Integer> friendInfoUnReadMsgMap = appDataBaseHelper.getFriendInfoUnReadMsgMap(
                        db, uid);
                // When the database snapshot is non-null it replaces the in-memory map, so counts
                // restart from the stored values on each pass.
                if (friendInfoUnReadMsgMap != null) {
                    privateChatMap = friendInfoUnReadMsgMap;
                }

                // 是否提示用户，有多少条联系人发来多少条消息
                if (userSet.size() > 0) {
                    for (org.jivesoftware.smack.packet.Message msg : messageList) {
                        int msgCount = 0;
                        // msgCount restarts at 0 for each message, so each pending message adds
                        // exactly 1 to its sender's count. Example: a stored count of 2 for friend
                        // A plus one pending message from A gives 3.
                        privateChatMap.put(DoOpenfireUtil.getAccountId(msg.getFrom()),
                                ++msgCount + (privateChatMap.get(DoOpenfireUtil.getAccountId(msg
                                        .getFrom())) == null ? 0 : privateChatMap.get(DoOpenfireUtil
                                        .getAccountId(msg.getFrom()))));

                        // 存储消息记录音频文件消息
                        if ("1".equals(msg.getMsgType())) {
                            saveVoiceMessage(uid, msg);
                        } else if ("2".equals(msg.getMsgType()))// 图片消息
                        {
                            savePictureMessage(uid, msg);
                        } else if ("0".equals(msg.getMsgType()))// 0表示文本信息
                        {
                            appDataBaseHelper.saveChatRecordInfo(db, uid,
                                    DoOpenfireUtil.getAccountId(msg.getFrom()), msg.getMsgType(),
                                    msg.getMsgTime(), "", msg.getBody(), "1", "", System.currentTimeMillis()
                                            + "", "");

                            appDataBaseHelper.updateFriendInfoSendState(db, uid,
                                    DoOpenfireUtil.getAccountId(msg.getFrom()));
                        }
                    }

                    // Every entry is written back, not only the changed ones, each stamped with
                    // the current time.
                    for (Map.Entry<String, Integer> entry : privateChatMap.entrySet()) {
                        String key = entry.getKey();
                        Integer val = entry.getValue();
                        appDataBaseHelper.updateFriendInfounReadMsgCount(db, uid, key, val, System
                                .currentTimeMillis() + "");
                    }

                    // 判断是否在后台运行
                    if (CommonUtil.isBackground(getApplicationContext())) {
                        // 未读消息记录、系统通知、震动
                        // type=3表示聊天消息
                        sendDeviceChatMessageNotify("消息通知", userSet.size() + "个联系人发来" + tmpMsgList.size() + "条消息", 3,
                                tmpMsgList, userSet.size(), false);
                    } else {
                        // In the background, a notification reports the sizes of userSet and
                        // tmpMsgList; for example, two senders and five messages give 2个联系人发来5条消息.
                        // In the foreground the device only vibrates, subject to the 2000 ms
                        // window.
                        makeVibrateAndSound();
                    }

                    // Sent after every pass that stored messages, whether the app is in the
                    // background or the foreground.
                    Intent intent = new Intent(COM_BROADCAST_BOXIN);
                    sendBroadcast(intent);

                    // 清空引用的变量
                    messageList.clear();
                }
            }
        }
    }

    /**
     * The chat listener is built once and then attached to each connection passed in. Any
     * exception during setup is only logged.
     */
    private void initPacketListener(XMPPConnection conn) {
        if (conn != null) {
            try {
                /*
                 * (含：聊天一对一、群聊，删除好友)
				 */
                if (packetListener == null) {
					/*类型过滤器*/
                    filter = new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat);

                    packetListener = new PacketListener() {

                        @Override
                        public void processPacket(Packet packet) {
                            LogUtil.log("接收到消息 message");
                            String uid = SoftApplication.softApplication.getOpenFireUid();
                            // Messages are dropped while the application holds no id; doRelogin
                            // stores one only after a successful login.
                            if (StringUtil.isNullOrEmpty(uid)) {
                                return;
                            }
                            org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;

                            if (message != null && message.getBody() != null) {
                                // Routing goes by sender text, and the first match wins. The group
                                // host tag goes to group handling, the two ignored prefixes are
                                // skipped, a ckrlvwx_ sender has its sender, body and type
                                // rebroadcast to this package, and everything else is a private
                                // chat.
                                String from = message.getFrom();
                                if (from.contains(XmppConnection.SERVER_HOST_TAG)) {// 群聊消息
                                    groupchat_toonemore(uid, message);
                                } else if (from.contains("ckrlvsys") || from.contains("ckrlvau_")) {
                                    // 系统及设备消息不在此处理
                                } else if (from.contains("ckrlvwx_")) {//微信 公众号
                                    Intent intent = new Intent(COM_BROADCAST_WX_CHAT);
                                    intent.setPackage(getPackageName());
                                    intent.putExtra("from", message.getFrom());
                                    intent.putExtra("body", message.getBody());
                                    intent.putExtra("msgType", message.getMsgType());
                                    sendBroadcast(intent);
                                } else {// 单聊
                                    // Same monitor as the synchronized deviceChatRecoder, since
                                    // both change messageList, tmpMsgList, userSet and
                                    // privateChatMap.
                                    synchronized (ChatService.this) {
                                        chattoone(uid, message);
                                    }
                                }
                            }

                        }

                        /**
                         * 群聊
                         *
                         * @param uid
                         * @param chatMessage
                         */
                        @SuppressWarnings("deprecation")
                        private void groupchat_toonemore(String uid, org.jivesoftware.smack.packet.Message chatMessage) {
                            // The group name is the sender text before @, and the member name is
                            // the part after /. A sender without / throws, the catch below logs
                            // it, and the message is lost.
                            try {
								/*后台发送的命令，区分退出，被拉去*/
                                Boolean isOtherNumberSend = false;
                                String[] groupNameArray = chatMessage.getFrom().split("@");
                                String groupName = groupNameArray[0];
                                String body = chatMessage.getBody();
                                // A body containing CMD is dropped as a command unless it also
                                // contains A0B0 or A0B2; those two pass on as normal messages.
                                if (body.contains("CMD")) {
                                    if (body.contains("A0B0") || body.contains("A0B2")) {

                                    } else {
                                        isOtherNumberSend = true;
                                    }
                                }
								/*自己发送的消息要过滤*/
                                Boolean isself = false;
                                String tmpName = chatMessage.getFrom().split("/")[1];
                                if (tmpName.equals(SoftApplication.softApplication.getOpenFireUid())) {
                                    isself = true;
                                }
								/*判断，消息是否可以接收，或进行保存*/
                                if (!groupName
                                        .equals(SoftApplication.softApplication.getCurrentGroupName())
                                        && !isself
                                        && !isOtherNumberSend) {
									/*判断，消息是否需要发系统通知、震动*/
                                    messageList2.add(chatMessage);
                                    // A message is kept only if its group is not open on screen,
                                    // it is not the user's own, and it is not a command.
                                    // tmpMsgList2 keeps it for the notification count after
                                    // messageList2 is cleared.
                                    tmpMsgList2.add(chatMessage);// 存储后要发通知
                                    if (messageList2.isEmpty()) {
                                        groupChatMap.clear();
                                        messageList2.clear();// 清空未处理消息
                                        userSet2.clear();
                                        tmpMsgList2.clear();
                                    } else {
                                        // 保存消息至数据库
                                        // 1.统计发送群组，未读消息数
                                        for (org.jivesoftware.smack.packet.Message msg : messageList2) {
                                            // userSet2 gathers subjects. If no pending message has
                                            // one, the size check below skips storing and
                                            // notifying, and the messages stay pending.
                                            if (msg == null) {
                                                continue;
                                            } else {
                                                String subject = msg.getSubject();
                                                if (StringUtil.isNotNull(subject)) {
                                                    userSet2.add(subject);
                                                }
                                            }
                                        }

                                        // 2.分析并更新未读消息的map
                                        Map<String, Integer> groupInfoUnReadMsgMap = appDataBaseHelper
                                                .getGroupInfoUnReadMsgMap(db, uid);
                                        if (groupInfoUnReadMsgMap != null) {
                                            groupChatMap = groupInfoUnReadMsgMap;
                                        }
                                        if (userSet2.size() > 0) {
                                            for (org.jivesoftware.smack.packet.Message msg : messageList2) {
                                                int msgCount = 0;
                                                // Every pending message adds 1 under the group name
                                                // of the packet just received. Example: two pending
                                                // messages and a stored count of 3 for that group
                                                // give 5.
                                                groupChatMap.put(
                                                        groupName,
                                                        ++msgCount
                                                                + (groupChatMap.get(groupName) == null ? 0
                                                                : groupChatMap.get(groupName)));

                                                // 存储消息记录音频文件消息
                                                if ("1".equals(msg.getMsgType())) {
                                                    saveGroupVoiceMessage(uid, msg);
                                                } else if ("2".equals(msg.getMsgType()))// 图片消息
                                                {
                                                    saveGroupPictureMessage(uid, msg);
                                                } else if ("0".equals(msg.getMsgType()))// 0表示文本信息
                                                {
                                                    // Text is saved under the message subject as the
                                                    // group key. Any type other than 1, 2 or 0 is
                                                    // treated as device content: it is parsed from the
                                                    // body of the packet just received, saved as type 0
                                                    // with its devType and DevStatus, and keyed by the
                                                    // sender's account id.
                                                    appDataBaseHelper.saveGroupChatRecordInfo(db,
                                                            msg.getSubject(), uid,
                                                            CommonUtil.getAccountId(msg.getFrom()),
                                                            msg.getMsgType(), msg.getMsgTime(), "",
                                                            msg.getBody(), "1", "", System.currentTimeMillis()
                                                                    + "", "", "", "");
                                                } else {// 设备消息
                                                    Map<String, String> groups = ParseUtil.getContent(chatMessage.getBody());
                                                    String content = groups.get("body");
                                                    String devStatus = groups.get("DevStatus");
                                                    String devType = groups.get("devType");
                                                    appDataBaseHelper.saveGroupChatRecordInfo(db,
                                                            DoOpenfireUtil.getAccountId(msg.getFrom()), uid,
                                                            CommonUtil.getAccountId(msg.getFrom()), "0",
                                                            msg.getMsgTime(), "", content, "1", "", System.currentTimeMillis()
                                                                    + "", "", devType, devStatus);
                                                }
                                            }
                                            // Every group count is written back with the current
                                            // time, including groups this pass did not touch.
                                            for (Map.Entry<String, Integer> entry : groupChatMap.entrySet()) {
                                                String key = entry.getKey();
                                                Integer val = entry.getValue();
                                                appDataBaseHelper.updateGroupInfoUnReadMsgCount(db, uid,
                                                        key, val, System.currentTimeMillis() + "");
                                            }
                                            // 判断是否在后台运行
                                            if (CommonUtil.isBackground(getApplicationContext())) {
                                                // 未读消息记录、系统通知、震动
                                                // type=4表示群聊消息
                                                sendChatMessageNotify("群组消息通知", userSet2.size() + "个群组发来"
                                                                + tmpMsgList2.size() + "条消息", NOTIFY_TYPE_NEW_MSG_GROUP, tmpMsgList2,
                                                        userSet2.size(), true);
                                            } else {
                                                // The background notification uses type 4 and hands
                                                // tmpMsgList2 to the application's group list; in
                                                // the foreground the device only vibrates.
                                                makeVibrateAndSound();
                                            }
                                            // The same broadcast as the private path, sent after
                                            // every group pass that stored messages.
                                            Intent intent = new Intent(COM_BROADCAST_BOXIN);
                                            sendBroadcast(intent);
                                            // 清空引用的变量
                                            messageList2.clear();
                                        }
                                    }

									/*使用接口，当点击群聊界面后，将集合清空*/
                                    GroupChatActivity
                                            .setOnReadNewMsgListener(new GroupChatActivity.OnGroupReadNewMsgListener() {
                                                @Override
                                                public void onReadNewMsg(boolean isReaded) {
                                                    // The static listener on GroupChatActivity is
                                                    // replaced on every accepted group packet. Reading
                                                    // clears the three pending group collections but not
                                                    // groupChatMap.
                                                    if (isReaded) {
                                                        messageList2.clear();
                                                        userSet2.clear();
                                                        tmpMsgList2.clear();
                                                    }
                                                }
                                            });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // 群信息保存到数据库
                        private void groupchat_toonemore2(String uid, org.jivesoftware.smack.packet.Message chatMessage) {
                            String groupName = chatMessage.getSubject(); // 组名
                            /*自己发送的消息及当前群聊界面的消息不处理*/
                            if (groupName.equals(SoftApplication.softApplication.getCurrentGroupName())
                                    || chatMessage.getFrom().contains(SoftApplication.softApplication.getOpenFireUid())) {
                                return;
                            }

							/*判断，是否要进行保存*/
                            messageList2.add(chatMessage);
                            tmpMsgList2.add(chatMessage);// 存储后要发通知
                            if (messageList2.isEmpty()) {
                                groupChatMap.clear();
                                messageList2.clear();// 清空未处理消息
                                userSet2.clear();
                                tmpMsgList2.clear();
                            } else {
                                // 保存消息至数据库
                                // 1.统计发送群组，未读消息数
                                for (org.jivesoftware.smack.packet.Message msg : messageList2) {
                                    if (msg == null) {
                                        continue;
                                    } else {
                                        String subject = msg.getSubject();
                                        if (StringUtil.isNotNull(subject)) {
                                            userSet2.add(subject);
                                        }
                                    }
                                }

                                // 2.分析并更新未读消息的map
                                Map<String, Integer> groupInfoUnReadMsgMap = appDataBaseHelper
                                        .getGroupInfoUnReadMsgMap(db, uid);
                                if (groupInfoUnReadMsgMap != null) {
                                    groupChatMap = groupInfoUnReadMsgMap;
                                }
                                if (userSet2.size() > 0) {
                                    for (org.jivesoftware.smack.packet.Message msg : messageList2) {
                                        int msgCount = 0;
                                        groupChatMap.put(
                                                groupName,
                                                ++msgCount
                                                        + (groupChatMap.get(groupName) == null ? 0
                                                        : groupChatMap.get(groupName)));

                                        // 存储消息记录音频文件消息
                                        if ("1".equals(msg.getMsgType())) {
                                            saveGroupVoiceMessage(uid, msg);
                                        } else if ("2".equals(msg.getMsgType()))// 图片消息
                                        {
                                            saveGroupPictureMessage(uid, msg);
                                        } else if ("0".equals(msg.getMsgType()))// 0表示文本信息
                                        {
                                            appDataBaseHelper.saveGroupChatRecordInfo(db, msg.getSubject(),
                                                    uid, DoOpenfireUtil.getAccountId(msg.getFrom()),
                                                    msg.getMsgType(), msg.getMsgTime(), "", msg.getBody(),
                                                    "1", "", System.currentTimeMillis() + "", "", "", "");
                                        }
                                    }
                                    for (Map.Entry<String, Integer> entry : groupChatMap.entrySet()) {
                                        String key = entry.getKey();
                                        Integer val = entry.getValue();
                                        appDataBaseHelper.updateGroupInfoUnReadMsgCount(db, uid, key, val,
                                                System.currentTimeMillis() + "");
                                    }

                                    // 未读消息记录、系统通知、震动
                                    // type=4表示群聊消息
                                    sendChatMessageNotify("群组消息通知", userSet2.size() + "个群组发来"
                                            + tmpMsgList2.size() + "条消息", NOTIFY_TYPE_NEW_MSG_GROUP,
                                            tmpMsgList2, userSet2.size(), true);
                                    Intent intent = new Intent(COM_BROADCAST_BOXIN);
                                    sendBroadcast(intent);

                                    // 清空引用的变量
                                    messageList2.clear();
                                }
                            }

							/*当点击群聊界面后，将集合清空*/
                            GroupChatActivity.setOnReadNewMsgListener(new GroupChatActivity.OnGroupReadNewMsgListener() {
                                @Override
                                public void onReadNewMsg(boolean isReaded) {
                                    if (isReaded) {
                                        messageList2.clear();
                                        userSet2.clear();
                                        tmpMsgList2.clear();
                                    }
                                }
                            });
                        }

                        /**
                         * 一对一
                         *
                         * @param uid
                         * @param message
                         */
                        private void chattoone(String uid, org.jivesoftware.smack.packet.Message message) {
                            // Same flow as deviceChatRecoder, run under the service monitor the
                            // caller holds. A missing type becomes 0, a message from the open
                            // chat's friend resets pending state, and otherwise pending messages
                            // are counted, saved and announced through sendChatMessageNotify with
                            // type 3.
                            if (StringUtil.isNullOrEmpty(message.getMsgType())) {
                                message.setMsgType("0");
                            }
                            String fid = DoOpenfireUtil.getAccountId(message
                                    .getFrom());
                            messageList.add(message);
                            tmpMsgList.add(message);

            			/*
                		 * 表示当前没有好友对话时，才需要发送系统通知，并震动。
                		 */
                            // 如果消息来自当前对话的好友，清空未处理消息的记录
                            if (fid.equals(SoftApplication.softApplication.getCurrrentChatFriendId())
                                    || messageList.isEmpty()) {
                                privateChatMap.clear();
                                messageList.clear();// 清空未处理消息
                                userSet.clear();
                                tmpMsgList.clear();
                                return;
                            } else {
                                // 否则保存消息至数据库
                                // 接收方为个人
                                // 1.统计发送好友，未读消息数
                                if (!messageList.isEmpty()) {
                                    for (org.jivesoftware.smack.packet.Message chatMessage2 : messageList) {
                                        if (chatMessage2 == null) {
                                            continue;
                                        } else {
                                            String friendId = DoOpenfireUtil.getAccountId(chatMessage2
                                                    .getFrom());
                                            if (StringUtil.isNotNull(friendId)) {
                                                userSet.add(friendId);
                                            }
                                        }

                                    }

                                    // 2.分析并更新未读消息的map
                                    Map<String, Integer> friendInfoUnReadMsgMap = appDataBaseHelper
                                            .getFriendInfoUnReadMsgMap(db, uid);
                                    if (friendInfoUnReadMsgMap != null) {
                                        // A non-null database snapshot replaces the map, so the
                                        // increments below start from stored counts.
                                        privateChatMap = friendInfoUnReadMsgMap;
                                    }

                                    // 是否提示用户，有多少条联系人发来多少条消息
                                    if (userSet.size() > 0) {
                                        for (org.jivesoftware.smack.packet.Message msg : messageList) {
                                            int msgCount = 0;
                                            // Adds one per pending message to that sender's count.
                                            // Example: three pending messages from B over a stored
                                            // 0 leave B at 3.
                                            privateChatMap.put(
                                                    DoOpenfireUtil.getAccountId(msg.getFrom()),
                                                    ++msgCount
                                                            + (privateChatMap.get(DoOpenfireUtil
                                                            .getAccountId(msg.getFrom())) == null ? 0
                                                            : privateChatMap.get(DoOpenfireUtil
                                                            .getAccountId(msg.getFrom()))));

                                            // 存储消息记录音频文件消息
                                            if ("1".equals(msg.getMsgType())) {
                                                saveVoiceMessage(uid, msg);
                                            } else if ("2".equals(msg.getMsgType()))// 图片消息
                                            {
                                                savePictureMessage(uid, msg);
                                            } else if ("0".equals(msg.getMsgType()))// 0表示文本信息
                                            {
                                                appDataBaseHelper.saveChatRecordInfo(db, uid,
                                                        DoOpenfireUtil.getAccountId(msg.getFrom()),
                                                        msg.getMsgType(), msg.getMsgTime(), "",
                                                        msg.getBody(), "1", "", System.currentTimeMillis()
                                                                + "", "");

                                                appDataBaseHelper.updateFriendInfoSendState(db, uid,
                                                        DoOpenfireUtil.getAccountId(msg.getFrom()));
                                            }
                                        }

                                        // Writes every friend's count back, each with a fresh
                                        // timestamp.
                                        for (Map.Entry<String, Integer> entry : privateChatMap.entrySet()) {
                                            String key = entry.getKey();
                                            Integer val = entry.getValue();
                                            appDataBaseHelper.updateFriendInfounReadMsgCount(db, uid, key,
                                                    val, System.currentTimeMillis() + "");
                                        }
                                        // 判断是否在后台运行
                                        if (CommonUtil.isBackground(getApplicationContext())) {
                                            // 未读消息记录、系统通知、震动
                                            // type=3表示聊天消息
                                            sendChatMessageNotify("消息通知", userSet.size() + "个联系人发来"
                                                            + tmpMsgList.size() + "条消息", NOTIFY_TYPE_NEW_MSG, tmpMsgList,
                                                    userSet.size(), false);
                                        } else {
                                            // The notification's click intent carries type and
                                            // msgCount, while tmpMsgList itself is handed over
                                            // through the application object.
                                            makeVibrateAndSound();
                                        }
                                        // Sent after every pass that stored messages.
                                        Intent intent = new Intent(COM_BROADCAST_BOXIN);
                                        sendBroadcast(intent);
                                        // 清空引用的变量
                                        messageList.clear();
                                    }
                                }
                            }
                        }

                        // 保存接收图片到本地
                        private void saveGroupPictureMessage(final String uid,
                                                             final org.jivesoftware.smack.packet.Message chatMessage) {
                            // The group image record is keyed by the message subject. Unlike the
                            // private path, no send state is updated, and nothing is saved if the
                            // download fails.
                            String body = chatMessage.getBody();
                            final String url = body;
                            ImageLoader.download(url, new ImageLoader.ImageLoaderListener() {

                                @Override
                                public void onImageLoadSuccess(File file) {

                                    if (file != null) {
                                        appDataBaseHelper.saveGroupChatRecordInfo(db,
                                                chatMessage.getSubject(), uid,
                                                DoOpenfireUtil.getAccountId(chatMessage.getFrom()),
                                                chatMessage.getMsgType(), chatMessage.getMsgTime(), "",
                                                chatMessage.getBody(), "1", file.getAbsolutePath(),
                                                System.currentTimeMillis() + "", "", "", "");
                                    }

                                }

                                @Override
                                public void onImageLoadFailed() {
                                }
                            });
                            return;
                        }

                        // 保存接收音频到本地
                        private void saveGroupVoiceMessage(final String uid,
                                                           final org.jivesoftware.smack.packet.Message chatMessage) {
                            // Parses duration_and_url the same way as saveVoiceMessage and saves
                            // under the message subject; it also overwrites the shared voiceTime
                            // field.
                            String body = chatMessage.getBody();
                            String voiceTimeAndUrl = body;
                            voiceTime = "";
                            if (body.contains("_and_")) {
                                String[] ar = body.split("_and_");
                                voiceTimeAndUrl = ar[1];
                                voiceTime = ar[0];
                            }
                            final String url = voiceTimeAndUrl;
                            final String duration = voiceTime;

                            AmrLoader.download(url, new AmrLoader.AmrLoaderListener() {
                                @Override
                                public void onAmrLoadSuccess(File file) {
                                    if (file != null) {
                                        // 将语音信息的路径存储到数据库，为下次读取显示
                                        appDataBaseHelper.saveGroupChatRecordInfo(db,
                                                chatMessage.getSubject(), uid,
                                                DoOpenfireUtil.getAccountId(chatMessage.getFrom()),
                                                chatMessage.getMsgType(), chatMessage.getMsgTime(), "",
                                                chatMessage.getBody(), "1", file.getAbsolutePath(),
                                                System.currentTimeMillis() + "", duration, "", "");

                                    }
                                }

                                @Override
                                public void onAmrLoadFailed() {
                                }
                            });
                            return;
                        }
                    };
                }

                // Attached with the chat-type filter each time this runs.
                conn.addPacketListener(packetListener, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the stored offline messages and then has the server delete them; exceptions are only
     * logged.
     */
    private void initOfflineManager(XMPPConnection conn) {
        // 处理离线消息
        try {
            OfflineMessageManager offlineMessageManager = new OfflineMessageManager(conn);

            Set<String> userSet = new HashSet<String>();
            Iterator<org.jivesoftware.smack.packet.Message> it = offlineMessageManager.getMessages();
            List<org.jivesoftware.smack.packet.Message> messageList = new ArrayList<org.jivesoftware.smack.packet.Message>();
            while (it.hasNext()) {
                org.jivesoftware.smack.packet.Message message = it.next();
                messageList.add(message);
                if (message == null) {
                    continue;
                } else {
                    String friendId = DoOpenfireUtil.getAccountId(message.getFrom());
                    if (StringUtil.isNotNull(friendId)) {
                        userSet.add(friendId);
                    }
                }
            }
            offlineMessageManager.deleteMessages();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent only on an authenticated connection, announcing this session as available.
     */
    private void updatePresenceAvailable() {
        XMPPConnection conn = XmppConnection.getConnection(false);
        if (conn != null && conn.isAuthenticated()) {
            Presence presence = new Presence(Presence.Type.available);
            conn.sendPacket(presence);
        }
    }

    /**
     * accept receives the sender of a polled device message, with its prefix still in place.
     * Returning true hands the whole message, body still raw JSON, to onTimingBacked and skips
     * storing it.
     */
    public interface OnTimingBackListener {
        public boolean accept(String activityName);

        public void onTimingBacked(org.jivesoftware.smack.packet.Message message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log("-----------------  ChatService  onDestroy --------------");
        // Stops polling and releases receivers and listeners while the service shuts down.
        clearAllResource();
    }

    /**
     * Unregisters the network receiver, cancels the three notifications, stops the polling loop
     * through stopBack and drops the static runnable, so the next initBackGetThread builds one
     * with the current account. The connection and subscribe listeners and both filters are
     * dropped so the next setup builds them anew.
     */
    private void clearAllResource() {
        unRegistNetworkChangeReceiver();
        clearAllNotification();

        stopBack = true;
        backRunable = null;

        connectionListener = null;

        subscribeListener = null;
        packetFilter = null;
        filter = null;
    }

    /**
     * Interface for bound clients. Every method acts on this service's state, and most only
     * delegate to the service's own methods.
     */
    public class ChatBinder extends Binder {

        /**
         * Installs the XMPP listeners on a worker thread and registers the network receiver, whose
         * immediate sticky delivery then posts code 1 or 2.
         */
        public void initWork() {
            LogUtil.e("初始化xmpp相关信息 --------------");
            initMessageTypeFilter();
            initNetworkChangeReceiver();
        }

        /**
         * Creates the runnable on first use. Later calls clear stopBack and resubmit it only when
         * isRunnig is false, each time in a new cached thread pool.
         */
        public void initBackGetThread() {
            // 启动(Get请求)轮询线程
            if (backRunable == null) {
                stopBack = false;
                backRunable = new BackGetThread();
                Executors.newCachedThreadPool().execute(backRunable);
            } else {
                stopBack = false;
                if (backRunable.isRunnig == false) {
                    Executors.newCachedThreadPool().execute(backRunable);
                } else {
                    LogUtil.log("---------- backRunable isRuning? --------");
                }
            }
        }

        /**
         * Both relogin variants return at once while a login is queued.
         */
        protected void relogin(boolean isLogined) {
            if (!isLogining) {
                doRelogin(isLogined);
            }
        }

        /**
         * 登录服务
         */
        public void relogin() {
            if (!isLogining) {
                doRelogin();
            }
        }

        public void clearNotification() {
            LogUtil.log("ChatBinder : clearNotification()");
            clearAllNotification();
        }

        public void addMessageTypeFilter() {
            LogUtil.log("ChatBinder : addMessageTypeFilter()");
            ChatService.this.initMessageTypeFilter();
        }

        public void updatePresenceAvailable() {
            LogUtil.log("ChatBinder : updatePresenceAvailable()");
            ChatService.this.updatePresenceAvailable();
        }

        /**
         * 取消单个系统通知
         *
         * @param id
         */
        public void clearSingleNotification(int id) {
            LogUtil.log("ChatBinder : clearSingleNotification()");
            // Cancels one notification by id. A missing manager or any exception leaves it in
            // place.
            try {
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Resets only the private pending collections; privateChatMap and the group lists are left
         * alone.
         */
        public void clearReadMsg() {
            messageList.clear();
            userSet.clear();
            tmpMsgList.clear();
        }

        public void setOnNewFriendChangeListener(OnNewFriendChangeListener mOnNewFriendChangeListener) {
            ChatService.this.mOnNewFriendChangeListener = mOnNewFriendChangeListener;
        }

        /**
         * Replaces any earlier listener; addOnTimingBackListener sets the same field.
         */
        public void setOnTimeBackListener(OnTimingBackListener listener) {
            ChatService.this.backListener = listener;
        }

        public void removeOnTimeBackListener() {
            ChatService.this.backListener = null;
        }

        public void roster() {
            reloadRoster();
        }
    }

    /**
     * Consulted by parseDeviceMessage for each polled device message; null means every such
     * message is recorded.
     */
    private OnTimingBackListener backListener;

    public void addOnTimingBackListener(OnTimingBackListener listener) {
        this.backListener = listener;
    }

    /**
     * Vibrates only when vibration is enabled and more than 2000 ms have passed since lastTime.
     * lastTime is updated even when nothing vibrates, so alerts that each come under 2000 ms apart
     * keep suppressing it. Example: calls at t, t+1500 and t+3000 vibrate only at t, provided the
     * earlier alert was over 2000 ms before t.
     */
    public void makeVibrateAndSound() {
        boolean isVoiceReminder = SharedPrefHelper.getInstance().getVoiceReminder();
        boolean isVibrationReminder = SharedPrefHelper.getInstance().getVibrationReminder();
        if (isVoiceReminder) {
            System.currentTimeMillis();
        }
        if (isVibrationReminder) {
            if (System.currentTimeMillis() - lastTime > 2000) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
                vibrator.vibrate(pattern, -1); // -1为参数不重复，0为参数一直重复
            }
        }
        lastTime = System.currentTimeMillis();
    }

    /**
     * Same as sendChatMessageNotify except that a click broadcasts COM_BROADCAST_DEVICE_CHAT. The
     * message list goes to the application object, not the intent. type is both notification id
     * and request code, so a new call replaces the earlier notification and, through
     * FLAG_UPDATE_CURRENT, its extras.
     */
    private void sendDeviceChatMessageNotify(String title, String desc, int type,
                                             List<org.jivesoftware.smack.packet.Message> messageList, int msgCount, boolean isGroupChat) {
        Notification noti = new Notification(R.drawable.ic_launcher, Constants.APP_NAME,
                System.currentTimeMillis());
        boolean isVoiceReminder = SharedPrefHelper.getInstance().getVoiceReminder();
        boolean isVibrationReminder = SharedPrefHelper.getInstance().getVibrationReminder();
        // Sound and vibration share the 2000 ms window with makeVibrateAndSound through lastTime,
        // which is reset right after.
        if (isVoiceReminder && System.currentTimeMillis() - lastTime > 2000) {
            noti.defaults |= Notification.DEFAULT_SOUND;
        }
        if (isVibrationReminder && System.currentTimeMillis() - lastTime > 2000) {
            noti.defaults |= Notification.DEFAULT_VIBRATE;
        }
        lastTime = System.currentTimeMillis();
        // FLAG_ONLY_ALERT_ONCE表明通知更新时只提醒一次。
        noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        Intent intent = new Intent(COM_BROADCAST_DEVICE_CHAT);
        intent.putExtra("type", type);
        intent.putExtra("msgCount", msgCount);
        if (isGroupChat) {
            SoftApplication.softApplication.setGroupMessageList(messageList);
        } else {
            SoftApplication.softApplication.setMessageList(messageList);
        }
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, type,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        noti.setLatestEventInfo(this, title, desc, contentIntent);
        mNotificationManager.notify(type, noti);
    }

    /**
     * A click broadcasts com.broadcast.clickNotification with type and msgCount, and isGroupChat
     * decides which application list receives messageList. Reusing type as the id makes each call
     * replace the previous notice of that type.
     */
    @SuppressWarnings("deprecation")
    private void sendChatMessageNotify(String title, String desc, int type,
                                       List<org.jivesoftware.smack.packet.Message> messageList, int msgCount, boolean isGroupChat) {
        Notification noti = new Notification(R.drawable.ic_launcher, Constants.APP_NAME,
                System.currentTimeMillis());
        boolean isVoiceReminder = SharedPrefHelper.getInstance().getVoiceReminder();
        boolean isVibrationReminder = SharedPrefHelper.getInstance().getVibrationReminder();
        if (isVoiceReminder && System.currentTimeMillis() - lastTime > 2000) {
            noti.defaults |= Notification.DEFAULT_SOUND;
        }
        if (isVibrationReminder && System.currentTimeMillis() - lastTime > 2000) {
            noti.defaults |= Notification.DEFAULT_VIBRATE;
        }
        lastTime = System.currentTimeMillis();
        // FLAG_ONLY_ALERT_ONCE表明通知更新时只提醒一次。
        noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        Intent intent = new Intent("com.broadcast.clickNotification");
        intent.putExtra("type", type);
        intent.putExtra("msgCount", msgCount);
        if (isGroupChat) {
            SoftApplication.softApplication.setGroupMessageList(messageList);
        } else {
            SoftApplication.softApplication.setMessageList(messageList);
        }
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, type,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        noti.setLatestEventInfo(this, title, desc, contentIntent);
        mNotificationManager.notify(type, noti);
    }

    /**
     * 添加好友请求 通知
     *
     * @param fromId
     * @param desc
     */
    @SuppressWarnings("deprecation")
    private void sendVerificationMessageNotify(String fromId, String desc) {
        // In the foreground only makeVibrateAndSound runs. In the background, a notification with
        // the fixed id VERFICATION_MESSAGE and request code 0 replaces any earlier verification
        // notice, is removed on click, and applies the sound and vibration settings without the
        // 2000 ms window or any change to lastTime. Example: sender ckrhu_7 with the request text
        // is shown as 7请求添加我为好友.
        if (!CommonUtil.isBackground(getApplicationContext())) {
            makeVibrateAndSound();
        } else {
            String from = fromId.replace("ckrhu_", "");
            // 显示系统通知栏
            Notification noti = new Notification(R.drawable.ic_launcher,
                    getString(R.string.app_name), System.currentTimeMillis());
            boolean isVoiceReminder = SharedPrefHelper.getInstance().getVoiceReminder();
            boolean isVibrationReminder = SharedPrefHelper.getInstance()
                    .getVibrationReminder();
            if (isVoiceReminder) {
                noti.defaults |= Notification.DEFAULT_SOUND;
            }
            if (isVibrationReminder) {
                noti.defaults |= Notification.DEFAULT_VIBRATE;
            }
            // FLAG_AUTO_CANCEL表明当通知被用户点击时，通知将被清除。
            noti.flags |= Notification.FLAG_AUTO_CANCEL;

            Intent intent = new Intent("com.broadcast.VerificationMessageActivity");
            PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            noti.setLatestEventInfo(this, "验证消息", from + desc, contentIntent);
            mNotificationManager.notify(VERFICATION_MESSAGE, noti);
        }
    }

    /**
     * 刷新联系人列表
     */
    public void reloadRoster() {
        // On a worker thread, reloads the roster, loads the vCard for the connection, and saves
        // each unfiled entry whose type is both, from or to. The nickname from the roster name is
        // replaced by the vCard nickname when that is non-empty. Entries inside roster groups and
        // entries of other types are not saved, and exceptions are only logged.
        Executors.newCachedThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    XMPPConnection connection = XmppConnection.getConnection(false);
                    Roster roster = connection.getRoster();
                    roster.reload();
                    LogUtil.log("reload roster");
                    AppDataBaseHelper dataBaseHelper = appDataBaseHelper;

                    SoftApplication softApplication = (SoftApplication) getApplication();

                    roster = connection.getRoster();
                    VCard vCard = new VCard();
                    vCard.load(connection);

                    Collection<RosterEntry> rosterentry_all = roster.getUnfiledEntries();

                    for (RosterEntry entry : rosterentry_all) {
                        RosterPacket.ItemType user_type = entry.getType();

                        if (RosterPacket.ItemType.both.name().equals(user_type.name())
                                || RosterPacket.ItemType.from.name().equals(user_type.name())
                                || RosterPacket.ItemType.to.name().equals(user_type.name())) {
                            FriendInfo friendInfo = new FriendInfo();
                            friendInfo.setFriendId(Utils.getJidToUsername(entry.getUser()));
                            friendInfo.setNickname(DoOpenfireUtil.getNickname(entry.getName()));
                            friendInfo.setGroup_name("");
                            if (StringUtil.isNotNull(vCard.getUserNickName(friendInfo.getFriendId()))) {
                                friendInfo.setNickname(vCard.getUserNickName(friendInfo.getFriendId()));
                            }

                            dataBaseHelper.saveFriendInfo(db, friendInfo, softApplication.getOpenFireUid());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 清空所有（虚拟）系统通知栏
     */
    public void clearAllNotification() {
        // Cancels the three ids this service posts under; before onCreate there is no manager and
        // nothing is cancelled.
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFY_TYPE_NEW_MSG);
            mNotificationManager.cancel(NOTIFY_TYPE_NEW_MSG_GROUP);
            mNotificationManager.cancel(VERFICATION_MESSAGE);
        }

    }

    @Override
    public synchronized IBinder onBind(Intent intent) {

        if (binder == null) {
            binder = new ChatBinder();
            isLogining = false;
        }
        return binder;
    }

    /**
     * Called from the thread that delivers Smack packets, not the main thread.
     */
    public interface OnNewFriendChangeListener {
        public void OnNewFriendChanged();
    }

}
