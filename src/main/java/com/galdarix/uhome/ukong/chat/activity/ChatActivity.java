/*
 * Runs a one-to-one XMPP text chat screen backed by a local SQLite chat history, with received
 * voice and image messages downloaded before display. History is read in pages on a background
 * thread and prepended to mChatMsgEntityList, the list shared with ChatMsgAdapter, through
 * secondHandler. Received chat packets reach a PacketListener that is registered in onResume and
 * removed in onPause; each is saved to the database and appended through handler. Outgoing text
 * goes through sendTextMessage, which appends the entry first and then marks its progress,
 * delivery state and database id on the adapter's last item. dealLogicAfterInitView relies on the
 * views looked up in initView, and the history loader relies on mAdapter existing.
 */
package com.galdarix.uhome.ukong.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.chat.activity2.FriendDetailActivity;
import com.galdarix.uhome.ukong.chat.activity2.SingleChatSettingActivity;
import com.galdarix.uhome.ukong.chat.adapter.ChatMsgAdapter;
import com.galdarix.uhome.ukong.chat.bean.ChatMsgEntity;
import com.galdarix.uhome.ukong.chat.uploadvoice.AmrLoader;
import com.galdarix.uhome.ukong.chat.uploadvoice.ImageLoader;
import com.galdarix.uhome.ukong.chat.view.FaceRelativeLayout;
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.framework.RepeatedClickHandler;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.db.AppDataBaseHelper;
import com.galdarix.uhome.ukong.friend.activity.ChatDetail;
import com.galdarix.uhome.ukong.service.ChatService;
import com.galdarix.uhome.ukong.service.util.ChatServiceHandler;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.DateUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.ProgressUtil;
import com.galdarix.uhome.ukong.util.SDcardUtil;
import com.galdarix.uhome.ukong.util.SimpleUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.util.Utils;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * 聊天页面
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class ChatActivity extends BaseActivity {

	// Full peer address as received in the intent, which may include an '@' part; fid holds only
	// the part before '@'.
	private String friendId;
	private String fid;// 好友账号Id
	private String fromPage;// 从哪个页面进入聊天页面
	private String username;// 好友昵称
	private Chat chat;
	private ChatManager chatManager;
	private ListView mListView;
	private FriendInfo friendInfo;

	private List<String> friendNameList;
	private ImageView iv_common_more;

	private XMPPConnection connection;
	private PacketListener packetListener;

	protected RepeatedClickHandler repeatedClickHandler;

	// Latest created instance, set in onCreate and cleared in onDestroy only while it still points
	// at the instance being destroyed.
	private static ChatActivity chatactivity;

	// The same list object is handed to the adapter, so every add, remove or clear here must be
	// followed by notifyDataSetChanged on the adapter.
	private List<ChatMsgEntity> mChatMsgEntityList = new ArrayList<ChatMsgEntity>();
	private ChatMsgAdapter mAdapter;
	private String openFireUid;
	private EditText mEditTextContent;

	private Button mBtnSend;

	private MediaPlayer mediaPlayer;

	// Path of the voice file last passed to the play listener, used to tell a tap on the clip
	// already loaded from a tap on a different clip.
	private String currentNativePath = "";


	public static ChatActivity getchatactivity() {
		return chatactivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.log("onCreate");
		// Before the base class sets up, the first ChatActivity found in the application's list of
		// living activities is finished and then removed from that list.
		chatactivity = this;
		if (SoftApplication.unDestroyActivityList != null) {
			Activity obj = null;
			for (Activity activity : SoftApplication.unDestroyActivityList) {
				@SuppressWarnings("rawtypes")
				Class clazz = activity.getClass();
				String clazzName = clazz.getName();
				if (clazzName.equals(ChatActivity.class.getName())) {
					obj = activity;
					activity.finish();
					break;
				}
			}
			if (obj != null) {
				if (SoftApplication.unDestroyActivityList.contains(obj)) {
					SoftApplication.unDestroyActivityList.remove(obj);
				}
			}
		}
		super.onCreate(savedInstanceState);
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_chat);
	}

	@Override
	public void dealLogicBeforeInitView() {
		friendNameList = new ArrayList<String>();
		appDataBaseHelper = AppDataBaseHelper.getInstance(this);
		db = appDataBaseHelper.getWritableDatabase();
		if (softApplication.isLogin()) {
			openFireUid = softApplication.getOpenFireUid();
		}
		Intent intent = getIntent();
		friendId = intent.getStringExtra("FRIENDID");
		userChat = intent.getStringExtra("user");
		username = intent.getStringExtra("username");
		fromPage = intent.getStringExtra("fromPage");
		// For example "alice@server/res" gives "alice", while a null or empty friendId gives null,
		// which later makes the history loader skip its query.
		fid = getAccountId(friendId);
		friendInfo = appDataBaseHelper.getFriendInfoByFid(db, fid,
				softApplication.getUserInfo().user_id);
		// A stored nickname for this friend, if one exists, replaces the name passed in the
		// intent.
		if (friendInfo != null && StringUtil.isNotNull(friendInfo.getNickname())) {
			username = friendInfo.getNickname();
		}
		// Announcing presence and creating the Chat can throw when the connection is not usable;
		// in that case the chat service binder is asked to log in again, and chat stays unset
		// until IMReconnectListen builds it.
		connection = XmppConnection.getConnection(true);
		chatManager = connection.getChatManager();
		try {
			Presence presence = new Presence(Presence.Type.available);
			connection.sendPacket(presence);
			chat = chatManager.createChat(friendId, null);
		} catch (Exception e) {
			reloginOpenFire();
		}
	}

	@Override
	public void IMReconnectListen(boolean result) {
		// On a successful reconnect, the connection, ChatManager and Chat are rebuilt because the
		// old ones belong to the previous connection.
		super.IMReconnectListen(result);
		if (result) {
			LogUtil.e("IM重连成功");
			connection = XmppConnection.getConnection(true);
			chatManager = connection.getChatManager();
			chat = chatManager.createChat(friendId, null);
			try {
				// Presence is only sent on an authenticated connection; otherwise the user is told
				// and another relogin is requested.
				if (null != connection && connection.isAuthenticated()) {
					Presence presence = new Presence(Presence.Type.available);
					connection.sendPacket(presence);
				} else {
					ToastUtil.showToast(getApplicationContext(), "连接服务器异常");
					reloginOpenFire();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listener was registered on the old connection, so it is added again to the new
			// one with the same chat-type filter used in onResume.
			if (packetListener != null) {
				PacketFilter filter = new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat);
				connection.addPacketListener(packetListener, filter);
			}
		} else {
			LogUtil.e("IM重连失败");
		}
	}

	private void stopMusic() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	// Unlike stopMusic, this releases the player and nulls the field, so the play listener and
	// playMusic, which both check for null, do nothing afterwards.
	private void destoryMusic() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onStop() {
		// Each time the screen stops, all stored chat records between the current user and the
		// fixed id "customerservice_lv" are deleted.
		appDataBaseHelper.deleteSomeoneAllChatRecord(db,
				softApplication.getOpenFireUid(), "customerservice_lv");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destoryMusic();
		// The comparison keeps a newer instance's static reference from being wiped when an older
		// instance is destroyed later.
		if (chatactivity == this) {
			chatactivity = null;
		}
	}

	// Ignores the call while a clip is already playing; otherwise it resets the player and
	// prepares the file synchronously before starting it, and an IOException from a missing or
	// unreadable file is only printed.
	private void playMusic(String nativePath) {
		if (!StringUtil.isNullOrEmpty(nativePath) && mediaPlayer != null
				&& !mediaPlayer.isPlaying()) {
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

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity is reused for a different peer, so the identity fields, shown list and
		// end-of-history flag are reset before history is reloaded.
		friendId = intent.getStringExtra("FRIENDID");
		userChat = intent.getStringExtra("user");
		username = intent.getStringExtra("username");
		fromPage = intent.getStringExtra("fromPage");
		fid = getAccountId(friendId);
		mChatMsgEntityList.clear();
		mAdapter.notifyDataSetChanged();
		isMsgEnd = false;
		getChatMsgEntityHistroyList();
		// The Chat is rebuilt for the new friendId so outgoing messages go to the new peer.
		chat = chatManager.createChat(friendId, null);
	}

	// Guard that stops a second history query from starting while one is still running; it is
	// cleared in the worker's finally block.
	private boolean isGettingMsg = false;
	// Set once a history query returns nothing, after which scrolling to the top stops asking for
	// more; reset by onNewIntent.
	private boolean isMsgEnd = false;

	// Reads one batch of stored messages for the current user and friend on a worker thread,
	// passing the adapter's current item count to the database helper.
	private void getChatMsgEntityHistroyList() {
		if (!isGettingMsg) {
			isGettingMsg = true;
			ExecutorService executor = Executors.newCachedThreadPool();
			executor.execute(new Runnable() {
				public void run() {
					try {
						if (StringUtil.isNotNull(openFireUid)
								&& StringUtil.isNotNull(fid)) {
							// Nothing is queried when either id is missing, for example before
							// login when openFireUid is still null.
							final List<ChatMsgEntity> chatMsgEntityList = appDataBaseHelper
									.getChatMsgEntityListFromDB(db, openFireUid,
											fid, mAdapter.getCount());
							if (chatMsgEntityList != null
									&& chatMsgEntityList.size() > 0) {
								final int len = chatMsgEntityList.size();
								// The list is changed on secondHandler's thread rather than on
								// this worker thread because the adapter reads the same list.
								secondHandler.post(new Runnable() {
									public void run() {
										// Walking the batch backwards and inserting each item at
										// index 0 keeps the batch's own order: for [a, b, c] the
										// steps give [c], then [b, c], then [a, b, c], all ahead
										// of the entries already shown.
										for (int i = len - 1; i >= 0; i--) {
											ChatMsgEntity temp = chatMsgEntityList
													.get(i);
											// Entries that contains reports as already present are
											// skipped, so loading the same rows twice does not
											// show them twice.
											if (!mChatMsgEntityList.contains(temp)) {
												mChatMsgEntityList.add(0, temp);
											}
										}
									}
								});
								// Updates the friend's send state in the database after reading
								// this batch.
								appDataBaseHelper.updateFriendInfoSendState(db,
										openFireUid, fid);
								// This message is queued on the same handler after the insert
								// runnable, so the list has already grown when case 3 calls
								// notifyDataSetChanged.
								secondHandler.obtainMessage(3,
										chatMsgEntityList.size()).sendToTarget();
							} else {
								// An empty or null batch means there is no older history left.
								isMsgEnd = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						isGettingMsg = false;
					}
				}
			});
		}

	}

	/**
	 * 初始化页面数据
	 */
	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		iv_common_more = (ImageView) findViewById(R.id.iv_common_more);
		iv_common_more.setVisibility(View.VISIBLE);
		iv_common_more.setImageResource(R.drawable.setting_pic2);
		iv_common_more.setOnClickListener(this);
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.tv_common_comp).setOnClickListener(this);
		tv_friend_name = (TextView) findViewById(R.id.tv_common_title);
		// Removes the literal prefix "ckrhu_" wherever it appears in the title; username must be
		// non-null here.
		tv_friend_name.setText(username.replace("ckrhu_", ""));
		findViewById(R.id.ll_picture).setOnClickListener(this);
		findViewById(R.id.ll_camera).setOnClickListener(this);
		FaceRelativeLayout faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		// Tapping inside the emoji panel hides the soft keyboard; text from the panel is not sent
		// through this listener.
		faceRelativeLayout
				.setHandlerClickListener(new FaceRelativeLayout.OnFaceClickListener() {

					@Override
					public void HandlerClickListener() {
						CommonUtil.hideSoftKey(ChatActivity.this);
					}

					@Override
					public void sendText(String showText, String content) {
					}
				});
	}

	// Appends one message built by showChatMsgEntity and scrolls to the bottom; msg.what is the
	// message type, and types 0, 1 and 2 are treated the same, while any other number is dropped.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The cast happens before the switch, so every message sent to this handler must carry
			// a ChatMsgEntity or null in obj.
			ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
			switch (msg.what) {
				case 0:// 文本
					mChatMsgEntityList.add(entity);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
					break;
				case 1:// 语音
					mChatMsgEntityList.add(entity);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
					break;
				case 2:// 图片
					mChatMsgEntityList.add(entity);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
					break;
				default:
					break;
			}

		}
	};
	// Case 3 follows a history batch and carries its size; case 4 closes the progress dialog.
	Handler secondHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 3:
					// Example: after 20 older rows are prepended, the old first item is at
					// position 20 and selecting position 18 keeps it in view with two earlier
					// messages above it.
					final int index = ((Integer) msg.obj).intValue();
					mAdapter.notifyDataSetChanged();
					mListView.post(new Runnable() {
						public void run() {
							// The selection is posted to the list so it runs after the list has
							// laid out the new rows.
							mListView.setSelection(index - 2);
						}
					});
					break;
				case 4:
					ProgressUtil.dismissProgressDialog();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 显示消息内容
	 */
	private void showChatMsgEntity(ChatMsgEntity entity) {
		Message msg = handler.obtainMessage();
		// Integer.parseInt throws on a non-numeric type; received packets are set to "0" before
		// reaching here when their type is missing or not numeric.
		msg.what = Integer.parseInt(entity.getMsgType());
		msg.obj = entity;
		msg.sendToTarget();
	}

	/**
	 * 初始化页面数据后的逻辑处理
	 */
	@Override
	public void dealLogicAfterInitView() {
		// Chat type "1" and the shared message list are set before the list is bound and before
		// the first history load, which reads mAdapter's count.
		mAdapter = new ChatMsgAdapter(this);
		mAdapter.setChattype("1");
		mAdapter.setChatMsgEntityList(mChatMsgEntityList); // 把消息的list传给适配器
		if (friendInfo != null) {
			mAdapter.setFriendHeadUrl(friendInfo.getImageUrl());
		} else {
			mAdapter.setFriendHeadUrl("");
		}
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		getChatMsgEntityHistroyList();
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					// When scrolling stops with the first row visible, the next older batch is
					// requested unless the end has been reached; isGettingMsg drops requests that
					// overlap a running load.
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// 滑到顶部时加载更早的消息
						if (mListView.getFirstVisiblePosition() == 0) {
							if (!isMsgEnd) {
								getChatMsgEntityHistroyList();
							}
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 快速滑动时
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 正在滚动时
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// 点击头像事件
		mAdapter.setOnHeadIconClickListener(new ChatMsgAdapter.OnHeadIconClickListener() {
			@Override
			public void onHeadIconClick(String phone, boolean bool, int positon) {
				if (StringUtil.isNotNull(phone)) {
					turnToContactDetail(phone);
				}
			}
		});

		// One player is shared by all voice items, so only one clip plays at a time.
		mediaPlayer = new MediaPlayer();
		// 播放语音事件
		mAdapter.setOnPlayVoiceListener(new ChatMsgAdapter.OnPlayVoiceListener() {
			@Override
			public void OnClickPlay(String nativePath, ImageView iv,
									boolean isComMsg, int position) {
				// Nothing happens if the position is outside the adapter's list, the path is empty
				// or the player has been released.
				List<ChatMsgEntity> chatMsgEntityList2 = mAdapter
						.getChatMsgEntityList();
				if (chatMsgEntityList2 != null
						&& position < chatMsgEntityList2.size()
						&& StringUtil.isNotNull(nativePath)
						&& mediaPlayer != null) {
					// A tap on the same clip toggles between stopping and playing it and flips
					// that item's animation to match.
					if (nativePath.equals(currentNativePath)) {
						if (mediaPlayer.isPlaying()) {
							stopMusic();
							chatMsgEntityList2.get(position).setPlayVoiceAnim(
									false);
							mAdapter.notifyDataSetChanged();
						} else {
							playMusic(nativePath);
							chatMsgEntityList2.get(position).setPlayVoiceAnim(
									true);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// A tap on a different clip first stops playback and clears every item's
						// animation, so playMusic, which ignores calls while playing, can then
						// start the new file.
						if (mediaPlayer.isPlaying()) {
							stopMusic();
							for (ChatMsgEntity chatMsgEntity2 : chatMsgEntityList2) {
								chatMsgEntity2.setPlayVoiceAnim(false);
							}
							mAdapter.notifyDataSetChanged();
						}
						playMusic(nativePath);
						chatMsgEntityList2.get(position).setPlayVoiceAnim(true);
						mAdapter.notifyDataSetChanged();
					}
					// Recorded even when the tap only stopped playback, so the next tap on the
					// same clip starts it again.
					currentNativePath = nativePath;
				}
			}
		});

		// 查看大图点击事件
		mAdapter.setOnClickPicListener(new ChatMsgAdapter.OnClickPicListener() {
			@Override
			public void onClickPic(String nativePath) {
				turnToLookBigPic(nativePath);
			}
		});

		mAdapter.setOnContentLongClickListener(new ChatMsgAdapter.OnContentLongClickListener() {
			@Override
			public void onContentLongClick(final ChatMsgEntity chatMsgEntity,
										   final int position, final List<ChatMsgEntity> chatMsgEntityList) {
				// A completed message gets the copy/delete menu only once it has a non-zero
				// database id, which sendTextMessage attaches after saving; an incomplete one gets
				// the resend menu.
				if (chatMsgEntity.isSendCompleted()) {
					if (chatMsgEntity.getSqliteDbId() != 0) {
						// Type "0" is text, which gets the extra copy option.
						if ("0".equals(chatMsgEntity.getMsgType())) {
							showTextItemLongClickDialog(username,
									chatMsgEntity, chatMsgEntityList);
						} else {
							showItemLongClickDialog(username, chatMsgEntity,
									chatMsgEntityList);
						}
					}
				} else {
					showRepeatSendDialog(username, chatMsgEntity, chatMsgEntityList);
				}
			}
		});

		// Entering from "CONTACTUS" sends the device id as the first message, reloads history, and
		// one second later shows a built-in greeting as if the peer had sent it.
		if ("CONTACTUS".equals(fromPage)) {
			mEditTextContent.setText("我的设备号是：" + softApplication.getContactus_devID());
			// performClick fires the send button's listener, so the pre-filled text goes through
			// the same send path as a user tap.
			mBtnSend.performClick();
			getChatMsgEntityHistroyList();
			mmHandler.postDelayed(new Runnable() {
				public void run() {
					selfreply();
				}
			}, 1000);
		}
	}

	Handler mmHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	// Shows and stores a fixed greeting as a received text message without any network traffic,
	// then updates the friend's send state and last chat time like a real incoming message.
	private void selfreply() {
		final String mineOpenFireId = softApplication.getOpenFireUid();
		final ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(SimpleUtil.getnowtime());
		entity.setComMsg(true);// 别人发送信息true
		entity.setText("您好，我是插控在线服务，请问有什么可以帮助您的？");
		entity.setSendCompleted(true);
		entity.setMsgType("0");
		entity.setMineOpenFireId(mineOpenFireId);
		entity.setFid(getAccountId(friendId));
		showChatMsgEntity(entity);
		// Same argument layout as the incoming text branch in processPacket: empty sixth argument,
		// body seventh, then "1".
		int dbid = appDataBaseHelper.saveChatRecordInfo(db, mineOpenFireId,
				getAccountId(friendId), "0",
				entity.getDate(), "", "您好，我是插控在线服务，请问有什么可以帮助您的？", "1", "",
				System.currentTimeMillis() + "", "");
		entity.setSqliteDbId(dbid);
		appDataBaseHelper.updateFriendInfoSendState(db, mineOpenFireId,
				getAccountId(friendId));
		appDataBaseHelper.updateFriendInfoLastChatTime(db, mineOpenFireId, fid);
	}

	/**
	 * msg发送状态为false，重发消息
	 */
	private void showRepeatSendDialog(String title,
									  final ChatMsgEntity chatMsgEntity,
									  final List<ChatMsgEntity> chatMsgEntityList) {
		String[] items = new String[] { "重发消息" };
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							String msgType = chatMsgEntity.getMsgType();
							// 只有文本消息支持重发
							if ("0".equals(msgType)) {
								// Only text can be resent; choosing resend on any other type does
								// nothing.
								sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, chatMsgEntity);
							}
						}
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * 删除msg记录
	 */
	private void showItemLongClickDialog(String title,
			final ChatMsgEntity chatMsgEntity,
			final List<ChatMsgEntity> chatMsgEntityList) {
		String[] items = new String[] { "删除本条消息", "删除全部消息" };
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// The row is deleted by its database id, and the entry is removed from
							// the shown list only when the database reports success.
							int sqliteDbId = chatMsgEntity.getSqliteDbId();
							boolean bool = appDataBaseHelper
									.deleteChatRecordInfoById(db, sqliteDbId);
							if (bool) {
								chatMsgEntityList.remove(chatMsgEntity);
								mAdapter.notifyDataSetChanged();
							}
						} else if (which == 1) {
							// Deletes every stored record between this user and fid, then empties
							// the shown list if that succeeded.
							boolean bool = appDataBaseHelper
									.deleteSomeoneAllChatRecord(db,
											openFireUid, fid);
							if (bool) {
								chatMsgEntityList.clear();
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}).create();
		alertDialog.show();
	}

	private void showTextItemLongClickDialog(String title,
			final ChatMsgEntity chatMsgEntity,
			final List<ChatMsgEntity> chatMsgEntityList) {
		String[] items = new String[] { "复制本条消息", "删除本条消息", "删除全部消息" };
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// A null message text is copied as an empty string.
							ClipboardManager clipboardManager = (ClipboardManager) ChatActivity.this
									.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboardManager
									.setText(chatMsgEntity.getText() == null ? ""
											: chatMsgEntity.getText());
						} else if (which == 1) {
							int sqliteDbId = chatMsgEntity.getSqliteDbId();
							boolean bool = appDataBaseHelper
									.deleteChatRecordInfoById(db, sqliteDbId);
							if (bool) {
								chatMsgEntityList.remove(chatMsgEntity);
								mAdapter.notifyDataSetChanged();
							}
						} else if (which == 2) {
							boolean bool = appDataBaseHelper
									.deleteSomeoneAllChatRecord(db,
											openFireUid, fid);
							if (bool) {
								chatMsgEntityList.clear();
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}).create();
		alertDialog.show();
	}

	private void turnToLookBigPic(String nativePath) {
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.iv_common_more:
			Intent intent2 = new Intent();
			intent2.putExtra("fid", fid);
			intent2.putExtra("fname", username);
			intent2.putExtra("jumppage", "1");
			intent2.setClass(this, SingleChatSettingActivity.class);
			startActivity(intent2);

			break;
		// The detail screen opens only when a friend account id is known and is not given any
		// extras.
		case R.id.tv_common_comp:
			if (StringUtil.isNotNull(fid)) {
				Intent intent = new Intent(
						getApplicationContext(),
						ChatDetail.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_send:
			sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, null);
			break;
		case R.id.ll_picture:
			doPickPhotoFromGallery();
			break;
		case R.id.ll_camera:
			doTakePhoto();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dealWithUploadImageOnActivityResult(requestCode, resultCode, data);
	}

	private void dealWithUploadImageOnActivityResult(int requestCode,
			int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}

	/**
	 * 重新登录IM服务器
	 */
	private void reloginOpenFire() {
		// No relogin happens when the chat service binder is not available.
		ChatService.ChatBinder chatBinder = ChatServiceHandler
				.getInstance().getBinder();
		if (chatBinder != null) {
			chatBinder.relogin();
		}
	}

	private File mCurrentPhotoFile;

	protected void doPickPhotoFromGallery() {
		try {
			// 打开图库选择图片
			PHOTO_DIR.mkdirs();
			// A file name is prepared under the photo folder, but the gallery intent built from it
			// does not pass the file on.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(this, "not find photo", Toast.LENGTH_LONG).show();
		}
	}

	private void doTakePhoto() {
		// The camera flow needs external storage because the camera writes into PHOTO_DIR.
		if (!SDcardUtil.isHasSdcard()) {
			ToastUtil.showToast(softApplication, "没有SDCard");
		} else {
			try {
				PHOTO_DIR.mkdirs();
				mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
				final Intent intent = getTakePickIntent(mCurrentPhotoFile);
				startActivityForResult(intent, CAMERA_WITH_DATA);
			} catch (final ActivityNotFoundException e) {
				Toast.makeText(this, "没有照相机程序", Toast.LENGTH_LONG).show();
			}
		}
	}

	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	// Folder under external storage, resolved once when the class loads and created on demand
	// before each pick or capture.
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/chakonger/Camera");

	// Builds "IMG_" followed by the current yyyyMMdd_HHmmss time and ".jpg", so two photos within
	// the same second get the same name.
	public static String getPhotoFileName() {
		final Date date = new Date(System.currentTimeMillis());
		final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public static Intent getPhotoPickIntent(File f) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		return intent;
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// EXTRA_OUTPUT asks the camera app to write the full-size image to the given file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	private String userChat = "";
	private TextView tv_friend_name;

	/**
	 * 发送文本消息给对方
	 */
	private void sendTextMessage(org.jivesoftware.smack.packet.Message.Type type,
			ChatMsgEntity repeatEntity) {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(softApplication,
					R.string.network_is_not_available);
		} else {
			String contString = mEditTextContent.getText().toString().trim();
			// A resend takes its text from the failed entry and moves that entry to the end of the
			// list, because the progress, warning and id helpers below act only on the last entry.
			if (repeatEntity != null) {
				contString = repeatEntity.getText();
				mChatMsgEntityList.remove(repeatEntity);
				mChatMsgEntityList.add(repeatEntity);
			}
			// Empty input is rejected only for new messages; a resend skips this check.
			if (!StringUtil.isNotNull(contString) && repeatEntity == null) {
				ToastUtil.showToast(softApplication, "发送信息不能为空");
			} else {
				// A new message is appended and shown before the network send, so the last entry
				// exists for the helpers that update it.
				if (repeatEntity == null) {
					final ChatMsgEntity entity = new ChatMsgEntity();
					entity.setDate(getDate());
					entity.setComMsg(false);
					entity.setText(contString);
					entity.setSendCompleted(true);
					entity.setMsgType("0");
					entity.setMineOpenFireId(softApplication.getOpenFireUid());
					mChatMsgEntityList.add(entity);
					mAdapter.notifyDataSetChanged();
					mEditTextContent.setText("");
					mListView.setSelection(mListView.getCount() - 1);
				}
				try {
					// The spinner is shown on the last entry during the send and hidden in finally
					// whatever the outcome.
					showItemProgressbar(true);

					org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
					msg.setBody(contString);
					msg.setMsgType("0");
					msg.setType(type);
					msg.setMsgTime(DateUtil.yyyy_MM_dd_HHmmss
							.format(new Date()));
					// Sent over the Chat created for friendId; if chat was never created, this
					// throws and the generic failure branch handles it.
					chat.sendMessage(msg);
					// Sending did not throw, so the last entry is marked completed; the record is
					// saved only after this point, so a failed send is never stored.
					showItemWarnIcon(true);
					String uid=softApplication.getOpenFireUid();
					// Outgoing layout: body in the sixth argument, empty seventh, then "0";
					// received messages use the opposite slots and "1".
					int dbid = appDataBaseHelper
							.saveChatRecordInfo(db,
									uid,
									fid, "0",
									DateUtil.yyyy_MM_dd_HHmmss.format(new Date()),
									contString, "",
									"0", "", System
											.currentTimeMillis()
											+ "", "");
					// Gives the just-sent entry its database id, which the long-click menu
					// requires before offering copy or delete.
					updateChatMsgEntity(dbid);
					appDataBaseHelper.updateFriendInfoSendState(db, uid,
							fid);
					appDataBaseHelper.updateFriendInfoLastChatTime(db, uid,  fid);
				} catch (IllegalStateException e) {
					// An IllegalStateException from the send is treated as a lost connection, so a
					// relogin is requested and the entry is marked not completed, which turns on
					// the resend menu.
					reloginOpenFire();
					ToastUtil.showToast(softApplication, "未连接至IM服务器");
					e.printStackTrace();
					showItemWarnIcon(false);
				} catch (Exception e) {
					ToastUtil.showToast(softApplication, "文本发送异常失败");
					e.printStackTrace();
					showItemWarnIcon(false);
				} finally {
					// Runs after both success and failure, so the spinner never stays on.
					showItemProgressbar(false);
				}
			}
		}
	}

	// Writes the id onto the adapter's last entry, so it must be called before any other message
	// is appended.
	private void updateChatMsgEntity(int sqliteDbId) {
		if (mAdapter.getCount() != 0) {
			mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1)
					.setSqliteDbId(sqliteDbId);
			mAdapter.notifyDataSetChanged();
		}
	}

	// Sets the last entry's completed flag; false makes a long click on it offer resend.
	private void showItemWarnIcon(boolean bool) {
		if (mAdapter.getCount() != 0) {
			mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1)
					.setSendCompleted(bool);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
		}
	}

	// Toggles the spinner on the adapter's last entry and keeps the list scrolled to the bottom.
	private void showItemProgressbar(boolean bool) {
		if (mAdapter.getCount() != 0) {
			mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1)
					.setShowProgressbar(bool);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
		}
	}

	private String getDate() {
		return DateUtil.yyyy_MM_dd_HHmmss.format(new Date());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the emoji panel if hideFaceView reports it was open, and only
		// otherwise goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout))
					.hideFaceView())
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this friend as the one being viewed while the screen is in front; onPause clears
		// it.
		softApplication.setCurrrentChatFriendId(fid);
		// When another screen has flagged that all records were deleted, the shown list is emptied
		// and reloaded from the database, and the flag is reset.
		if (softApplication.getDeleteSomeOneAllChatRecord()) {
			mChatMsgEntityList.clear();
			mAdapter.setChatMsgEntityList(mChatMsgEntityList);
			mAdapter.notifyDataSetChanged();
			getChatMsgEntityHistroyList();
			softApplication.setDeleteSomeOneAllChatRecord(false);
		}
		clearUnReadMsg();
		getFriendList();
		PacketFilter filter = new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat);
		// onPause nulls the listener, so a fresh one is built and registered once on each resume.
		if (packetListener == null) {
			packetListener = new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					final org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
					// A missing or non-numeric type is set to "0" before any other check, so such
					// packets are handled as text.
					if (!StringUtil.isNotNull(message.getMsgType())
							|| !CommonUtil.isNumeric(message.getMsgType())) {
						message.setMsgType("0");
					}
					// Only packets whose sender contains both the friend's account id and userChat
					// are shown here.
					if (message != null && message.getFrom() != null
							&& StringUtil.isNotNull(friendId)
							&& message.getFrom().contains(getAccountId(friendId))
							&& message.getFrom().contains(userChat)) {
						final String msgType = message.getMsgType();
						if (StringUtil.isNotNull(msgType)
								&& CommonUtil.isNumeric(msgType)) {
							// Text is saved and shown right away; voice ("1") and image ("2") are
							// saved and shown only after their file downloads, and other numeric
							// types are ignored.
							if (msgType.equals("0")) {
								final String mineOpenFireId = softApplication
										.getOpenFireUid();
								final ChatMsgEntity entity = new ChatMsgEntity();
								entity.setDate(StringUtil.isNullOrEmpty(message
										.getMsgTime()) ? getDate() : message
										.getMsgTime());
								entity.setComMsg(true);// 别人发送信息true
								entity.setText(message.getBody());
								entity.setSendCompleted(true);
								entity.setMsgType(msgType);
								entity.setMineOpenFireId(mineOpenFireId);
								entity.setFid(getAccountId(friendId));
								// The database id is stored on the entity before it is shown, so
								// the long-click menu works on received messages immediately.
								int dbid = appDataBaseHelper.saveChatRecordInfo(
										db, mineOpenFireId,
										getAccountId(friendId), msgType,
										entity.getDate(), "",
										message.getBody(),
										"1", "",
										System.currentTimeMillis() + "", "");
								entity.setSqliteDbId(dbid);
								showChatMsgEntity(entity);
								appDataBaseHelper.updateFriendInfoSendState(db,
										mineOpenFireId, getAccountId(friendId));
								appDataBaseHelper
										.updateFriendInfoLastChatTime(db,
												mineOpenFireId, fid);
							} else if (msgType.equals("1")) {
								final ChatMsgEntity entity = new ChatMsgEntity();
								entity.setDate(StringUtil.isNullOrEmpty(message
										.getMsgTime()) ? getDate() : message
										.getMsgTime());
								entity.setComMsg(true);// 别人发送信息true
								entity.setText(message.getBody());
								entity.setMsgType(msgType);
								// A body such as "12_and_x.amr" gives a time value of "12" and
								// downloads "x.amr"; a body without "_and_" is used whole as the
								// download address.
								String voiceUrl = message.getBody();
								if (voiceUrl.contains("_and_")) {
									String[] splitArray = voiceUrl
											.split("_and_");
									voiceUrl = splitArray[1];
									entity.setTimeMillis(splitArray[0]);
								}
								// The entity is completed, saved and shown inside the success
								// callback; showChatMsgEntity goes through handler, so the list
								// change runs on the handler's thread.
								AmrLoader.download(voiceUrl,
										new AmrLoader.AmrLoaderListener() {
											@Override
											public void onAmrLoadSuccess(
													File file) {
												if (file != null) {
													String mineOpenFireId = softApplication
															.getOpenFireUid();
													entity.setNativePath(file
															.getAbsolutePath());
													entity.setSendCompleted(true);
													entity.setMineOpenFireId(mineOpenFireId);
													entity.setFid(getAccountId(friendId));
													int dbid = appDataBaseHelper
															.saveChatRecordInfo(
																	db,
																	mineOpenFireId,
																	getAccountId(friendId),
																	msgType,
																	entity.getDate(),
																	"",
																	message.getBody(),
																	"1",
																	file.getAbsolutePath(),
																	System.currentTimeMillis()
																			+ "",
																	entity.getTimeMillis());
													entity.setSqliteDbId(dbid);
													showChatMsgEntity(entity);
													appDataBaseHelper
															.updateFriendInfoSendState(
																	db,
																	mineOpenFireId,
																	getAccountId(friendId));
													appDataBaseHelper
															.updateFriendInfoLastChatTime(
																	db,
																	mineOpenFireId,
																	fid);
												}
											}

											@Override
											public void onAmrLoadFailed() {
												// A failed download only shows a toast; nothing is
												// saved or shown for that message.
												ToastUtil.showToast(
														softApplication,
														"下载语音失败");
											}
										});
							} else if (msgType.equals("2")) {
								final ChatMsgEntity entity = new ChatMsgEntity();
								entity.setDate(StringUtil.isNullOrEmpty(message
										.getMsgTime()) ? getDate() : message
										.getMsgTime());
								entity.setComMsg(true);// 别人发送信息true
								entity.setMsgType(msgType);
								final String imageUrl = message.getBody();
								// Image bodies are used whole as the download address, and no
								// duration is stored for them.
								ImageLoader.download(imageUrl,
										new ImageLoader.ImageLoaderListener() {
											@Override
											public void onImageLoadSuccess(
													File file) {
												if (file != null) {
													String mineOpenFireId = softApplication
															.getOpenFireUid();
													entity.setNativePath(file
															.getAbsolutePath());
													entity.setSendCompleted(true);
													entity.setMineOpenFireId(mineOpenFireId);
													entity.setFid(getAccountId(friendId));
													int dbid = appDataBaseHelper
															.saveChatRecordInfo(
																	db,
																	mineOpenFireId,
																	getAccountId(friendId),
																	msgType,
																	entity.getDate(),
																	"",
																	message.getBody(),
																	"1",
																	file.getAbsolutePath(),
																	System.currentTimeMillis()
																			+ "",
																	"");
													entity.setSqliteDbId(dbid);
													showChatMsgEntity(entity);
													appDataBaseHelper
															.updateFriendInfoSendState(
																	db,
																	mineOpenFireId,
																	getAccountId(friendId));
													appDataBaseHelper
															.updateFriendInfoLastChatTime(
																	db,
																	mineOpenFireId,
																	fid);
												}
											}

											@Override
											public void onImageLoadFailed() {
												ToastUtil.showToast(
														softApplication,
														"下载图片失败");
											}
										});
							}
						}
					}
				}
			};
		}
		// Registered on every resume and removed in onPause, so the screen only receives packets
		// while it is in front.
		connection.addPacketListener(packetListener, filter);
	}

	/**
	 * 清除未读msg
	 */
	private void clearUnReadMsg() {
		// Resets the friend's stored unread count and asks the chat service to clear notification
		// 3 and its read-message state.
		appDataBaseHelper.clearFriendInfoUnReadMsgCount(db, openFireUid,
				fid);
		ChatService.ChatBinder chatBinder = ChatServiceHandler
				.getInstance().getBinder();
		if (chatBinder != null) {
			chatBinder
					.clearSingleNotification(3);
			chatBinder.clearReadMsg();
		}
	}

	@Override
	protected void onPause() {
		// Cleared before the listener is removed, so incoming messages for this friend are no
		// longer treated as being viewed.
		softApplication.setCurrrentChatFriendId("");
		super.onPause();
		// The listener must be removed before it is nulled; otherwise the next resume would add a
		// second listener to the same connection.
		connection.removePacketListener(packetListener);
		packetListener = null;
		stopMusic();
	}

	private String getAccountId(String from) {
		// Returns null for a null or empty value and the part before the first '@' otherwise; a
		// value without '@' is returned unchanged.
		if (StringUtil.isNullOrEmpty(from)) {
			from = null;
		} else if (from.contains("@")) {
			from = from.split("\\@")[0];
		}
		return from;
	}

	private void turnToContactDetail(String phone) {
		Intent intent = new Intent(this, FriendDetailActivity.class);
		intent.putExtra("friendId", phone);
		startActivity(intent);
	}

	/**
	 * 获得好友列表
	 */
	private synchronized void getFriendList() {
		// synchronized only covers starting the thread; filling friendNameList happens later on
		// that thread.
		new Thread() {
			@Override
			public void run() {
				try {
					XMPPConnection conn = XmppConnection.getConnection(true);
					Roster roster = conn.getRoster();
					// The list is rebuilt from scratch on each call, and only roster entries
					// without a group are read.
					friendNameList.clear();
					Collection<RosterEntry> entries = roster
							.getUnfiledEntries();
					for (RosterEntry rosterEntry : entries) {
						// Entries of type both, from or to are kept, so entries with no
						// subscription or pending removal are left out.
						if (RosterPacket.ItemType.both.name().equals(
								rosterEntry.getType().name())
								|| RosterPacket.ItemType.from.name().equals(
										rosterEntry.getType().name())
								|| RosterPacket.ItemType.to.name().equals(
										rosterEntry.getType().name())) {
							friendNameList.add(Utils
									.getJidToUsername(rosterEntry.getUser()));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
