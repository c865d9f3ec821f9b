/*
 * Runs the app's background messaging as a bound Android service. It keeps an XMPP (Smack) session
 * logged in and turns incoming chat, group and presence packets into database rows, unread
 * counters, broadcasts and notifications. It also polls an HTTP backend for system, device and
 * health messages. Clients bind and drive it through ChatBinder: initWork attaches the packet,
 * subscription and connection listeners plus the connectivity receiver, and initBackGetThread
 * starts the polling loop. Network changes and connection errors go to the main-thread handler,
 * which logs in again, reports reconnection, or forces a logout when the account is used
 * elsewhere.
 */
package com.brameria.smartaircondition.service;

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
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.mime.VolleyHelper;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.GroupChatActivity;
import com.brameria.smartaircondition.chat.activity.GroupChatActivity.OnGroupReadNewMsgListener;
import com.brameria.smartaircondition.chat.uploadvoice.AmrLoader;
import com.brameria.smartaircondition.chat.uploadvoice.AmrLoader.AmrLoaderListener;
import com.brameria.smartaircondition.chat.uploadvoice.ImageLoader;
import com.brameria.smartaircondition.chat.uploadvoice.ImageLoader.ImageLoaderListener;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.contant.Constants;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.login.activity.UHomeLogin;
import com.brameria.smartaircondition.network.ExecutorHelper;
import com.brameria.smartaircondition.network.JsonObjectRequest;
import com.brameria.smartaircondition.newhome.database.SystemMsgBean;
import com.brameria.smartaircondition.newhome.database.SystemMsgDao;
import com.brameria.smartaircondition.newhome.parser.GetSystemMsgParser;
import com.brameria.smartaircondition.newhome.response.GetSystemMsgResponse;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.service.util.CoreServiceHanlder;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.DoOpenfireUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.ParseUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.util.Utils;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.XmppService;
import com.brameria.smartaircondition.xmppmanager.mpacket.PacketProperty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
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
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.VCard;

@SuppressLint("HandlerLeak")
public class ChatService extends Service {

	/**
	 * Used both as the notification id for private chats and as the handler code sent after a
	 * successful relogin, which handler case 3 reports as a reconnection.
	 */
	public static final int NOTIFY_TYPE_NEW_MSG = 3;
	/**
	 * Notification id for group chat alerts; also passed as the PendingIntent request code, so its
	 * click extras stay apart from the private-chat ones.
	 */
	public static final int NOTIFY_TYPE_NEW_MSG_GROUP = 4;
	/**
	 * Notification id for friend-request notices, and also the handler code for a login conflict,
	 * which handler case 5 turns into a forced logout.
	 */
	public static final int VERFICATION_MESSAGE = 5;
	public static final String COM_BROADCAST_DEVICE_CHAT = "com.broadcast.device.chat";
	public static final String COM_BROADCAST_WX_CHAT = "com.broadcast.wx.chat";
	/**
	 * Private action broadcast after incoming messages are stored, so listening screens can
	 * refresh.
	 */
	private static final String COM_BROADCAST_BOXIN = "com.broadcast.boxin";
	public static final String COM_BROADCAST_ADD_NEW_FRIEND = "com.broadcast.addNewFriend";
	public static final String TAG = "notification";
	private PacketListener subscribeListener;
	/**
	 * Connection the subscription listener replies on; replaced on every initSubscribeListener
	 * call so replies go out on the latest session, and volatile because packets arrive on Smack's
	 * threads.
	 */
	private volatile XMPPConnection subscribeConnection;
	private PacketListener packetListener;
	private ConnectionListener connectionListener;
	private NetworkListener networkListener;
	/**
	 * True while a relogin is in flight; doRelogin sets it and its worker clears it in finally,
	 * and callers check it so a second login is not started.
	 */
	private boolean isLogining = false;
	private PacketFilter packetFilter;
	private PacketFilter filter;
	private NotificationManager mNotificationManager;
	private ChatBinder binder;
	/**
	 * Time of the last alert; sound and vibration are held back when less than 2000 ms have passed
	 * since it, and every alert path refreshes it.
	 */
	private long lastTime;

	/**
	 * Private messages waiting in the current pass; cleared at the end of each pass, so it
	 * normally holds only the message being handled.
	 */
	private List<Message> messageList = new ArrayList<Message>();// 需要发送的消息集合
	/**
	 * Private messages received since the user last read them; it feeds the notification's message
	 * count and is cleared only by clearReadMsg or when a message comes from the open
	 * conversation.
	 */
	private List<Message> tmpMsgList = new ArrayList<Message>();
	/**
	 * Sender ids behind tmpMsgList; its size becomes the contact count in the notification text.
	 */
	private Set<String> userSet = new HashSet<String>(); // 联系人集合
	private AppDataBaseHelper appDataBaseHelper;
	private SQLiteDatabase db;
	/**
	 * Unread count per sender id; it is replaced by the database copy before each update and then
	 * written back entry by entry.
	 */
	private Map<String, Integer> privateChatMap = new HashMap<String, Integer>();
	/**
	 * Unread count per group name, kept the same way as privateChatMap but for group messages.
	 */
	private Map<String, Integer> groupChatMap = new HashMap<String, Integer>();

