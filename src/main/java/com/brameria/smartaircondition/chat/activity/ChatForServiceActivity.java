/*
 * Runs a one-to-one XMPP chat screen. It reads the peer's JID and name from the launching Intent
 * and loads stored history from the local SQLite helper on a worker thread. History is shown in a
 * ListView through ChatMsgAdapter. While resumed, a connection-level packet listener stores each
 * incoming chat message and posts it to a main-thread Handler for display; onPause removes that
 * listener. Outgoing text goes through the shared Smack Chat and is then saved, with its database
 * id attached to the list entry. The chat is recreated on reconnect and on a new Intent.
 */
package com.brameria.smartaircondition.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity2.SingleChatSettingActivity;
import com.brameria.smartaircondition.chat.adapter.ChatMsgAdapter;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.chat.uploadvoice.AmrLoader;
import com.brameria.smartaircondition.chat.uploadvoice.ImageLoader;
import com.brameria.smartaircondition.chat.view.FaceRelativeLayout;
import com.brameria.smartaircondition.contactlist.activity.ContactDetailActivity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.RepeatedClickHandler;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.friend.activity.ChatDetail;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.ImageUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.SDcardUtil;
import com.brameria.smartaircondition.util.SimpleUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.util.Utils;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.mpacket.PacketProperty;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;

/*******************************************************************************
 * 客服的单度聊天界面
 ******************************************************************************/
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class ChatForServiceActivity extends BaseActivity {

	private Button mBtnSend;
	private EditText mEditTextContent;
	private ListView mListView;
	private ChatMsgAdapter mAdapter;
	// Backing list handed to the adapter by reference in dealLogicAfterInitView. Each add or clear
	// must be followed by notifyDataSetChanged on the main thread before the ListView sees it.
	private List<ChatMsgEntity> mChatMsgEntityList = new ArrayList<ChatMsgEntity>();

	private AppDataBaseHelper appDataBaseHelper;
	private SQLiteDatabase db;
	private String friendId;// xmpp服务器上好友的用户id
	// Part of friendId before the '@', as returned by getAccountId. It is null when friendId is
	// null, empty or has no '@'. It is the key for the DB queries about this peer.
	private String fid;
	private String username;// 好友昵称或好友用户id
	private String openFireUid;// openFire作用户名
	// Value of the "user" extra. An incoming packet is shown only when its sender string also
	// contains this value.
	private String userChat = "";
	// Path of the last voice file handed to the player. The play listener compares against it to
	// choose between toggling and switching.
	private String currentNativePath = "";
	// Read from the "FriendInfo" extra. When fromPage is CONTACTUS its friendId is sent as the
	// first message, so it must then be present.
	private FriendInfo mDevice;
	// Stored profile for fid. It may be null; when present it supplies the nickname for the title
	// and the peer avatar URL.
	private FriendInfo friendInfo;
	private String fromPage; // 可能从CONTACTUS页面跳转过来的
	protected RepeatedClickHandler repeatedClickHandler;

	private ChatManager chatManager;
	private Chat chat;
	private PacketListener packetListener;
	private BroadcastReceiver xmppReconnectedBroadcast;
	private LocalBroadcastManager lbManager;

	private ImageView iv_common_more;
	private TextView tv_friend_name;

	// Request codes matched in dealWithUploadImageOnActivityResult to tell a gallery pick from a
	// camera shot.
	private static final int PHOTO_PICKED_WITH_DATA = 3021;// 从相册选择图片
	private static final int CAMERA_WITH_DATA = 3023;// 拍摄图片
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() +"/chakonger/Camera");// 拍照目录
	// Set just before the picker or camera is launched. A camera result reads its path, so it must
	// still hold the same file when the result arrives.
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private String imgPath;// 上传图片的路径
	private List<String> friendNameList;// 好友用户名列表
	// Set in onPause so the next onResume reloads history. It is cleared after an image result so
	// that the resume which follows skips the reload.
	private boolean isExecuteOnPause;// 是否执行onPause()

	private MediaPlayer mediaPlayer;// 音频播放

	// Static reference to the latest instance, set in onCreate. onDestroy clears it only if it
	// still points at that instance, so a newer screen's reference is not wiped.
	private static ChatForServiceActivity chatactivity;

	public static ChatForServiceActivity getchatactivity() {
		return chatactivity;
	}

	// Static, so it outlives instances. clearUnReadMsg calls it with true each time this screen
	// clears unread counts.
	private static OnReadNewMsgListener onReadNewMsgListener; // 界面读取聊天消息的监听

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.log("onCreate");
		// Published before the base setup runs. The scan below then finishes and drops the first
		// other instance of this class found in the application's undestroyed list.
		chatactivity = this;
		List<Activity> unDestroyActivityList = SoftApplication.unDestroyActivityList;
		if (unDestroyActivityList != null) {
			Activity findActivity = null;
			for (Activity mActivity : unDestroyActivityList) {
				Class<? extends Activity> activityClazz = mActivity.getClass();
				String activityName = activityClazz.getName();
				if (activityName.equals(ChatForServiceActivity.class.getName())) {
					findActivity = mActivity;
					mActivity.finish();
					break;
				}
			}
			if (findActivity != null) {
				if (unDestroyActivityList.contains(findActivity)) {
					unDestroyActivityList.remove(findActivity);
				}
			}
		}
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the window first shows.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void setContentLayout() {
		setContentView(R.layout.layout_chat);
	}

	// Prepares state before the views are used. It registers the reconnect receiver, opens the DB,
	// reads the extras and resolves the display name. It then starts the history load and opens
	// the chat. The loaded rows come back through secondHandler on the main thread, where mAdapter
	// and mListView are used.
	public void dealLogicBeforeInitView() {
		xmppReconnectedBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		// The receiver is registered with the local broadcast manager here and unregistered in
		// onDestroy. Both fields are set together, so lbManager is non-null whenever the receiver
		// is.
		lbManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter("com.action.xmpp.reconnected");
		lbManager.registerReceiver(xmppReconnectedBroadcast, intentFilter);
		mDevice=(FriendInfo) getIntent().getSerializableExtra("FriendInfo");
		friendNameList = Collections.synchronizedList(new ArrayList<String>());
		appDataBaseHelper = AppDataBaseHelper.getInstance(ChatForServiceActivity.this);
		db = appDataBaseHelper.getWritableDatabase();

		// openFireUid stays null when not logged in. The history loader then skips the query and
		// only dismisses its dialog.
		if (softApplication.isLogin()) {
			openFireUid = softApplication.getOpenFireUid();
		}
		Intent intent = getIntent();
		friendId = intent.getStringExtra("FRIENDID");
		userChat = intent.getStringExtra("user");
		username = intent.getStringExtra("username");
		fromPage = intent.getStringExtra("fromPage");
		intent.getIntExtra("type", 0);
		fid = getAccountId(friendId);
		// A stored nickname for this peer overrides the "username" extra. That is why the title
		// can differ from what the caller passed.
		friendInfo = appDataBaseHelper.getFriendInfoByFid(db, fid, softApplication.getUserInfo().user_id);
		if (friendInfo != null && StringUtil.isNotNull(friendInfo.getNickname())) {
			username = friendInfo.getNickname();
		}
		getChatMsgEntityHistroyList();// 从本地获取聊天记录

		// The chat is created without a message listener. Incoming messages arrive instead through
		// the connection-level packetListener added in onResume.
		connection = XmppConnection.getConnection(true);
		chatManager = connection.getChatManager();
		chat = chatManager.createChat(friendId, null);// 将一次聊天的好友和监听传递过去

		initMediaplayer();
		// When a voice clip ends, the play animation flag is cleared on every adapter entry, so no
		// item keeps animating after playback stops.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopMusic();
				if (mAdapter != null) {
					List<ChatMsgEntity> entries = mAdapter.getChatMsgEntityList();
					for (ChatMsgEntity chatMsgEntity : entries) {
						chatMsgEntity.setPlayVoiceAnim(false);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * 重连IM服务器通知
	 * 
	 * @param status
	 */
	@Override
	public void IMReconnectListen(boolean status) {
		// On success it rebuilds the connection, chat manager and chat, and announces available
		// presence. If the screen is between onResume and onPause, it re-adds the current packet
		// listener with the same chat-type filter so incoming messages keep arriving on the new
		// connection. On failure it only logs.
		super.IMReconnectListen(status);
		if (status) {
			connection = XmppConnection.getConnection(true);
			chatManager = connection.getChatManager();
			chat = chatManager.createChat(friendId, null);// 将一次聊天的好友和监听传递过去
			Presence presence = new Presence(Presence.Type.available);
			connection.sendPacket(presence);
			if (packetListener != null) {
				PacketFilter filter = new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat);
				connection.addPacketListener(packetListener, filter);
			}

		} else {
			LogUtil.log("重连IM服务器失败");
		}
	}

	// Releases any earlier player before creating a new one, so its native resources are not held
	// twice.
	private void initMediaplayer() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * 停止
	 */
	private void stopMusic() {
		// Only a playing player is stopped. The instance stays allocated, and playMusic resets it
		// before the next source is set.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	/**
	 * 销毁
	 */
	private void destoryMusic() {
		// Stops and releases the player and nulls the field. Later calls are skipped because of
		// the null check.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onStop() {
		// Each time the screen stops, all stored records between the current user and the fixed
		// peer id passed here are deleted.
		appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(), "customerservice_lv");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is released and the receiver unregistered. The static instance reference is
		// then cleared only when it is this instance.
		destoryMusic();
		if (xmppReconnectedBroadcast != null) {
			lbManager.unregisterReceiver(xmppReconnectedBroadcast);
			xmppReconnectedBroadcast = null;
		}
		if (chatactivity == this) {
			chatactivity = null;
		}
	}

	// Does nothing when the path is empty or the player is already playing. The player is reset
	// first because it may hold an earlier source, and prepare runs synchronously before start. An
	// IOException is only printed.
	private void playMusic(String nativePath) {
		/* 读SD中的文件 */
		if (!StringUtil.isNullOrEmpty(nativePath)) {
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				try {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(nativePath);
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setLooping(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 再次打开本界面时，更新聊天对象
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Only the Intent-derived fields, the history and the chat are refreshed here. friendInfo
		// and the title text keep their earlier values.
		super.onNewIntent(intent);
		friendId = intent.getStringExtra("FRIENDID");
		userChat = intent.getStringExtra("user");
		username = intent.getStringExtra("username");
		fromPage = intent.getStringExtra("fromPage");
		intent.getIntExtra("type", 0);
		fid = getAccountId(friendId);
		getChatMsgEntityHistroyList();// 从本地获取聊天记录
		chat = chatManager.createChat(friendId, null);// 将一次聊天的好友和监听传递过去
	}

	/**
	 * 获取聊天的历史记录
	 */
	private void getChatMsgEntityHistroyList() {
		// The dialog shown here is dismissed by message 4, which the worker's finally block always
		// sends.
		ProgressUtil.showProgressDialog("正在获取历史记录...", this);
		// The history is read off the main thread. The newest page replaces the shown list, so it
		// is read from offset 0.
		Thread loadThread = new Thread() {
			public void run() {
				try {
					// If uid or fid is missing, no query runs, but message 4 still goes out, so
					// the dialog never stays open.
					if (StringUtil.isNotNull(openFireUid) && StringUtil.isNotNull(fid)) {
						List<ChatMsgEntity> chatMsgEntityList = appDataBaseHelper.getChatMsgEntityListFromDB(db, openFireUid, fid, 0);
						// After the read, the peer's send/receive state is updated in the DB.
						// Message 3 then carries the rows to the main thread.
						appDataBaseHelper.updateFriendInfoSendState(db, openFireUid, fid);
						Message msg = secondHandler.obtainMessage(3, chatMsgEntityList);
						secondHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					secondHandler.sendEmptyMessage(4);
				}
			}
		};
		loadThread.start();
	}

	// Looks up the views and routes their clicks to onClickEvent through this activity. The title
	// uses username, so the name must already be resolved in dealLogicBeforeInitView.
	public void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);// 发送
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);

		iv_common_more = (ImageView) findViewById(R.id.iv_common_more);
		iv_common_more.setVisibility(View.VISIBLE);
		iv_common_more.setOnClickListener(this);
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.tv_common_comp).setOnClickListener(this);
		tv_friend_name = (TextView) findViewById(R.id.tv_common_title);
		tv_friend_name.setText(username);
		findViewById(R.id.ll_picture).setOnClickListener(this);
		findViewById(R.id.ll_camera).setOnClickListener(this);

		FaceRelativeLayout faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		// Tapping the face panel's handle hides the soft keyboard.
		faceRelativeLayout.setHandlerClickListener(new FaceRelativeLayout.OnFaceClickListener() {

			@Override
			public void HandlerClickListener() {
				CommonUtil.hideSoftKey(ChatForServiceActivity.this);
			}

			@Override
			public void sendText(String showText, String content) {
			}
		});
	}
	
	@Override
	protected void onResume() {
		LogUtil.log("onResume");
		// The current chat friend id is published while this screen is in front. onPause resets it
		// to an empty string.
		softApplication.setCurrrentChatFriendId(fid);
		super.onResume();
		// 当从后台跳转到前台，重新加载聊天记录
		if (isExecuteOnPause) {
			isExecuteOnPause = false;
			getChatMsgEntityHistroyList();
		}
		softApplication.getDeleteSomeOneAllChatRecord();
		// When the application flags a delete-all for a chat, the shown list is emptied and
		// reloaded from the DB, and the flag is reset so this runs once per flag.
		if (softApplication.getDeleteSomeOneAllChatRecord()) {
			mChatMsgEntityList.clear();
			mAdapter.setChatMsgEntityList(mChatMsgEntityList);
			mAdapter.notifyDataSetChanged();

			getChatMsgEntityHistroyList();// 从本地获取聊天记录
			softApplication.setDeleteSomeOneAllChatRecord(false);
		}
		// 清除该人未读消息
		clearUnReadMsg();
		// 获取好友列表
		getFriendList();
		// Only chat-type messages reach the listener.
		PacketFilter filter = new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat);
		// onPause nulls the listener, so each resume builds a fresh one and adds it to the current
		// connection.
		if (packetListener == null) {
			packetListener = new PacketListener() {
				public void processPacket(Packet packet) {
					org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
					// A message whose type property is missing or not numeric is treated as text
					// by setting its type to "0" before the checks below.
					if (!StringUtil.isNotNull(PacketProperty.getMsgType(message)) || !CommonUtil.isNumeric(PacketProperty.getMsgType(message))) {
						PacketProperty.setMsgType(message, "0");
					}
					// The sender must contain both the account part of friendId and userChat. For
					// example, with friendId "abc@host", a sender "abc@host/res" passes only if it
					// also contains userChat.
					if (message != null && message.getFrom() != null && StringUtil.isNotNull(friendId) && message.getFrom().contains(getAccountId(friendId)) && message.getFrom().contains(userChat)) {
						String msgType = PacketProperty.getMsgType(message);
						if (StringUtil.isNotNull(msgType) && CommonUtil.isNumeric(msgType)) {
							if (msgType.equals("0")) {// 文本
								String uid = softApplication.getOpenFireUid();
								// 显示到聊天界面
								final ChatMsgEntity entity = new ChatMsgEntity();
								// The sender's time property is preferred for the displayed date.
								// When it is empty, the current local time is used.
								entity.setDate(StringUtil.isNullOrEmpty(PacketProperty.getMsgTime(message)) ? getDate() : PacketProperty.getMsgTime(message));
								entity.setComMsg(true);
								entity.setText(message.getBody());
								entity.setSendCompleted(true);
								entity.setMsgType(msgType);
								entity.setMineOpenFireId(uid);
								entity.setFid(getAccountId(friendId));
								// 保存聊天记录到本地
								int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid, getAccountId(friendId), msgType, entity.getDate(), "", message.getBody(), "1", "", System.currentTimeMillis() + "", "");
								// 更新ChatMsgEntity
								entity.setSqliteDbId(dbid);
								// processPacket runs on a Smack thread, so the entry reaches the
								// list only through handler. The DB id is set before posting so
								// that a long-press delete can find the row.
								showChatMsgEntity(entity);
								// 更新发送/接收状态
								appDataBaseHelper.updateFriendInfoSendState(db, uid, getAccountId(friendId));
								// 更新该好友上次聊天的时间
								appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
							} else if (msgType.equals("1")) {// 语音
								final ChatMsgEntity entity = new ChatMsgEntity();
								entity.setDate(StringUtil.isNullOrEmpty(PacketProperty.getMsgTime(message)) ? getDate() : PacketProperty.getMsgTime(message));
								entity.setComMsg(true);
								entity.setText(message.getBody());
								entity.setMsgType(msgType);
								String body = message.getBody();
								String url = body;
								// A voice body may carry its duration and URL joined by "_and_".
								// For example, "3200_and_u" gives timeMillis "3200" and URL "u".
								// Without the separator the whole body is used as the URL.
								if (body.contains("_and_")) {
									String[] splitArray = body.split("_and_");
									url = splitArray[1];
									entity.setTimeMillis(splitArray[0]);
								}
								// The record is saved and shown only after the clip has downloaded
								// to a local file. A failed download shows a toast and stores
								// nothing.
								AmrLoader.download(url, new AmrLoader.AmrLoaderListener() {
									public void onAmrLoadSuccess(File file) {
										if (file != null) {
											String uid = softApplication.getOpenFireUid();
											// 显示到聊天界面
											entity.setNativePath(file.getAbsolutePath());
											entity.setSendCompleted(true);
											entity.setMineOpenFireId(uid);
											entity.setFid(getAccountId(friendId));
											// 保存聊天记录到本地
											int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid, getAccountId(friendId), msgType, entity.getDate(), "", message.getBody(), "1", file.getAbsolutePath(), System.currentTimeMillis() + "", entity.getTimeMillis());
											// 更新ChatMsgEntity
											entity.setSqliteDbId(dbid);
											showChatMsgEntity(entity);
											// 更新发送/接收状态
											appDataBaseHelper.updateFriendInfoSendState(db, uid, getAccountId(friendId));
											// 更新该好友上次聊天的时间
											appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
										}
									}

									@Override
									public void onAmrLoadFailed() {
										ToastUtil.showToast(softApplication, "下载语音失败");
									}
								});
							} else if (msgType.equals("2")) {// 图片
								final ChatMsgEntity entity = new ChatMsgEntity();
								entity.setDate(StringUtil.isNullOrEmpty(PacketProperty.getMsgTime(message)) ? getDate() : PacketProperty.getMsgTime(message));
								entity.setComMsg(true);
								entity.setMsgType(msgType);
								String url = message.getBody();
								// For images the body is the download URL itself. As with voice,
								// the entry is stored and shown only once the file is local.
								ImageLoader.download(url, new ImageLoader.ImageLoaderListener() {
									public void onImageLoadSuccess(File file) {
										if (file != null) {
											String uid = softApplication.getOpenFireUid();
											// 显示到聊天界面
											entity.setNativePath(file.getAbsolutePath());
											entity.setSendCompleted(true);
											entity.setMineOpenFireId(uid);
											entity.setFid(getAccountId(friendId));
											// 保存聊天记录到本地
											int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid, getAccountId(friendId), msgType, entity.getDate(), "", message.getBody(), "1", file.getAbsolutePath(), System.currentTimeMillis() + "", "");
											// 更新ChatMsgEntity
											entity.setSqliteDbId(dbid);
											showChatMsgEntity(entity);
											// 更新发送/接收状态
											appDataBaseHelper.updateFriendInfoSendState(db, uid, getAccountId(friendId));
											// 更新该好友上次聊天的时间
											appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
										}
									}

									@Override
									public void onImageLoadFailed() {
										ToastUtil.showToast(softApplication, "下载图片失败");
									}
								});
							}
						}
					}
				}
			};
		}
		// Re-added on every resume and removed in onPause, so the screen receives messages only
		// while in front.
		connection.addPacketListener(packetListener, filter);
	}
	
	/**
	 * 清除该人未读消息
	 */
	private void clearUnReadMsg() {
		// 清除该人未读消息
		appDataBaseHelper.clearFriendInfoUnReadMsgCount(db, openFireUid, fid);
		// 清除通知栏该人所有未读消息
		ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
		// The binder may be absent. In that case notifications are left as they are and only the
		// DB count and the listener callback are updated.
		if (chatBinder != null) {
			chatBinder.clearSingleNotification(3);
		}
		if (onReadNewMsgListener != null) {
			onReadNewMsgListener.onReadNewMsg(true);
		}
	}

	@Override
	protected void onPause() {
		// The listener is removed and dropped so the next onResume builds a new one. Playback
		// stops, and the flag set here makes the next resume reload history.
		softApplication.setCurrrentChatFriendId("");
		super.onPause();
		connection.removePacketListener(packetListener);
		packetListener = null;

		stopMusic();
		isExecuteOnPause = true;
	}

	// msg.what is the entry's message type, set in showChatMsgEntity. Types 0, 1 and 2 are handled
	// the same way: append, refresh and scroll to the last row. Any other type is dropped.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
			switch (msg.what) {
			case 0:
				mChatMsgEntityList.add(entity);
				mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
				mListView.setSelection(mListView.getCount() - 1);// 滑动到最低部
				break;
			case 1:
				mChatMsgEntityList.add(entity);
				mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
				mListView.setSelection(mListView.getCount() - 1);// 滑动到最低部
				break;
			case 2:
				mChatMsgEntityList.add(entity);
				mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
				mListView.setSelection(mListView.getCount() - 1);// 滑动到最低部
				break;
			}
		}
	};

	// Message 3 delivers the loaded history rows. Message 4 closes the progress dialog and is sent
	// after every load attempt.
	Handler secondHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				// The worker only ever attaches a List<ChatMsgEntity> to message 3, which makes
				// this cast hold.
				List<ChatMsgEntity> chatMsgEntityList = (List<ChatMsgEntity>) msg.obj;
				showChatMsgEntityHistroyList(chatMsgEntityList);
				break;
			case 4:
				ProgressUtil.dismissProgressDialog();
				break;
			}
		}
	};

	/**
	 * 得到加载历史聊天记录
	 */
	private void showChatMsgEntityHistroyList(List<ChatMsgEntity> chatMsgEntityList) {
		// A null result keeps the current list. Otherwise the list is cleared and replaced at once
		// by the loaded entries of types 0, 1 and 2.
		if (chatMsgEntityList != null) {
			if (mChatMsgEntityList != null) {
				mChatMsgEntityList.clear();
			}
			for (ChatMsgEntity chatMsgEntity : chatMsgEntityList) {
				// Types are parsed as integers. A stored type of "3", for example, is skipped,
				// leaving only text, voice and image entries.
				int type = Integer.parseInt(chatMsgEntity.getMsgType());
				if (type >= 0 && type <= 2) {
					mChatMsgEntityList.add(chatMsgEntity);
				}
			}
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
		}
	}

	/**
	 * 显示聊天记录
	 */
	private void showChatMsgEntity(ChatMsgEntity entity) {
		// Converts the type string to the handler's what value. For example, a voice entry "1"
		// becomes what 1 and is appended by handler on the main thread.
		Message msg = handler.obtainMessage();
		msg.what = Integer.parseInt(entity.getMsgType());
		msg.obj = entity;
		msg.sendToTarget();
	}

	// Used only to delay selfreply by one second. Every message it receives falls to the default
	// branch.
	Handler mmHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	
	private XMPPConnection connection;

	// Builds a file-transfer manager on a fresh connection lookup and creates an outgoing transfer
	// object for friendId. The object is not kept.
	public void testFileTransfer() {
		XMPPConnection connection = XmppConnection.getConnection(false);
		FileTransferManager fileTransferManager = new FileTransferManager(connection);
		fileTransferManager.createOutgoingFileTransfer(friendId);
	}

	public void dealLogicAfterInitView() {
		// The adapter receives the same list object that the send and receive paths modify. The
		// avatar URL is empty when friendInfo is null.
		mAdapter = new ChatMsgAdapter(this);
		mAdapter.setChattype("1");
		mAdapter.setChatMsgEntityList(mChatMsgEntityList);
		mAdapter.setFriendHeadUrl(friendInfo == null ? "" : friendInfo.getImageUrl());
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
		mAdapter.setOnHeadIconClickListener(new ChatMsgAdapter.OnHeadIconClickListener() {
			@Override
			public void onHeadIconClick(String phone, boolean isHaier, int positon) {
				// Only a non-empty phone opens the contact detail screen.
				if (StringUtil.isNotNull(phone)) {
					turnToContactDetail(phone);
				}
			}
		});
		mAdapter.setOnPlayVoiceListener(new ChatMsgAdapter.OnPlayVoiceListener() {
			@Override
			public void OnClickPlay(String nativePath, ImageView iv, boolean isComMsg, int position) {
				// Tapping the item that is playing stops it, and tapping it again replays it.
				// Tapping another item stops any playback, clears every animation flag, then plays
				// the new clip. The position check keeps get() within the list, and
				// currentNativePath records the tapped path afterwards.
				List<ChatMsgEntity> entries = mAdapter.getChatMsgEntityList();
				if (entries != null && position < entries.size()) {
					if (StringUtil.isNotNull(nativePath)) {
						if (mediaPlayer != null) {
							if (nativePath.equals(currentNativePath)) {
								if (mediaPlayer.isPlaying()) {
									stopMusic();
									entries.get(position).setPlayVoiceAnim(false);
									mAdapter.notifyDataSetChanged();
								} else {
									playMusic(nativePath);
									entries.get(position).setPlayVoiceAnim(true);
									mAdapter.notifyDataSetChanged();
								}
							} else {
								if (mediaPlayer.isPlaying()) {
									stopMusic();
									for (ChatMsgEntity chatMsgEntity : entries) {
										chatMsgEntity.setPlayVoiceAnim(false);
									}
									mAdapter.notifyDataSetChanged();
								}
								playMusic(nativePath);
								entries.get(position).setPlayVoiceAnim(true);
								mAdapter.notifyDataSetChanged();
							}
							currentNativePath = nativePath;
						}
					}
				}
			}
		});
		mAdapter.setOnClickPicListener(new ChatMsgAdapter.OnClickPicListener() {
			@Override
			public void onClickPic(String nativePath) {
				turnToLookBigPic(nativePath);
			}
		});

		mAdapter.setOnContentLongClickListener(new ChatMsgAdapter.OnContentLongClickListener() {
			@Override
			public void onContentLongClick(ChatMsgEntity chatMsgEntity, int position, List<ChatMsgEntity> chatMsgEntityList) {
				// Completed entries with a DB id get a menu, where text entries also offer copy.
				// Completed entries with id 0 get nothing. Entries not marked completed get the
				// resend dialog.
				boolean sendCompleted = chatMsgEntity.isSendCompleted();
				if (sendCompleted) {
					int sqliteDbId = chatMsgEntity.getSqliteDbId();
					if (sqliteDbId != 0) {
						String msgType = chatMsgEntity.getMsgType();
						if ("0".equals(msgType)) {
							showTextItemLongClickDialog(username, chatMsgEntity, chatMsgEntityList);
						} else {
							showItemLongClickDialog(username, chatMsgEntity, chatMsgEntityList);
						}
					}
				} else {
					showRepeatSendDialog(username, chatMsgEntity, chatMsgEntityList);
				}
			}
		});
		// The device number is sent straight over the chat without a list entry or DB row. One
		// second later a local greeting is shown as if it had come in.
		if ("CONTACTUS".equals(fromPage)) {
			simpleSendTextMsg("我的设备号是："+mDevice.friendId);
			mmHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					selfreply();
				}
			}, 1000);
		}
	}
	
	// Builds the greeting as an incoming text entry and posts it. It is then saved with the same
	// state value incoming text uses, "1". The id is set on the same object after posting, so the
	// shown entry gets it too.
	private void selfreply(){
		String uid = softApplication.getOpenFireUid();
		ChatMsgEntity entity=new ChatMsgEntity();
		entity.setDate(SimpleUtil.getnowtime());
		entity.setComMsg(true);
		entity.setText("您好，我是插控在线服务，请问有什么可以帮助您的？");
		entity.setSendCompleted(true);
		entity.setMsgType("0");
		entity.setMineOpenFireId(uid);
		entity.setFid(getAccountId(friendId));
		showChatMsgEntity(entity);
		int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid, getAccountId(friendId), "0", entity.getDate(), "", "您好，我是插控在线服务，请问有什么可以帮助您的？", "1", "", System.currentTimeMillis() + "", "");
		// 更新ChatMsgEntity
		entity.setSqliteDbId(dbid);
		// 更新发送/接收状态
		appDataBaseHelper.updateFriendInfoSendState(db, uid, getAccountId(friendId));
		// 更新该好友上次聊天的时间
		appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
	}

	/**
	 * 显示重新发送的对话框
	 */
	private void showRepeatSendDialog(String title, final ChatMsgEntity chatMsgEntity, final List<ChatMsgEntity> chatMsgEntityList) {
		// The entry is passed back as repeatEntity, so the send methods reuse it instead of adding
		// a new list item. Types other than 0, 1 and 2 are ignored.
		final String[] items = new String[] { "重发消息" };
		AlertDialog alertDialog = new AlertDialog.Builder(ChatForServiceActivity.this).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {// 重发消息
					String msgType = chatMsgEntity.getMsgType();
					if ("2".equals(msgType)) {
						sendImageMessage(chatMsgEntity.getNativePath(), org.jivesoftware.smack.packet.Message.Type.chat, chatMsgEntity);
					} else if ("0".equals(msgType)) {
						sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, chatMsgEntity);
					} else if ("1".equals(msgType)) {
						sendVoiceMessage(chatMsgEntity.getTimeMillis(), chatMsgEntity.getNativePath(), org.jivesoftware.smack.packet.Message.Type.chat, chatMsgEntity);
					}
				}
			}
		}).create();
		alertDialog.show();
	}

	/**
	 * 显示长按的对话框
	 */
	private void showItemLongClickDialog(String title, final ChatMsgEntity chatMsgEntity, final List<ChatMsgEntity> chatMsgEntityList) {
		// Each list removal happens only when the DB delete reports success. Delete-all uses
		// openFireUid and fid, so it covers this peer only.
		final String[] items = new String[] { "删除本条消息", "删除全部消息" };
		AlertDialog alertDialog = new AlertDialog.Builder(ChatForServiceActivity.this).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {// 删除本条消息
					int sqliteDbId = chatMsgEntity.getSqliteDbId();
					boolean flag = appDataBaseHelper.deleteChatRecordInfoById(db, sqliteDbId);
					if (flag) {
						chatMsgEntityList.remove(chatMsgEntity);
						mAdapter.notifyDataSetChanged();
					}
				} else if (which == 1) {// 删除全部消息
					boolean flag = appDataBaseHelper.deleteSomeoneAllChatRecord(db, openFireUid, fid);
					if (flag) {
						chatMsgEntityList.clear();
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}).create();
		alertDialog.show();
	}

	@SuppressWarnings("deprecation")
	private void showTextItemLongClickDialog(String title, final ChatMsgEntity chatMsgEntity, final List<ChatMsgEntity> chatMsgEntityList) {
		// Copy takes index 0 here, which shifts the delete options to indexes 1 and 2. A null text
		// is copied as an empty string.
		final String[] items = new String[] { "复制本条消息", "删除本条消息", "删除全部消息" };
		AlertDialog alertDialog = new AlertDialog.Builder(ChatForServiceActivity.this).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {// 复制本条消息
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboardManager.setText(chatMsgEntity.getText() == null ? "" : chatMsgEntity.getText());
				} else if (which == 1) {// 删除本条消息
					int sqliteDbId = chatMsgEntity.getSqliteDbId();
					boolean flag = appDataBaseHelper.deleteChatRecordInfoById(db, sqliteDbId);
					if (flag) {
						chatMsgEntityList.remove(chatMsgEntity);
						mAdapter.notifyDataSetChanged();
					}
				} else if (which == 2) {// 删除全部消息
					boolean flag = appDataBaseHelper.deleteSomeoneAllChatRecord(db, openFireUid, fid);
					if (flag) {
						chatMsgEntityList.clear();
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}).create();
		alertDialog.show();
	}

	/**
	 * 点击大头像，转到好友详情界面
	 * 
	 * @param phone
	 */
	private void turnToContactDetail(String phone) {
		// friendNameList is filled asynchronously by getFriendList. Only a phone found in a
		// non-empty list sends isRomoveFromList false; every other case opens the add-friend mode.
		Intent intent = new Intent(ChatForServiceActivity.this, ContactDetailActivity.class);
		intent.putExtra("friendId", phone);
		if (friendNameList != null && !friendNameList.isEmpty()) {
			if (friendNameList.contains(phone)) {
				intent.putExtra("isRomoveFromList", false);// 是监听者好友
			} else {
				intent.putExtra("isAddFriend", true);// 非监听者好友(加好友界面)
			}
		} else {
			intent.putExtra("isAddFriend", true);// 非监听者好友(加好友界面)
		}
		startActivity(intent);
	}

	private void turnToLookBigPic(String nativePath) {
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.iv_common_more:
			Intent settingIntent = new Intent();
			settingIntent.putExtra("fid", fid);
			settingIntent.putExtra("fname", username);
			settingIntent.putExtra("jumppage", "1"); // 需区分是从单聊设置界面还是归属设置界面进来的
			settingIntent.setClass(ChatForServiceActivity.this, SingleChatSettingActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.tv_common_comp:
			if (StringUtil.isNotNull(fid)) {
				Intent intent = new Intent(getApplicationContext(), ChatDetail.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_send:// 发送文本消息
			sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, null);
			break;
		case R.id.ll_picture:// 从相册读取照片
			doPickPhotoFromGallery();
			break;
		case R.id.ll_camera:// 点击拍照
			doTakePhoto();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All results go to the image handler, which acts only on RESULT_OK.
		dealWithUploadImageOnActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * 选择图片，得到其路径，上传图片(图片显示在聊天界面)
	 */
	private void dealWithUploadImageOnActivityResult(int requestCode, int resultCode, Intent data) {
		// onActivityResult runs before onResume. Clearing isExecuteOnPause here keeps the
		// returning resume from reloading history over the image just sent.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 照片已选好，上传图片
				if (data != null) {
					isExecuteOnPause = false;
					ContentResolver cr = getContentResolver();
					Uri uri = data.getData();
					// A gallery pick returns a content Uri, which ImageUtil resolves to a file
					// path.
					imgPath = ImageUtil.getUriString(uri, cr);
					sendImageMessage(imgPath, org.jivesoftware.smack.packet.Message.Type.chat, null);
				}
				break;
			case CAMERA_WITH_DATA:// 照相机照相成功，上传图片
				isExecuteOnPause = false;
				// The camera writes to the EXTRA_OUTPUT file, so the path comes from
				// mCurrentPhotoFile rather than from the result data.
				imgPath = mCurrentPhotoFile.getPath();
				sendImageMessage(imgPath, org.jivesoftware.smack.packet.Message.Type.chat, null);
				break;
			}
		}
	}

	private void sendImageMessage(String imagePath, final org.jivesoftware.smack.packet.Message.Type type, final ChatMsgEntity repeatEntity) {
	}

	/**
	 * 重新登录OpenFire
	 */
	private void reloginOpenFire() {
		// Asks the chat service to log in again when a binder is present. Otherwise it does
		// nothing.
		ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
		if (chatBinder != null) {
			chatBinder.relogin();
		}
	}

	/**
	 * 从相册读取图片
	 */
	protected void doPickPhotoFromGallery() {
		// getPhotoPickIntent does not use the file; the chosen image comes back as a Uri. A
		// missing gallery app shows a toast instead of crashing.
		try {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "not find photo", Toast.LENGTH_LONG).show();
		}
	}

	private void doTakePhoto() {
		// The camera path needs external storage, because the photo is written under PHOTO_DIR.
		if (!SDcardUtil.isHasSdcard()) {
			ToastUtil.showToast(softApplication, "没有SDCard");
			return;
		}
		try {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有照相机程序", Toast.LENGTH_LONG).show();
		}
	}

	// Names the file from the current time to the second, with a literal IMG prefix and a .jpg
	// suffix. Two shots within the same second get the same name.
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public static Intent getPhotoPickIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	public static Intent getTakePickIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// EXTRA_OUTPUT makes the camera app write the full image to this file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * 发送语音消息
	 */
	public void sendVoiceMessage(String timeMillis, String nativePath, final org.jivesoftware.smack.packet.Message.Type type, final ChatMsgEntity repeatEntity) {
		// With no network or no file path it only shows a toast. For a new message it appends an
		// outgoing voice entry marked completed and scrolls to it.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(softApplication, R.string.network_is_not_available);
		} else {
			if (StringUtil.isNullOrEmpty(nativePath)) {
				ToastUtil.showToast(softApplication, "发送失败，未获取到音频文件的路径");
			} else {
				if (repeatEntity == null) {
					ChatMsgEntity entity = new ChatMsgEntity();
					entity.setDate(getDate());
					entity.setTimeMillis(timeMillis);
					entity.setComMsg(false);
					entity.setMsgType("1");
					entity.setText("");
					entity.setSendCompleted(true);
					entity.setNativePath(nativePath);
					entity.setMineOpenFireId(softApplication.getOpenFireUid());
					mChatMsgEntityList.add(entity);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				}
			}
		}
	}

	private void sendTextMessage(final org.jivesoftware.smack.packet.Message.Type type, final ChatMsgEntity repeatEntity) {
		// Without a network it only shows a toast. Text that trims to empty, for example "   ", is
		// rejected unless an entry is being resent.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(softApplication, R.string.network_is_not_available);
		} else {
			final String contString = mEditTextContent.getText().toString().trim();
			if (StringUtil.isNotNull(contString) || repeatEntity != null) {
				ChatMsgEntity target = repeatEntity;
				if (repeatEntity == null) {
					ChatMsgEntity entity = new ChatMsgEntity();
					entity.setDate(getDate());
					entity.setComMsg(false);
					entity.setText(contString);
					entity.setSendCompleted(true);
					entity.setMsgType("0");
					entity.setMineOpenFireId(softApplication.getOpenFireUid());
					mChatMsgEntityList.add(entity);
					target = entity;
					mAdapter.notifyDataSetChanged();
					mEditTextContent.setText("");
					mListView.setSelection(mListView.getCount() - 1);
				}

				// The order matters here. The progress bar is shown on the item being sent, then the
				// message is sent and marked completed, then it is saved with state "0" and its DB
				// id is attached to that same item.
				try {
					target.setShowProgressbar(true);
					
					org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
					// The body comes from target, so a resend sends the stored text rather than
					// the edit box.
					msg.setBody(target.getText());
					PacketProperty.setMsgType(msg, "0");
					msg.setType(type);
					// Receivers of this app's messages use this time property as the displayed
					// date, as this class's own listener does.
					PacketProperty.setMsgTime(msg, DateUtil.yyyy_MM_dd_HHmmss.format(new Date()));
					chat.sendMessage(msg);
					target.setSendCompleted(true);
					
					String uid = softApplication.getOpenFireUid();
					// 保存聊天记录到本地
					int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid, fid, "0", DateUtil.yyyy_MM_dd_HHmmss.format(new Date()), target.getText(), "", "0", "", System.currentTimeMillis() + "", "");
					// 更新ChatMsgEntity
					target.setSqliteDbId(dbid);
					// 更新发送/接收状态
					appDataBaseHelper.updateFriendInfoSendState(db, uid, fid);
					//更新该好友上次聊天的时间
					appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
				} catch (IllegalStateException e) {
					// Smack's not-connected state triggers a relogin. The entry is marked not
					// completed, so a later long-press offers resend.
					reloginOpenFire();
					ToastUtil.showToast(softApplication, "未连接至IM服务器");
					e.printStackTrace();
					target.setSendCompleted(false);
				} catch (Exception e) {
					ToastUtil.showToast(softApplication, "文本发送异常失败");
					e.printStackTrace();
					target.setSendCompleted(false);
				} finally {
					// Runs on success and failure alike, hiding the progress bar and redrawing the
					// entry's new state.
					target.setShowProgressbar(false);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				ToastUtil.showToast(softApplication, "发送信息不能为空");
			}
		}
	}

	private String getDate() {
		// Shared date format for outgoing entries and packet time properties.
		return DateUtil.yyyy_MM_dd_HHmmss.format(new Date());
	}

	/**
	 * 拦截后退事件-完成表情取消功能
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the face panel when it is open and consumes the event. Only a second
		// press reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FaceRelativeLayout faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
			boolean hideFaceView = faceRelativeLayout.hideFaceView();
			if (hideFaceView) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 获取用户名
	 */
	private String getAccountId(String from) {
		// Returns the part before the first '@'. For example, "abc@host/res" gives "abc", while
		// "abc", empty or null give null.
		if (StringUtil.isNullOrEmpty(from)) {
			return null;
		} else if (from.contains("@")) {
			return from.split("\\@")[0];
		} else {
			return null;
		}
	}

	// Static accessors, so the listener is shared by all instances of this screen.
	public static OnReadNewMsgListener getOnReadNewMsgListener() {
		return onReadNewMsgListener;
	}

	public static void setOnReadNewMsgListener(OnReadNewMsgListener onReadNewMsgListener) {
		ChatForServiceActivity.onReadNewMsgListener = onReadNewMsgListener;
	}

	// Callback told that this screen has read a peer's new messages.
	public interface OnReadNewMsgListener {
		void onReadNewMsg(boolean isRead);
	}

	/**
	 * 获取好友列表
	 */
	private synchronized void getFriendList() {
		// synchronized covers only starting the thread. The worker clears the list, then re-adds
		// unfiled roster entries whose subscription is both, from or to. Because the list is
		// synchronized, turnToContactDetail may read it at the same time and see it partly filled.
		// Errors are only printed.
		Thread loadThread = new Thread() {
			public void run() {
				try {
					XMPPConnection conn = XmppConnection.getConnection(true);
					Roster roster = conn.getRoster();
					friendNameList.clear();
					Collection<RosterEntry> unfiledEntries = roster.getUnfiledEntries();
					for (RosterEntry rosterEntry : unfiledEntries) {
						String name = rosterEntry.getType().name();
						if (RosterPacket.ItemType.both.name().equals(name) || RosterPacket.ItemType.from.name().equals(name) || RosterPacket.ItemType.to.name().equals(name)) {
							friendNameList.add(Utils.getJidToUsername(rosterEntry.getUser()));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		loadThread.start();
	}

	@SuppressWarnings("deprecation")
	public void simpleSendTextMsg(String msgText) {
		org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
		msg.setBody(msgText);
		PacketProperty.setMsgType(msg, "0");
		msg.setType(org.jivesoftware.smack.packet.Message.Type.chat);
		PacketProperty.setMsgTime(msg, DateUtil.yyyy_MM_dd_HHmmss.format(new Date()));
		try {
			chat.sendMessage(msg);
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