	/**
	 * Group counterpart of messageList; tmpMsgList2 and userSet2 mirror tmpMsgList and userSet,
	 * with userSet2 keyed by message subject.
	 */
	private List<Message> messageList2 = new ArrayList<Message>();// 需要发送的消息集合
	private List<Message> tmpMsgList2 = new ArrayList<Message>();
	private Set<String> userSet2 = new HashSet<String>(); // 联系人集合
	private ExecutorService mFixedThreadPool;
	/**
	 * Static, so one polling loop is shared across service instances; initBackGetThread reuses it,
	 * replaces it when the account changes, or restarts it when it stalls.
	 */
	private static BackGetThread backRunable = null;// 后台线程
	// 处理断线重连的网络状态
	private int currentNetState;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.log("-----------------  ChatService  onCreate --------------");
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		appDataBaseHelper = AppDataBaseHelper.getInstance(this);
		// One writable handle is kept for the service's life and shared by every listener and
		// download callback below.
		db = appDataBaseHelper.getWritableDatabase();
		// Single-thread executor for the polling loop; initBackGetThread may shut it down and
		// replace it.
		mFixedThreadPool = Executors.newFixedThreadPool(1);
	}

	/**
	 * 给xmpp注册一个消息类型监听器。
	 */
	private void initMessageTypeFilter() {
		// Runs off the caller's thread because fetching the connection and reading offline
		// messages block on network I/O; any failure is printed and dropped.
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					XMPPConnection connection = XmppConnection
							.getConnection(false);
					if (connection != null) {
						// Listeners are attached and offline messages handled before presence is
						// announced as available, so packets sent after the announcement find the
						// listeners already in place.
						addLocalConnectionListener(connection);
						initPacketListener(connection);
						initSubscribeListener(connection);
						initOfflineManager(connection);// 离线消息拦截并解析
						updatePresenceAvailable();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/*
	 * 注册网络广播接收器
	 */
	public void initNetworkChangeReceiver() {
		// 网络连接状态变化广播接收器
		if (networkListener == null) {
			// Created only once; a second call while registered does nothing, which keeps the
			// receiver from being registered twice.
			networkListener = new NetworkListener();
			IntentFilter filter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			// Highest priority so this receiver is among the first to see connectivity changes.
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(networkListener, filter);
		}
	}

	// 注销网络广播
	public void unRegistNetworkChangeReceiver() {
		// Safe to call repeatedly: the null check and reset stop unregisterReceiver from throwing
		// on a second call.
		if (networkListener != null) {
			unregisterReceiver(networkListener);
			networkListener = null;
		}
	}

	protected class NetworkListener extends BroadcastReceiver {

		public NetworkListener() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the stored state before overwriting it, so the field keeps the previous state
			// for the handler to compare against the new one.
			currentNetState = SharedPrefHelper.getInstance()
					.getCurrentNetState();
			boolean isNetDeviceAviable = NetUtil
					.isNetDeviceAvailable(SoftApplication.softApplication);
			if (isNetDeviceAviable) {
				// The stored value becomes the new state and the handler is told which way it
				// went; the handler runs later on the main thread.
				SharedPrefHelper.getInstance().setCurrentNetState(1);
				// 存储为网络连接状态
				handler.sendEmptyMessage(1);
			} else {
				SharedPrefHelper.getInstance().setCurrentNetState(2);
				handler.sendEmptyMessage(2);
			}
		}
	}

	/*
	 * 处理当前用户在openfire服务器上的在线状态
	 */
	Handler handler2 = new Handler() {
		// Message codes come straight from XmppService.IsUserOnLine in the timer task; each is
		// stored as the user's server state.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 用户已经下线
				SharedPrefHelper.getInstance().setOpenFireUserState(0);
				break;
			case 1:// 用户在线
				SharedPrefHelper.getInstance().setOpenFireUserState(1);
				break;
			case 2:// 用户请先登陆
				SharedPrefHelper.getInstance().setOpenFireUserState(2);
				// Code 2 means the session must log in again; the flag stops a second login from
				// starting while one is running.
				if (!isLogining) {
					doRelogin();
				}
				break;
			}
		};
	};
	/*
	 * 处理网络状态变化和服务器连接结果
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reconnects only on a real down-to-up transition; for example, a previous state of 2
			// and a stored state of 1 calls doRelogin, while 1 to 1 (a repeat broadcast) does
			// nothing.
			case 1:
				/**
				 * 网络断开后重新连接
				 */
				if (currentNetState == 2
						&& SharedPrefHelper.getInstance().getCurrentNetState() == 1) {
					if (!isLogining) {
						doRelogin();
					}
				}
				break;
			case 2:
				// Warns only when going from connected to disconnected, and clears the login flag
				// so the next reconnect can start a login.
				if (currentNetState == 1
						&& SharedPrefHelper.getInstance().getCurrentNetState() == 2) {
					ToastUtil.showToast(ChatService.this, "您已断开网络连接，请开启网络连接");
					isLogining = false;
				}
				break;
			// Sent by doRelogin after a successful login; listeners of the local broadcast take it
			// as success because isSucced is absent.
			case 3:
				// 重新连接服务器成功
				LocalBroadcastManager broadcastManager = LocalBroadcastManager
						.getInstance(ChatService.this);
				Intent intent = new Intent("com.action.xmpp.reconnected");
				broadcastManager.sendBroadcast(intent);
				// 发送一个重新连接广播，主要用于首页的服务器连接成功提示
				ToastUtil.showToast(ChatService.this, "您已成功连接服务器");
				break;
			// Sent when relogin throws; the same local action carries isSucced false so listeners
			// can show failure.
			case 4:
				broadcastManager = LocalBroadcastManager
						.getInstance(ChatService.this);
				intent = new Intent("com.action.xmpp.reconnected");
				intent.putExtra("isSucced", false);
				broadcastManager.sendBroadcast(intent);
				// 发送一个重新连接广播，主要用于首页的服务器连接失败提示
				LogUtil.log("连接通讯服务器失败");
				isLogining = false;
				break;

			// Reached when the connection closes with a conflict, meaning the account logged in
			// elsewhere; it tears the session down and opens the login screen.
			case 5:// 帐号在其他地方登录
				SharedPrefHelper.getInstance().setLogin(false);
				ToastUtil.showToast(ChatService.this,
						"您的帐号在其他地方登录，请重新登录或修改密码");
				// Finishes every tracked activity and empties the list so nothing is left behind
				// the login screen.
				List<Activity> activityList = SoftApplication.unDestroyActivityList;
				if (activityList != null) {
					for (Activity activity : activityList) {
						if (activity != null) {
							activity.finish();
						}
					}
					activityList.clear();
				}
				Intent intentUnbindService = new Intent();
				// 退出到登陆的界面
				intentUnbindService.setAction("unbind_chat_service");
				sendBroadcast(intentUnbindService);
				// Notifications are cleared through the bound binder before both service handlers
				// drop their bindings.
				ChatBinder binder = ChatServiceHandler.getInstance().getBinder();
				if (binder != null) {
					binder.clearNotification();
				}
				SoftApplication.softApplication.logout();
				ChatServiceHandler.getInstance().removeBind();
				CoreServiceHanlder.getInstance().removeBind();

				SharedPrefHelper.getInstance().setLogin(false);
				/** 当前版本为 大家电 */
				Intent intent3 = null;
				// Each platform clears its own saved password and remember flag; both branches
				// then open the same login activity.
				if (CommonUtil
						.isPlatformHaier((SoftApplication) getApplication())) {
					SharedPrefHelper.getInstance().setUHomePsw("");
					SharedPrefHelper.getInstance().setUhomeChecked(false);
					intent3 = new Intent(ChatService.this, UHomeLogin.class);
				} else {
					SharedPrefHelper.getInstance().setPassword("");
					SharedPrefHelper.getInstance().setIschecked(false);
					intent3 = new Intent(ChatService.this, UHomeLogin.class);
				}
				// NEW_TASK is required when starting an activity from a Service context; CLEAR_TOP
				// removes any copy already on the stack.
				intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent3);
				break;
			case 6:
				ToastUtil.showToast(ChatService.this, "连接超时，与服务器断开连接");
				break;
			default:
				break;
			}
		};
	};

	private RosterListener rosterListener = new RosterListener() {
		@Override
		public void presenceChanged(Presence presence) {
		}

		@Override
		public void entriesUpdated(Collection<String> addresses) {
			XMPPConnection connection = XmppConnection.getConnection(false);
			connection.getRoster();
			for (String address : addresses) {
			}
		}

		@Override
		public void entriesDeleted(Collection<String> addresses) {
			for (String address : addresses) {
			}
		}

		@Override
		public void entriesAdded(Collection<String> addresses) {
		}
	};

	/**
	 * 去openfire服务器查看当前账户是否在线
	 */
	class GetOpenFireUserStatusTimerTask extends TimerTask {
		@Override
		public void run() {
			// Skips the check when there is no network; otherwise the returned state is used
			// directly as the handler2 message code.
			boolean isNetDeviceAviable = NetUtil
					.isNetDeviceAvailable(ChatService.this);
			if (isNetDeviceAviable) {
				String account = SharedPrefHelper.getInstance()
						.getCurrentAccount();
				int userState = XmppService.IsUserOnLine(account);
				handler2.sendEmptyMessage(userState);
			}
		}
	}

	/**
	 * Relogs in without checking isLogining itself; the handler and binder check the flag before
	 * calling.
	 */
	public void doRelogin() {
		doRelogin(true);
	}

	/**
	 * Starts a login only when the network is up, the friend list is not being fetched and the app
	 * considers the user logged in; in any other case nothing happens and isLogining stays
	 * unchanged.
	 */
	private void doRelogin(boolean isOnLogin) {
		boolean availableNet = NetUtil.isNetDeviceAvailable(this);
		if (availableNet) {
			final boolean gettingFriendList = SharedPrefHelper.getInstance()
					.isGettingFriendList();

			if (!gettingFriendList) {
				if (SoftApplication.softApplication.isLogin()) {
					// Set before the worker starts so callers checking the flag see the login as
					// running at once.
					isLogining = true;

					final String account = SharedPrefHelper.getInstance()
							.getCurrentAccount();
					final String password = SharedPrefHelper.getInstance()
							.getCurrentPassword();
					// A new cached pool is created on every call, and the login runs on it because
					// Smack login blocks.
					Executors.newCachedThreadPool().execute(new Runnable() {
						@Override
						public void run() {
							XMPPConnection connection;
							try {
								// If the session is already live, only the listeners are attached
								// again and no new login is made; finally still clears the flag.
								if (XmppConnection.isConnected()
										&& XmppConnection.isAuthenticated()) {
									connection = XmppConnection
											.getConnection(false);
									addLocalConnectionListener(connection);
									initPacketListener(connection);
									initSubscribeListener(connection);
									return;
								}
								LogUtil.log("重新登录");
								// Drops any half-open connection first so getConnection builds a
								// new one to log in on.
								XmppConnection.closeConnection();
								connection = XmppConnection
										.getConnection(false);
								String address = SharedPrefHelper
										.getInstance().getIMAddress();
								// Logs in with the full JID form account@IMAddress using the
								// stored password.
								connection.login(account + "@" + address,
										password);
								Roster roster = connection.getRoster();
								// Manual mode leaves subscription requests to the subscribe
								// listener instead of having Smack answer them.
								roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
								// Attaches listeners, reads offline messages and announces
								// presence on the new connection, asynchronously.
								initMessageTypeFilter();
								SoftApplication.softApplication
										.setOpenFireUid(account);
								// Code 3 makes the handler broadcast reconnection and show the
								// success toast.
								handler.sendEmptyMessage(NOTIFY_TYPE_NEW_MSG);
							} catch (Exception e) {
								// On any failure the connection is closed so the next attempt
								// starts clean, and code 4 reports the failure.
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
	 */
	protected void addLocalConnectionListener(XMPPConnection connection) {
		// One listener object is created lazily and shared across connections; it only logs,
		// except in connectionClosedOnError.
		if (connection != null) {
			if (connectionListener == null) {
				connectionListener = new ConnectionListener() {
					@Override
					public void reconnectionSuccessful() {
						Log.e("connection", "来自连接监听,conn重连成功");
					}

					@Override
					public void reconnectionFailed(Exception exception) {
						Log.e("connection", "来自连接监听,conn重连失败");
					}

					@Override
					public void reconnectingIn(int seconds) {
						Log.e("connection", "来自连接监听,conn重连中..." + seconds);
					}

					@Override
					public void connectionClosedOnError(Exception exception) {
						Log.e("connection", "来自连接监听,conn关闭出现错误");
						String errorMsg = String.valueOf(exception.getMessage());
						Log.e("connection", errorMsg);
						// The error text picks the reaction: a conflict closes the connection and
						// forces logout via code 5; a timeout shows a toast via code 6; anything
						// else is only logged.
						if (errorMsg.contains("conflict")) {
							XmppConnection.closeConnection();
							handler.sendEmptyMessage(VERFICATION_MESSAGE);
						} else if (errorMsg.contains(
								"Connection timed out")) {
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
			// Removing before adding keeps exactly one copy registered when this runs again on the
			// same connection.
			connection.removeConnectionListener(connectionListener);
			connection.addConnectionListener(connectionListener);
		}
	}

	/**
	 * 监听申请加好友、拒绝添加等操作
	 */
	private void initSubscribeListener(final XMPPConnection connection) {
		subscribeConnection = connection;
		if (subscribeListener == null) {
			// The filter passes every Presence packet; the listener acts only on the four
			// subscription types below.
			packetFilter = new PacketTypeFilter(Presence.class);
			subscribeListener = new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					Presence presence = (Presence) packet;
					String fromUserJids = presence.getFrom();
					final String friend_id = DoOpenfireUtil
							.getAccountId(fromUserJids);
					// Stored request status for this pair: "0" is written for a received request
					// and "2" for an accepted one; "2" or "3" also stops a repeated accept below.
					String verificationIsAgreeStatus = appDataBaseHelper
							.getVerificationIsAgreeStatus(db, friend_id,
									SoftApplication.softApplication
											.getOpenFireUid());
					if (presence.getType().equals(Presence.Type.subscribe)) {
						String pubTime = PacketProperty.getTimestamp(presence);
						String lastRequestTime = SharedPrefHelper
								.getInstance().getLastRequestTime();
						// Requests are deduplicated by their timestamp property; a missing stamp,
						// "-1", or the same stamp as the last handled request is ignored. For
						// example, a second packet stamped like the first is dropped.
						if (StringUtil.isNotNull(pubTime)
								&& !"-1".equals(pubTime)
								&& !lastRequestTime.equals(pubTime)) {
							// 存储最后一次的流水号，避免重复发添加请求
							SharedPrefHelper.getInstance().setLastRequestTime(
									pubTime);
							// A request from someone whose status is already "0" only updates the
							// stored timestamp, so the pending request is not saved or announced
							// twice.
							if (!"0".equals(verificationIsAgreeStatus)) {
								appDataBaseHelper.saveVerificationMessage(db,
										friend_id, fromUserJids, System
												.currentTimeMillis() + "", "0",
										SoftApplication.softApplication
												.getOpenFireUid());
								sendVerificationMessageNotify(friend_id,
										"请求添加我为好友");
								Intent intent = new Intent(
										COM_BROADCAST_ADD_NEW_FRIEND);
								sendBroadcast(intent);
								if (mOnNewFriendChangeListener != null) {
									mOnNewFriendChangeListener
											.OnNewFriendChanged();
								}
							}
						}
					} else if (presence.getType()
							.equals(Presence.Type.subscribed)) {
						// An accept from a friend already recorded as "2" or "3" is ignored, which
						// stops the reply below from echoing back and forth.
						if ("2".equals(verificationIsAgreeStatus)
								|| "3".equals(verificationIsAgreeStatus)) {
							return;
						}
						try {
							// Replies with subscribed so the subscription becomes mutual; a send
							// failure is printed, and the record and notices below still go ahead.
							Presence presence2 = new Presence(
									Presence.Type.subscribed);
							presence2.setTo(fromUserJids);
							subscribeConnection.sendPacket(presence2);
						} catch (Exception e) {
							e.printStackTrace();
						}
						appDataBaseHelper.saveVerificationMessage(db,
								friend_id, fromUserJids, System
										.currentTimeMillis() + "", "2",
								SoftApplication.softApplication
										.getOpenFireUid());
						sendVerificationMessageNotify(friend_id, "已通过了您的好友请求");
						Intent intent = new Intent(COM_BROADCAST_ADD_NEW_FRIEND);
						sendBroadcast(intent);
						// Tells this app's friend list to refresh, naming the new friend.
						Intent intent2 = new Intent(
								"com.action.needFlushFriendList");
						intent2.setPackage(getPackageName());
						intent2.putExtra("friendId", friend_id);
						sendBroadcast(intent2);
						if (mOnNewFriendChangeListener != null) {
							mOnNewFriendChangeListener.OnNewFriendChanged();
						}
					} else if (presence.getType().equals(
							Presence.Type.unsubscribe)
							|| presence.getType().equals(
									Presence.Type.unsubscribed)) {
						// Removal or refusal is passed on as a FriendInfo whose name is just the
						// id; nothing is written to the database here.
						FriendInfo friendInfo = new FriendInfo();
						friendInfo.friendId = friend_id;
						friendInfo.name = friend_id;
						Intent intent6 = new Intent(
								"com.action.deleteFriendSucc");
						intent6.setPackage(getPackageName());
						intent6.putExtra("FriendInfo",
								friendInfo);
						sendBroadcast(intent6);
					}
				}
			};
		}
		connection.addPacketListener(subscribeListener, packetFilter);
	}

	/**
	 * 解析设备消息
	 */
	private void parseDeviceMessage(String uid, SystemMsgBean systemMsgBean) {
		final Message message = new Message();
		message.setBody(systemMsgBean.getContent());
		// The prefix is stripped so the sender becomes the bare device id, which later becomes the
		// conversation key.
		message.setFrom(systemMsgBean.getDevId().replace("ckrlvau_", "")); // 设备消息的from字段是纯纯的设备唯一id号
		message.setTo(SharedPrefHelper.getInstance().getCurrentAccount());
		message.setType(Message.Type.chat);
		PacketProperty.setMsgType(message, "0"); // 设备消息类型全部为文本消息
		// Stamps the local receive time, since the polled bean carries no message time here.
		PacketProperty.setMsgTime(message, DateUtil.yyyy_MM_dd_HHmmss.format(new Date(System
				.currentTimeMillis())));
		message.setBody(systemMsgBean.getContent());
		PacketProperty.setMsgUrl(message, systemMsgBean.getUrl());

		// A registered listener that accepts the device id (with its prefix) takes the message
		// instead of it being stored and counted.
		if (backListener != null && backListener.accept(systemMsgBean.getDevId())) {
			backListener.onTimingBacked(message);
		} else {
			deviceChatRecoder(uid, message);
		}
	}

	/**
	 * 解析设备消息
	 */
	private void parseDeviceMessage(String uid, List<SystemMsgBean> systemMsgs) {
		// Handles each bean in list order through the single-bean overload.
		for (int i = 0; i < systemMsgs.size(); i++) {
			parseDeviceMessage(uid, systemMsgs.get(i));
		}
	}

	/**
	 * 保存图片消息
	 *
	 * @param uid
	 * @param message
	 */
	private void savePictureMessage(final String uid, final Message message) {

		// The body is the image URL; the row is written only after the download succeeds, so a
		// failed download leaves no record even though the unread count has already grown.
		String picUrl = message.getBody();
		ImageLoader.download(picUrl, new ImageLoaderListener() {

			@Override
			public void onImageLoadSuccess(File file) {
				if (file != null) {
					appDataBaseHelper.saveChatRecordInfo(db, uid,
							DoOpenfireUtil.getAccountId(message.getFrom()),
							PacketProperty.getMsgType(message), PacketProperty.getMsgTime(message), "",
							message.getBody(), "1", file.getAbsolutePath(),
							System.currentTimeMillis() + "", "");// 图片
					// Updates the friend row's send state, as the text-message path does.
					appDataBaseHelper.updateFriendInfoSendState(db, uid,
							DoOpenfireUtil.getAccountId(message.getFrom()));
				}
			}

			@Override
			public void onImageLoadFailed() {
			}
		});
	}

	/**
	 * 保存语音消息
	 *
	 * @param uid
	 * @param message
	 */
	private void saveVoiceMessage(final String uid, final Message message) {
		String body = message.getBody();
		String amrUrl = body;
		String duration = "";
		// Voice bodies may carry the length before the URL; for example "12_and_x.amr" gives URL
		// "x.amr" and duration "12", while a body without the separator is used whole as the URL
		// with an empty duration.
		if (body.contains("_and_")) {
			String[] split = body.split("_and_");
			amrUrl = split[1];
			duration = split[0];
		}
		final String msgVoiceTime = duration;

		AmrLoader.download(amrUrl, new AmrLoaderListener() {

			@Override
			public void onAmrLoadSuccess(File file) {
				if (file != null) {
					appDataBaseHelper.saveChatRecordInfo(db, uid,
							DoOpenfireUtil.getAccountId(message.getFrom()),
							PacketProperty.getMsgType(message), PacketProperty.getMsgTime(message), "",
							message.getBody(), "1", file.getAbsolutePath(),
							System.currentTimeMillis() + "", msgVoiceTime);// 语音
					appDataBaseHelper.updateFriendInfoSendState(db, uid,
							DoOpenfireUtil.getAccountId(message.getFrom()));
				}
			}

			@Override
			public void onAmrLoadFailed() {
			}
		});
	}

	/**
	 * 设备消息
	 *
	 * @param uid
	 * @param message
	 */
	private synchronized void deviceChatRecoder(final String uid,
			final Message message) {
		// Messages without a type are treated as text ("0") so they reach the text branch below.
		if (StringUtil.isNullOrEmpty(PacketProperty.getMsgType(message))) {
			PacketProperty.setMsgType(message, "0");
		}
		String from = DoOpenfireUtil.getAccountId(message.getFrom());
		messageList.add(message);
		tmpMsgList.add(message);
		// A message from the currently open conversation skips storage and counting and resets all
		// private pending state instead.
		if (!from.equals(SoftApplication.softApplication
				.getCurrrentChatFriendId()) && !messageList.isEmpty()) {
			Iterator<Message> iterator2 = messageList.iterator();
			while (iterator2.hasNext()) {
				Message next = iterator2.next();
				if (next != null) {
					String accountID = DoOpenfireUtil.getAccountId(next
							.getFrom());
					if (StringUtil.isNotNull(accountID)) {
						userSet.add(accountID);
					}
				}
			}
			// Counts are reloaded from the database before incrementing, so changes made elsewhere
			// (such as a chat being read) are not overwritten by stale memory.
			Map<String, Integer> tmpMap = appDataBaseHelper
					.getFriendInfoUnReadMsgMap(db, uid);
			if (tmpMap != null) {
				privateChatMap = tmpMap;
			}
			if (userSet.size() > 0) {
				Iterator<Message> iterator3 = messageList.iterator();
				while (iterator3.hasNext()) {
					Message next = iterator3.next();
					// Adds one per pending message; for example, a stored count of 2 for a device
					// and one new message gives 3, which is written back below.
					privateChatMap.put(DoOpenfireUtil.getAccountId(next
							.getFrom()),
							(privateChatMap.get(DoOpenfireUtil
									.getAccountId(next.getFrom())) == null ? 0
									: privateChatMap.get(DoOpenfireUtil
											.getAccountId(next.getFrom()))) + 1);

					// Voice and image rows are saved asynchronously after download; text rows are
					// saved at once; any other type is counted but not stored.
					if ("1".equals(PacketProperty.getMsgType(next))) {// 未读的语音消息
						saveVoiceMessage(uid, next);
					} else if ("2".equals(PacketProperty.getMsgType(next))) {// 未读的图片消息
						savePictureMessage(uid, next);
					} else if ("0".equals(PacketProperty.getMsgType(next))) {
						appDataBaseHelper.saveChatRecordInfo(db, uid,
								DoOpenfireUtil.getAccountId(next.getFrom()),
								PacketProperty.getMsgType(next), PacketProperty.getMsgTime(next), "", next
										.getBody(), "1", "",
								System.currentTimeMillis() + "", "");// 文本消息

						appDataBaseHelper.updateFriendInfoSendState(db, uid,
								DoOpenfireUtil.getAccountId(next.getFrom()));
					}
				}

				// Writes every entry back, including senders untouched in this pass, with the
				// current time.
				Iterator<Entry<String, Integer>> iterator = privateChatMap
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<String, Integer> next = iterator.next();
					String key = next.getKey();
					Integer value = next.getValue();
					appDataBaseHelper.updateFriendInfounReadMsgCount(db, uid,
							key, value, System.currentTimeMillis() + "");
				}
				// In the background the user gets a notification with running totals; in the
				// foreground only a throttled vibration.
				if (CommonUtil.isBackground(getApplicationContext())) {
					sendDeviceChatMessageNotify(
							"消息通知",
							userSet.size() + "个联系人发来" + tmpMsgList.size()
									+ "条消息", NOTIFY_TYPE_NEW_MSG, tmpMsgList,
							userSet.size(), false);
				} else {
					makeVibrateAndSound();
				}

				Intent intent = new Intent(COM_BROADCAST_BOXIN);// 启动页面刷新接收消息
				sendBroadcast(intent);

				// Only the per-pass list is cleared; tmpMsgList and userSet keep growing so the
				// next notification shows totals since the last read.
				messageList.clear();
			}
		} else {
			// Clears all private pending state, including counts gathered for other senders since
			// the last read.
			privateChatMap.clear();
			messageList.clear();
			userSet.clear();
			tmpMsgList.clear();
		}

	}

	/**
	 * 聊天信息监听
	 */
	private void initPacketListener(XMPPConnection connection) {
		if (connection != null) {
			try {
				if (packetListener == null) {
					// Only chat-type messages reach this listener; group traffic is told apart by
					// its sender address instead.
					filter = new MessageTypeFilter(Message.Type.chat);
					packetListener = new PacketListener() {
						@Override
						public void processPacket(Packet packet) {
							final String uid = SoftApplication.softApplication
									.getOpenFireUid();
							// Messages that arrive before an account id is known, and messages
							// without a body, are dropped.
							if (!StringUtil.isNullOrEmpty(uid)) {
								Message message = (Message) packet;
								if (message != null) {
									if (message.getBody() != null) {
										String from = message.getFrom();
										 // Order matters: the group host tag is tested first, then
										 // the two system prefixes (handled by polling, not here),
										 // then the WeChat-style prefix, and anything else is a
										 // private chat.
										 if (from.contains(XmppConnection.SERVER_HOST_TAG)) { // 查看是否来自群聊
											 groupchat_toonemore(uid, message);
										}else if (from.contains("ckrlvsys") || from.contains("ckrlvau_")) { // 是否为系统消息
											// 系统消息不在此处理
										}else if (from.contains("ckrlvwx_")) {
											  Intent weChatIntent = new Intent(
											  COM_BROADCAST_WX_CHAT);
											  weChatIntent.setPackage(getPackageName());
											  weChatIntent.putExtra("from",
											  message.getFrom());
											  weChatIntent.putExtra("body",
											  message.getBody()); weChatIntent.putExtra("msgType",
											  PacketProperty.getMsgType(message));
											  sendBroadcast(weChatIntent);
										} else {
											chattoone(uid, message);
										}
									}
								}
							}
						}
					};
				}
				// Remove-then-add keeps a single registration when listeners are attached again
				// after a relogin.
				connection.removePacketListener(packetListener);
				connection.addPacketListener(packetListener, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 加入属性之后接收到的多方聊天
	private void groupchat_toonemore(final String uid, Message message) {
		try {
			// The group name is the local part of the sender address, before the "@".
			String groupname = message.getFrom().split("@")[0];
			Boolean isAuxiliaryview = false;
			// Command bodies containing "CMD" but neither of the two listed markers are neither
			// stored nor counted.
			if(message.getBody().contains("CMD")
		    && !message.getBody().contains("A0B0")
		    && !message.getBody().contains("A0B2")) {
			isAuxiliaryview = true;
			}

			// The resource after "/" is the member who sent it; a sender without one throws here,
			// and the outer catch drops the message.
			String[] split = message.getFrom().split("/");
			Boolean isself = false;
			if (split[1].equals(SoftApplication.softApplication.getOpenFireUid())) {
				isself = true;
			}
			if (!groupname.equals(SoftApplication.softApplication
					.getCurrentGroupName()) && !isself && !isAuxiliaryview) {
				// 不是当前打开的群组、不是本人发送且不是指令消息，才进行持久化到数据库以及之后的逻辑处理
				// the group's name as its members send it, for the conversation list
				appDataBaseHelper.saveGroupInfo2(db, StringUtils.parseBareAddress(message.getFrom()), groupname, uid,
						PacketProperty.getNaturalname(message), null);
				// Group messages follow the same pending, counting and notification flow as
				// private ones, but are counted per group name.
				messageList2.add(message);
				tmpMsgList2.add(message);
				if (!messageList2.isEmpty()) {
					Iterator<Message> iterator2 = messageList2.iterator();
					while (iterator2.hasNext()) {
						Message next = iterator2.next();
						if (next != null) {
							// The subject is used as the group key for the notification's group
							// count.
							String accountID = next.getSubject();
							if (StringUtil.isNotNull(accountID)) {
								userSet2.add(accountID);
							}
						}
					}
					Map<String, Integer> tmpMap = appDataBaseHelper
							.getGroupInfoUnReadMsgMap(db, uid);
					if (tmpMap != null) {
						groupChatMap = tmpMap;
					}

					if (userSet2.size() > 0) {
						Iterator<Message> iterator3 = messageList2.iterator();
						while (iterator3.hasNext()) {
							Message next = iterator3.next();
							// Adds one to the group's unread count per pending message, starting
							// from the reloaded database value.
							groupChatMap
									.put(groupname,
											(groupChatMap
													.get(groupname) == null ? 0
													: groupChatMap
															.get(groupname))
													+ 1);

							if ("1".equals(PacketProperty.getMsgType(next))) {// 未读的语音消息
								saveGroupVoiceMessage(uid, next);
							} else if ("2".equals(PacketProperty.getMsgType(next))) {// 未读的图片消息
								saveGroupPictureMessage(uid, next);
							} else if ("0".equals(PacketProperty.getMsgType(next))) {
								// Text rows use the subject as the group id and the sender's
								// account id from the full address.
								appDataBaseHelper.saveGroupChatRecordInfo(db,
										next.getSubject(), uid, CommonUtil
												.getAccountId(next.getFrom()),
										PacketProperty.getMsgType(next), PacketProperty.getMsgTime(next),
										"", next.getBody(), "1", "",
										System.currentTimeMillis() + "", "" ,"","");// 文本消息
							} else {
								// 解析指令数据
								String body = message.getBody();
								// Any other type is parsed as a command; its text, status and
								// device type are stored as a text-type row.
								Map<String, String> params = ParseUtil.getContent(body);
								String msg = params.get("body");
								String command = params.get("DevStatus");
								String cmd = params.get("devType");
								appDataBaseHelper.saveGroupChatRecordInfo(
										db, DoOpenfireUtil.getAccountId(next.getFrom()),
										uid, CommonUtil.getAccountId(next
												.getFrom()),
										"0", PacketProperty.getMsgTime(next),
										"", msg, "1", "",
										System.currentTimeMillis() + "", "" ,cmd,command);// 其余情况存储为系统提示消息
							}
						}

						Iterator<Entry<String, Integer>> iterator = groupChatMap
								.entrySet().iterator();
						while (iterator.hasNext()) {
							Entry<String, Integer> next = iterator.next();
							String key = next.getKey();
							Integer value = next.getValue();
							appDataBaseHelper.updateGroupInfoUnReadMsgCount(db,
									uid, key, value, System
											.currentTimeMillis() + "");
						}
						if (CommonUtil.isBackground(getApplicationContext())) {
							sendChatMessageNotify(
									"群组消息通知",
									userSet2.size() + "个群组发来"
											+ tmpMsgList2.size() + "条消息",
									NOTIFY_TYPE_NEW_MSG_GROUP, tmpMsgList2,
									userSet2.size(), true);
						} else {
							makeVibrateAndSound();
						}
						Intent intent = new Intent(COM_BROADCAST_BOXIN);
						sendBroadcast(intent);
						messageList2.clear();
					}
				} else {
					groupChatMap.clear();
					messageList2.clear();
					userSet2.clear();
					tmpMsgList2.clear();
				}
				// The read listener is set again on every stored message; when the group screen
				// reports messages read, the pending group lists and sets are emptied.
				GroupChatActivity
						.setOnReadNewMsgListener(new OnGroupReadNewMsgListener() {

							@Override
							public void onReadNewMsg(boolean isread) {
								if (isread) {
									// 读取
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

	// 二代聊天群组聊天记录恢复方式
	private void groupchat_toonemore2(final String uid, Message message) {

		// Here the group name comes from the subject, and the user's own messages are detected by
		// the uid appearing anywhere in the sender.
		String groupname = message.getSubject();
		// 是群聊消息，并且from字段中没有本人id号才进行持久化到数据库以及之后的逻辑处理
		if (!groupname.equals(SoftApplication.softApplication
				.getCurrentGroupName())
				&& !message.getFrom().contains(
						SoftApplication.softApplication.getOpenFireUid())) {
			messageList2.add(message);
			tmpMsgList2.add(message);
			if (!messageList2.isEmpty()) {
				Iterator<Message> iterator2 = messageList2.iterator();
				while (iterator2.hasNext()) {
					Message next = iterator2.next();
					if (next != null) {
						String accountID = next.getSubject();
						if (StringUtil.isNotNull(accountID)) {
							userSet2.add(accountID);
						}
					}
				}
				Map<String, Integer> tmpMap = appDataBaseHelper
						.getGroupInfoUnReadMsgMap(db, uid);
				if (tmpMap != null) {
					groupChatMap = tmpMap;
				}

				if (userSet2.size() > 0) {
					Iterator<Message> iterator3 = messageList2.iterator();
					while (iterator3.hasNext()) {
						Message next = iterator3.next();
						groupChatMap.put(groupname, (groupChatMap
								.get(groupname) == null ? 0 : groupChatMap
								.get(groupname)) + 1);

						if ("1".equals(PacketProperty.getMsgType(next))) {// 未读的语音消息
							saveGroupVoiceMessage(uid, next);
						} else if ("2".equals(PacketProperty.getMsgType(next))) {// 未读的图片消息
							saveGroupPictureMessage(uid, next);
						} else if ("0".equals(PacketProperty.getMsgType(next))) {
							appDataBaseHelper.saveGroupChatRecordInfo(db,
									next.getSubject(), uid, DoOpenfireUtil
											.getAccountId(next.getFrom()), PacketProperty.getMsgType(next), PacketProperty.getMsgTime(next),
									"", next.getBody(), "1", "", System
											.currentTimeMillis()
											+ "" ,"","","");
							// 文本消息
						}
					}

					Iterator<Entry<String, Integer>> iterator = groupChatMap
							.entrySet().iterator();
					while (iterator.hasNext()) {
						Entry<String, Integer> next = iterator.next();
						String key = next.getKey();
						Integer value = next.getValue();
						appDataBaseHelper.updateGroupInfoUnReadMsgCount(db,
								uid, key, value, System.currentTimeMillis()
										+ "");
					}

					// This path notifies on every stored message, whether or not the app is in the
					// background.
					sendChatMessageNotify("群组消息通知",
							userSet2.size() + "个群组发来" + tmpMsgList2.size()
									+ "条消息", NOTIFY_TYPE_NEW_MSG_GROUP,
							tmpMsgList2, userSet2.size(), true);
					Intent intent = new Intent(COM_BROADCAST_BOXIN);
					sendBroadcast(intent);
					messageList2.clear();
				}
			} else {
				groupChatMap.clear();
				messageList2.clear();
				userSet2.clear();
				tmpMsgList2.clear();
			}
			GroupChatActivity
					.setOnReadNewMsgListener(new OnGroupReadNewMsgListener() {

						@Override
						public void onReadNewMsg(boolean isread) {
							if (isread) {
								// 读取
								messageList2.clear();
								userSet2.clear();
								tmpMsgList2.clear();
							}
						}
					});

		}
	}

	/**
	 * 保存群组图片消息
	 *
	 * @param uid
	 * @param message
	 */
	private void saveGroupPictureMessage(final String uid, final Message message) {

		String picUrl = message.getBody();
		// Same as the private image path, but the row is keyed by the message subject as group id.
		ImageLoader.download(picUrl, new ImageLoaderListener() {

			@Override
			public void onImageLoadSuccess(File file) {
				if (file != null) {
					appDataBaseHelper.saveGroupChatRecordInfo(db,
							message.getSubject(), uid, DoOpenfireUtil
									.getAccountId(message.getFrom()), PacketProperty.getMsgType(message), PacketProperty.getMsgTime(message), "",
							message.getBody(), "1", file.getAbsolutePath(),
							System.currentTimeMillis() + "", "", "", "");// 图片
				}
			}

			@Override
			public void onImageLoadFailed() {
			}
		});
	}

	/**
	 * 保存群组语音消息
	 *
	 * @param uid
	 * @param message
	 */
	private void saveGroupVoiceMessage(final String uid, final Message message) {
		String body = message.getBody();
		String amrUrl = body;
		String duration = "";
		// Same "duration_and_url" split as the private voice path.
		if (body.contains("_and_")) {
			String[] split = body.split("_and_");
			amrUrl = split[1];
			duration = split[0];
		}
		final String msgVoiceTime = duration;
		AmrLoader.download(amrUrl, new AmrLoaderListener() {

			@Override
			public void onAmrLoadSuccess(File file) {
				if (file != null) {
					appDataBaseHelper.saveGroupChatRecordInfo(db,
							message.getSubject(), uid, DoOpenfireUtil
									.getAccountId(message.getFrom()), PacketProperty.getMsgType(message), PacketProperty.getMsgTime(message), "",
							message.getBody(), "1", file.getAbsolutePath(),
							System.currentTimeMillis() + "", msgVoiceTime, "", "");// 语音
				}
			}

			@Override
			public void onAmrLoadFailed() {
			}
		});
	}

	/**
	 * 即时聊天
	 *
	 * @param uid
	 * @param message
	 */
	public synchronized void chattoone(final String uid, Message message) {
		// Synchronized on the service, like deviceChatRecoder, so device and chat messages never
		// interleave on the shared private lists, maps and sets.
		if (StringUtil.isNullOrEmpty(PacketProperty.getMsgType(message))) {
			PacketProperty.setMsgType(message, "0");
		}
		String from = DoOpenfireUtil.getAccountId(message.getFrom());
		messageList.add(message);
		tmpMsgList.add(message);
		if (!from.equals(SoftApplication.softApplication
				.getCurrrentChatFriendId()) && !messageList.isEmpty()) {
			Iterator<Message> iterator2 = messageList.iterator();
			while (iterator2.hasNext()) {
				Message next = iterator2.next();
				if (next != null) {
					String accountID = DoOpenfireUtil.getAccountId(next
							.getFrom());
					if (StringUtil.isNotNull(accountID)) {
						userSet.add(accountID);
					}
				}
			}
			Map<String, Integer> tmpMap = appDataBaseHelper
					.getFriendInfoUnReadMsgMap(db, uid);
			if (tmpMap != null) {
				privateChatMap = tmpMap;
			}
			if (userSet.size() > 0) {
				Iterator<Message> iterator3 = messageList.iterator();
				while (iterator3.hasNext()) {
					Message next = iterator3.next();
					privateChatMap.put(DoOpenfireUtil.getAccountId(next
							.getFrom()),
							(privateChatMap.get(DoOpenfireUtil
									.getAccountId(next.getFrom())) == null ? 0
									: privateChatMap.get(DoOpenfireUtil
											.getAccountId(next.getFrom()))) + 1);

					if ("1".equals(PacketProperty.getMsgType(next))) {// 未读的语音消息
						saveVoiceMessage(uid, next);
					} else if ("2".equals(PacketProperty.getMsgType(next))) {// 未读的图片消息
						savePictureMessage(uid, next);
					} else if ("0".equals(PacketProperty.getMsgType(next))) {
						// Text rows also store the message's URL property, or an empty string when
						// it is missing.
						appDataBaseHelper.saveChatRecordInfo(db, uid,
								DoOpenfireUtil.getAccountId(next.getFrom()),
								PacketProperty.getMsgType(next), PacketProperty.getMsgTime(next), "", next
										.getBody(), "1", StringUtil
										.isNullOrEmpty(PacketProperty.getMsgUrl(message)) ? ""
										: PacketProperty.getMsgUrl(message), System
										.currentTimeMillis()
										+ "", "");// 文本消息

						appDataBaseHelper.updateFriendInfoSendState(db, uid,
								DoOpenfireUtil.getAccountId(next.getFrom()));
					}
				}

				Iterator<Entry<String, Integer>> iterator = privateChatMap
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<String, Integer> next = iterator.next();
					String key = next.getKey();
					Integer value = next.getValue();
					appDataBaseHelper.updateFriendInfounReadMsgCount(db, uid,
							key, value, System.currentTimeMillis() + "");
				}
				if (CommonUtil.isBackground(getApplicationContext())) {
					// Unlike the device path, this notification uses the click action for chat
					// messages and respects do-not-disturb.
					sendChatMessageNotify(
							"消息通知",
							userSet.size() + "个联系人发来" + tmpMsgList.size()
									+ "条消息", NOTIFY_TYPE_NEW_MSG, tmpMsgList,
							userSet.size(), false);
				} else {
					makeVibrateAndSound();
				}

				// Open screens refresh whether or not a notification was shown.
				Intent intent = new Intent(COM_BROADCAST_BOXIN);// 启动页面刷新接收消息
				sendBroadcast(intent);

				messageList.clear();
			}
		} else {
			privateChatMap.clear();
			messageList.clear();
			userSet.clear();
			tmpMsgList.clear();
		}
	}

	// 读取并清除服务器上的离线消息
	private void initOfflineManager(XMPPConnection connection) {
		try {
			// Reads all offline messages from the server, collects their sender ids locally, then
			// asks the server to delete them; any failure is printed and swallowed.
			OfflineMessageManager offlineMessageManager2 = new OfflineMessageManager(
					connection);

			Set<String> userSet = new HashSet<String>(); // 联系人集合

			Iterator<Message> it = offlineMessageManager2.getMessages();

			List<Message> messageList = new ArrayList<Message>();

			while (it.hasNext()) {
				Message message = it.next();
				messageList.add(message);
				if (message != null) {
					String accountID = DoOpenfireUtil.getAccountId(message
							.getFrom());
					if (StringUtil.isNotNull(accountID)) {
						userSet.add(accountID);
					}
				}
			}
			offlineMessageManager2.deleteMessages();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updatePresenceAvailable() {
		XMPPConnection connection = XmppConnection.getConnection(false);
		// Presence can only be sent on an authenticated session; otherwise nothing is sent.
		if (connection != null && connection.isAuthenticated()) {
			Presence presence = new Presence(Presence.Type.available);
			connection.sendPacket(presence);
		}
	}

	public void closeBackGetThread() {
		// shutdownNow interrupts a polling thread that is sleeping or waiting, and cancle sets the
		// loop's stop flag; both are reset so initBackGetThread builds fresh ones.
		if (mFixedThreadPool != null) {
			mFixedThreadPool.shutdownNow();
			mFixedThreadPool = null;
		}
		if (backRunable != null) {
			backRunable.cancle();
			backRunable = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.log("-----------------  ChatService  onDestroy --------------");
		clearAllResource();
	}

	private void clearAllResource() {
		// Each step is safe when already done: the receiver and poller checks skip null, and the
		// listeners are rebuilt lazily.
		unRegistNetworkChangeReceiver();
		clearAllNotification();
		closeBackGetThread();
		connectionListener = null;
		subscribeListener = null;
		packetFilter = null;
		filter = null;
	}

	public void makeVibrateAndSound() {
		// Nothing happens in do-not-disturb mode, not even the timestamp update.
		if (!CommonUtil.isDisturb()) {
			boolean voiceReminder = SharedPrefHelper.getInstance()
					.getVoiceReminder();
			boolean voiceViHibirateReminder = SharedPrefHelper.getInstance()
					.getVibrationReminder();
			if (voiceReminder && (System.currentTimeMillis() - lastTime) > 2000) {
			}
			// Vibrates only if more than 2000 ms have passed since the last alert; for example,
			// messages at 0 s, 1.5 s and 3 s vibrate only on the first, because each call moves
			// lastTime forward.
			if (voiceViHibirateReminder
					&& (System.currentTimeMillis() - lastTime) > 2000) {
				Vibrator mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				// Android reads the pattern as wait 100 ms, vibrate 400 ms, wait 100 ms, vibrate
				// 400 ms; -1 plays it once.
				long[] pattern = { 100, 400, 100, 400 };
				mVibrator.vibrate(pattern, -1);
			}
			// Updated on every call, even without vibration, so a steady burst of messages stays
			// quiet.
			lastTime = System.currentTimeMillis();
		}
	}

	/**
	 * 设备消息发送的通知
	 */
	private void sendDeviceChatMessageNotify(String title, String desc,
			int actionId, List<Message> mMsgList, int userSetSize,
			boolean isGroupMessage) {
		// Builds the device-message notification the same way as sendChatMessageNotify, but
		// without the do-not-disturb check and with the device-chat click action.
		Notification notification = new Notification(R.drawable.ic_launcher,
				Constants.APP_NAME, System.currentTimeMillis());// 创建一个Notification
		boolean voiceReminder = SharedPrefHelper.getInstance()
				.getVoiceReminder();
		boolean voiceViHibirateReminder = SharedPrefHelper.getInstance()
				.getVibrationReminder();
		// 添加声音或者震动效果
		if (voiceReminder && (System.currentTimeMillis() - lastTime) > 2000) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (voiceViHibirateReminder
				&& (System.currentTimeMillis() - lastTime) > 2000) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		lastTime = System.currentTimeMillis();
		// Re-posting under the same id updates the existing notification without alerting again.
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		Intent intent = new Intent(COM_BROADCAST_DEVICE_CHAT);
		intent.putExtra("type", actionId);
		// msgCount carries the number of senders, not the number of messages.
		intent.putExtra("msgCount", userSetSize);
		// The message list is handed to the application object rather than packed into the intent.
		if (isGroupMessage) {
			SoftApplication.softApplication.setGroupMessageList(mMsgList);
		} else {
			SoftApplication.softApplication.setMessageList(mMsgList);
		}

		// Using the notification id as request code keeps private and group PendingIntents
		// separate; FLAG_UPDATE_CURRENT refreshes the extras of the one already posted.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				actionId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, title, desc, pendingIntent);// 处理Notification
		mNotificationManager.notify(actionId, notification);
	}

	/**
	 * 消息信息发送的通知
	 */
	private void sendChatMessageNotify(String title, String desc,
			int actionId, List<Message> mMsgList, int userSetSize,
			boolean isGroupMessage) {
		// Builds a chat notification: sound and vibration are added only outside do-not-disturb
		// and past the 2000 ms throttle, and a click sends the clickNotification broadcast with
		// the type and sender count.
		Notification notification = new Notification(R.drawable.ic_launcher,
				Constants.APP_NAME, System.currentTimeMillis());// 创建一个Notification
		boolean voiceReminder = SharedPrefHelper.getInstance()
				.getVoiceReminder();
		boolean voiceViHibirateReminder = SharedPrefHelper.getInstance()
				.getVibrationReminder();
		// 添加声音或者震动效果
		if (voiceReminder && (System.currentTimeMillis() - lastTime) > 2000
				&& !CommonUtil.isDisturb()) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (voiceViHibirateReminder
				&& (System.currentTimeMillis() - lastTime) > 2000
				&& !CommonUtil.isDisturb()) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		lastTime = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		// Clicks go to a receiver for this action, which gets the notification type and sender
		// count.
		Intent intent = new Intent("com.broadcast.clickNotification");
		intent.putExtra("type", actionId);
		intent.putExtra("msgCount", userSetSize);
		if (isGroupMessage) {
			SoftApplication.softApplication.setGroupMessageList(mMsgList);
		} else {
			SoftApplication.softApplication.setMessageList(mMsgList);
		}

		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				actionId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, title, desc, pendingIntent);// 处理Notification
		mNotificationManager.notify(actionId, notification);

	}

	private void sendVerificationMessageNotify(String from, String desc) {
		// In the foreground a friend event gives only the throttled vibration and no notification.
		if (!CommonUtil.isBackground(getApplicationContext())) {
			makeVibrateAndSound();
			return;
		}

		// The prefix is stripped so the notice shows the bare account id before the event text.
		from = from.replace("ckrhu_", "");
		Notification notification = new Notification(R.drawable.ic_launcher,
				getString(R.string.app_name), System.currentTimeMillis());// 创建一个Notification
		boolean voiceReminder = SharedPrefHelper.getInstance()
				.getVoiceReminder();
		boolean voiceViHibirateReminder = SharedPrefHelper.getInstance()
				.getVibrationReminder();
		// 添加声音或者震动效果
		if (!CommonUtil.isDisturb() && voiceReminder) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (!CommonUtil.isDisturb() && voiceViHibirateReminder) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		// This notice closes when tapped, unlike the chat notifications.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent("com.broadcast.VerificationMessageActivity");
		// Request code 0 with FLAG_UPDATE_CURRENT means each new friend event replaces the
		// previous notice's intent.
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, "验证消息", from + desc,
				pendingIntent);// 处理Notification
		mNotificationManager.notify(VERFICATION_MESSAGE, notification);
	}

	public void reloadRoster() {
		// Runs on the shared executor because reloading the roster and the VCard blocks on network
		// round trips.
		ExecutorHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				XMPPConnection connection2 = null;
				try {
					connection2 = XmppConnection.getConnection(false);
					// Without a connection it starts a relogin instead of reloading; the roster is
					// not reloaded in that call.
					if (connection2 == null) {
						doRelogin();
						return;
					}
					Roster roster2 = connection2.getRoster();
					roster2.reload();
					LogUtil.log("reload roster");
					/** 这些代码是在获取好友信息 **/
					Roster roster = connection2.getRoster();
					// Loads the user's own VCard, which XmppService then searches for each
					// friend's nickname.
					VCard vcard = new VCard();
					vcard.load(connection2);
					Collection<RosterEntry> entries2 = roster.getUnfiledEntries();
					for (RosterEntry rosterEntry : entries2) {// 好友群组信息存储
						// Only entries with a subscription in either direction (both, from, to)
						// are saved; none or removed entries are skipped.
						if (RosterPacket.ItemType.both.name().equals(
								rosterEntry.getType().name())
								|| RosterPacket.ItemType.from.name().equals(
										rosterEntry.getType().name())
								|| RosterPacket.ItemType.to.name().equals(
										rosterEntry.getType().name())) {
							FriendInfo item = new FriendInfo();
							item.setFriendId(Utils.getJidToUsername(rosterEntry
									.getUser()));
							item.setNickname(DoOpenfireUtil
									.getNickname(rosterEntry.getName()));
							item.setGroup_name("");
							// A nickname found in the VCard overrides the one from the roster
							// entry name.
							if (StringUtil.isNotNull(XmppService.getUserNickName(vcard, item.getFriendId()))) {
								item.setNickname(XmppService.getUserNickName(vcard, item
										.getFriendId()));
							}
							appDataBaseHelper
									.saveFriendInfo(
											db,
											item,
											((SoftApplication) getApplication())
													.getOpenFireUid());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	public void clearAllNotification() {
		// Cancels the three chat-related notifications but not the system or health ones, which
		// have their own cancel methods.
		if (mNotificationManager != null) {
			mNotificationManager.cancel(NOTIFY_TYPE_NEW_MSG);
			mNotificationManager.cancel(NOTIFY_TYPE_NEW_MSG_GROUP);
			mNotificationManager.cancel(VERFICATION_MESSAGE);
		}
	}

	@Override
	public synchronized IBinder onBind(Intent arg0) {
		// One binder per service; creating it also clears the login flag so the first client can
		// start a login.
		if (binder == null) {
			binder = new ChatBinder();
			isLogining = false;
		}
		return binder;
	}

	/**
	 * 新好友变动时的回调
	 */
	public interface OnNewFriendChangeListener {
		/**
		 * Called from the subscription listener when a friend request arrives or an accept is
		 * processed.
		 */
		void OnNewFriendChanged();
	}

	private OnNewFriendChangeListener mOnNewFriendChangeListener;

	/**
	 * Lets a client claim polled device messages: accept chooses by device id, and onTimingBacked
	 * receives the built message instead of it being stored.
	 */
	public interface OnTimingBackListener{

		boolean accept(String devId);

		void onTimingBacked(Message msg);

	}

	private OnTimingBackListener backListener;

	public void addOnTimingBackListener(OnTimingBackListener backListener) {
		this.backListener = backListener;
	}

	/**
	 * Client-facing handle for starting work, the polling loop, relogins, notifications and
	 * listener registration.
	 */
	public class ChatBinder extends Binder {

		public ChatBinder() {
			super();
		}

		/**
		 * Attaches the XMPP listeners asynchronously and registers the connectivity receiver once.
		 */
		public void initWork() {
			initMessageTypeFilter();
			initNetworkChangeReceiver();
		}

		/**
		 * Starts, keeps or restarts the polling loop; synchronized so concurrent callers cannot
		 * each build a runnable or executor.
		 */
		public synchronized void initBackGetThread(boolean rebuildThread) {
			LogUtil.e("initBackGetThread -------- " + rebuildThread);

			//如果已经存在了后台线程,且和当前帐号不相同，则进行处理！！
			if (backRunable != null ) {
				// A loop built for another account is replaced, and the cached HTTP request is
				// dropped so it is rebuilt with the new user name.
				if (!backRunable.currentAccount.equals(SharedPrefHelper.getInstance().getCurrentAccount())) {
					rebuildThread = true;
					request = null;
				}
			}

			// Rebuilding cancels the old loop and interrupts its thread before new ones are
			// created below.
			if (rebuildThread) {
				if (backRunable != null) {
					backRunable.cancle();
					backRunable = null;
				}
				if (mFixedThreadPool != null) {
					mFixedThreadPool.shutdownNow();
					mFixedThreadPool = null;
				}
			}
			// Recreated only when missing, so a live executor and loop are reused when no rebuild
			// is asked for.
			if (mFixedThreadPool == null) {
				mFixedThreadPool = Executors.newSingleThreadExecutor();
			}
			if (backRunable == null) {
				backRunable = new BackGetThread();
			}
			// A running loop is left alone unless its position has not changed for over five
			// minutes, in which case the method calls itself with a forced rebuild.
			if (backRunable.isRunnig) {
				LogUtil.log("---------- backRunable isAlive -------- "
						+ backRunable.position);
				boolean checkStatues = backRunable.checkStatues();
				if (checkStatues) {
					LogUtil.e("GET线程异常，保持同一个状态超过五分钟了！");
					initBackGetThread(true);
				}
			} else {
				// Clears a stop flag left by an earlier cancel before submitting, so the loop
				// actually iterates.
				backRunable.stopBack = false;
				mFixedThreadPool.execute(backRunable);
			}
		}

		/**
		 * Only stops the loop; the runnable stays, so initBackGetThread can submit it again.
		 */
		public void stopBackGroundGetThread(){
			if (backRunable != null) {
				backRunable.cancle();
			}
		}

		/**
		 * Stops the loop and discards it; unlike the service method, the executor is kept.
		 */
		public void closeBackGetThread(){
			if (backRunable != null) {
				backRunable.cancle();
				backRunable = null;
			}
		}

		protected void relogin(boolean isInitialized) {
			// Both relogin variants skip the call while a login is in flight.
			if (!isLogining) {
				doRelogin(isInitialized);
			}
		}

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
			initMessageTypeFilter();
		}

		public void updatePresenceAvailable() {
			LogUtil.log("ChatBinder : updatePresenceAvailable()");
			ChatService.this.updatePresenceAvailable();
		}

		public void clearSingleNotification(int actionId) {
			LogUtil.log("ChatBinder : clearSingleNotification()");
			try {
				if (mNotificationManager != null) {
					mNotificationManager.cancel(actionId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void clearReadMsg() {
			// Called once the user has read private messages, so the next notification counts from
			// zero.
			messageList.clear();
			userSet.clear();
			tmpMsgList.clear();
		}

		public void setOnNewFriendChangeListener(
				OnNewFriendChangeListener mOnNewFriendChangeListener) {
			ChatService.this.mOnNewFriendChangeListener = mOnNewFriendChangeListener;
		}

		public void setOnTimeBackListener(OnTimingBackListener mOnTimingBackListener) {
			backListener = mOnTimingBackListener;
		}

		public void removeOnTimeBackListener() {
			backListener = null;
		}

		public void roster() {
			reloadRoster();
		}

		public void cancleSystemNotify(int notifyId){
			// The health id cancels the health notice; any other id cancels the general system
			// notice.
			if (SYSTEM_HEALTH_ID == notifyId) {
				cancleHealthNotify();
			}else {
				ChatService.this.cancleSystemNotify();
			}
		}

	}

	/**
	 * Polling loop: each pass checks login and network, makes a blocking HTTP GET, and on a
	 * non-empty reply queues a system-message request; an empty reply waits five seconds.
	 */
	private class BackGetThread implements Runnable {

		/**
		 * Query parameters for the GET, holding only the account captured at construction.
		 */
		private HashMap<String, String> request = null;
		private long id = -1;
		private boolean isRunnig = false;
		private boolean stopBack = false;
		/**
		 * Progress marker updated along the loop; a marker that has not changed for five minutes
		 * means the thread is stuck.
		 */
		public int position = 0;
		public long lastUpdateTime = 0L;
		/**
		 * Account the loop was built for; initBackGetThread compares it with the current account
		 * to detect a switch.
		 */
		public String currentAccount = SharedPrefHelper.getInstance().getCurrentAccount();

		public BackGetThread() {
			super();
			id = System.currentTimeMillis();
			LogUtil.e("BackGetThread created  : " + id);
			lastUpdateTime = System.currentTimeMillis();
			isRunnig = false;
			request = new HashMap<String, String>();
			request.put("suid", currentAccount);
			start();
		}

		public void cancle(){
			stopBack = true;
		}

		public void start() {
			stopBack = false;
		}

		/**
		 * True when more than 300000 ms (five minutes) have passed since the last position change.
		 */
		public boolean checkStatues(){
			LogUtil.log("time : " +(System.currentTimeMillis() - lastUpdateTime) + " --- " +  300 * 1000);
			return System.currentTimeMillis() - lastUpdateTime > 300 * 1000;
		}

		@Override
		public void run() {
			setPosition(0);
			// The stop flag is checked once per pass; cancle takes effect only at the next check
			// or after the GET returns.
			while (!stopBack) {
				//校验是否已经登录，没有的话停止线程
				setPosition(1);
				// Logout or loss of network ends the loop by itself; initBackGetThread has to
				// start it again.
				if(!SharedPrefHelper.getInstance().isLogin()){
					stopBack = true;
					break;
				}
				//校验网络
				setPosition(2);
				if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
					stopBack = true;
					break;
				}
				setPosition(3);
				// Marked running only after the checks pass, so a loop that exits straight away
				// never reports running.
				isRunnig = true;
				setPosition(4);
				String requestGetForDevice = HttpRequestUtil.requestGetForUuser(request);
				setPosition(5);
				LogUtil.e("BackGetThread return : " + id);
				if (StringUtil.isNotNull(requestGetForDevice)) {
					// A cancel that arrives during the GET stops the loop before another request
					// is queued.
					if (stopBack) {
						break;
					}
					// The system-message request runs asynchronously through Volley, so the loop
					// goes on to the next GET at once.
					requestSystemMsg();
				}else{
					//失败，处理网络环境或者设备问题
					setPosition(9);
					try {
						// An interrupt from shutdownNow is printed and the loop goes on; only the
						// stop flag ends it.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				setPosition(7);
			}
			setPosition(8);
			isRunnig = false;
			LogUtil.log("------------------GET Service  " + id + "------------- stop");
		}

		/**
		 * The time is refreshed only when the marker changes, so a call blocked at one step keeps
		 * its old time and checkStatues trips.
		 */
		public void setPosition(int position) {
			if (this.position != position) {
				this.position = position;
				lastUpdateTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Notification id and PendingIntent request code for general system messages.
	 */
	public static final int SYSTEM_NOTIFY_ID = 2004;  								//系统信息广播的标志id
	/**
	 * Notification id and request code for health reports, kept apart from system messages so each
	 * can be cancelled alone.
	 */
	public static final int SYSTEM_HEALTH_ID = 2015; 	//系统信息广播的标志id   --- 健康信息

	private String requestTag = ChatService.class.getSimpleName();
	/**
	 * Cached request reused across polls; cleared when the server address or the account changes.
	 */
	private JsonObjectRequest request;
	/**
	 * Server address the cached request was built for.
	 */
	private String lastUrl;

	public void requestSystemMsg(){
		// Skipped without network; the request is queued under requestTag with the service's
		// shared request.
		if (NetUtil.isNetDeviceAvailable(getApplicationContext())) {
			Context context = getApplicationContext();
			JsonObjectRequest request = makeSysRequest();
			VolleyHelper.addRequest(context, request, requestTag);
		}
	}

	public JsonObjectRequest makeSysRequest() {
		String url = CommonUtil.getServerAddr();
		// A change of server address drops the cached request so the next one targets the new URL.
		if (StringUtil.isNotNull(lastUrl) && !lastUrl.equals(url)) {
			request = null;
		}
		lastUrl = url;
		if (null == request) {
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					GetSystemMsgParser getSystemMsgParser = new GetSystemMsgParser();
					GetSystemMsgResponse systemMsgResponse = getSystemMsgParser
							.parse(response.toString());
					//插空需要接受的消息
					if (systemMsgResponse.isSystemMsgNotNull()) {
						List<SystemMsgBean> listSystemMsgs = systemMsgResponse
								.getListSystemMsg();
						for (int i = 0; i < listSystemMsgs.size(); i++) {
							SystemMsgBean systemMsgBean = listSystemMsgs.get(i);
							if (StringUtil.isNotNull(systemMsgBean.getDevId())) {
								//设备的消息
								parseDeviceMessage(SharedPrefHelper.getInstance()
										.getCurrentAccount(), systemMsgBean);
							}else {
								//推送的系统消息
								String currentUid = SharedPrefHelper.getInstance()
										.getCurrentAccount();
								SystemMsgDao.saveSystemMsg(db, systemMsgBean, currentUid);
								// 发送广播
								Intent intent = new Intent(
										"com.sellery.systemmsg");
								sendBroadcast(intent);
								showNotify("插空儿有新消息了", SYSTEM_NOTIFY_ID);
							}
						}
					}
					//  设备消息
					if (systemMsgResponse.isDeviceMsgNotNull()) {
						parseDeviceMessage(SharedPrefHelper.getInstance()
								.getCurrentAccount(), systemMsgResponse
								.getListDeviceMsg());
					}

					//首页的状态信息
					if (systemMsgResponse.isDeviceNotNull()) {
						List<SystemMsgBean> systems = systemMsgResponse.getListDevice();
						for (int i = 0; i < systems.size(); i++) {
							SystemMsgBean bean = systems.get(i);
							Intent intent = new Intent("com.action.im.push.statues");
							intent.setPackage(getPackageName());
							intent.putExtra("body",bean.getNotify());
							sendBroadcast(intent);
						}
					}

					//健康状态的判断和返回处理
					if (systemMsgResponse.isHealthMsgNull()) {
						String currentUid = SharedPrefHelper.getInstance().getCurrentAccount();
						SystemMsgDao.saveSystemMsg(db,systemMsgResponse.getListHealths(),currentUid);
						// 发送广播
						Intent intent = new Intent(
								"com.sellery.systemmsg");
						sendBroadcast(intent);
						showNotify("插空儿有新的健康报告了", SYSTEM_HEALTH_ID);
					}
				}
			};
			// Body is the common request for this action with the user id, plus the current
			// account as userName.
			JSONObject commonRequest = CommonUtil.getCommonRequest(
					"A3A0", SharedPrefHelper
							.getInstance().getUserId(), null);
			commonRequest.put("userName", SharedPrefHelper.getInstance()
					.getCurrentAccount());
			String strRequest = commonRequest.toJSONString();
			// No error listener is given, so failed requests are not reported here.
			request = new JsonObjectRequest(url, strRequest, listener, null);
			request.setDescription("后台GET消息");
		}
		return request;
	}

	public void showNotify(String content, int NOTIFYID_TAG) {
		// Posts a custom-layout notice showing the content text and the post time, which opens the
		// system-message flow when tapped.
		Notification notification = new Notification(R.drawable.ic_launcher, "插空儿有新消息", System.currentTimeMillis());
		//修改显示的样式
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notify_layout);
		notification.contentView = remoteViews;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Sound and vibration are skipped in do-not-disturb mode, with no 2000 ms throttle here.
		if (!CommonUtil.isDisturb()) {
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		remoteViews.setTextViewText(R.id.n_tv, content);
		Date date = new Date(System.currentTimeMillis());
		// Time shown in the layout, formatted as for example 2-digit month and day with 24-hour
		// clock.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String newFormat = simpleDateFormat.format(date);
		remoteViews.setTextViewText(R.id.n_time, newFormat);
		//添加点击事件
		Intent intent = new Intent("com.broadcast.systemmsg");                //点击的动作
		intent.putExtra("actionId",NOTIFYID_TAG);
		// The notice id doubles as request code and extra, so system and health notices keep
		// separate click intents.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, NOTIFYID_TAG, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFYID_TAG, notification);
	}

	public void cancleHealthNotify() {
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only the health notice, leaving other notifications in place.
		notificationManager.cancel(SYSTEM_HEALTH_ID);
	}

	public void cancleSystemNotify() {
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only the general system-message notice.
		notificationManager.cancel(SYSTEM_NOTIFY_ID);
	}
}
