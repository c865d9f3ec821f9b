/*
 * Runs a text chat between the user and a service account chosen by the fromPage extra, showing
 * messages in a ListView through ChatMsgAdapter over mChatMsgEntityList and storing them through
 * appDataBaseHelper. Sending posts the text to the server as an A7A0 request and appends it
 * locally; an A7B0 reply's word is shown and stored as an incoming message by showMsg. A Timer
 * polls the server every three seconds with A3A0 by way of mhandler, and polled messages are only
 * written to the database. Stored history is read on a worker thread and handed back through
 * secondHandler, then queued entry by entry to handler, which appends to the list.
 */
package com.galdarix.uhome.ukong.mainc_communicationlist.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.chat.adapter.ChatMsgAdapter;
import com.galdarix.uhome.ukong.chat.bean.ChatMsgEntity;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.network.HttpRequestAsyncTask;
import com.galdarix.uhome.ukong.framework.network.NetWorkHelper;
import com.galdarix.uhome.ukong.framework.network.RequestEntity;
import com.galdarix.uhome.ukong.framework.network.RequestMaker;
import com.galdarix.uhome.ukong.mainc_communicationlist.been.ChatToChaKonge_Msg;
import com.galdarix.uhome.ukong.mainc_communicationlist.been.GetMsgResponse;
import com.galdarix.uhome.ukong.mainc_communicationlist.been.SendMsgResponse;
import com.galdarix.uhome.ukong.mainc_communicationlist.parser.GetMsgParser;
import com.galdarix.uhome.ukong.mainc_communicationlist.parser.SendMsgParser;
import com.galdarix.uhome.ukong.util.DateUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.ProgressUtil;
import com.galdarix.uhome.ukong.util.SimpleUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatToChaKongEActivity extends BaseActivity {
	/**
	 * Holds the application's contact-us device ID, not a user ID; it is the owner key for history
	 * reads and for most record saves here.
	 */
	private String uid;
	private String friendId;
	private EditText mEditTextContent;
	private Button mBtnSend;
	/**
	 * Service account name set in dealLogicBeforeInitView; it stays null when fromPage matches
	 * neither known value.
	 */
	private String fid;
	private String fromPage;
	
	private List<ChatMsgEntity> mChatMsgEntityList;// 消息对象数组
	private ChatMsgAdapter mAdapter;
	private Timer timer;
	/**
	 * Starts false; onPause sets it and onResume clears it, reloading history once per pause.
	 */
	private boolean isExecuteOnPause;
	private TimerTask ttask;
	private ListView chattochakonge_lv;
	/**
	 * Replaced by each successful poll's list and used only to walk and save that batch.
	 */
	private List<ChatToChaKonge_Msg> chattochakongemsglist;

	public void setContentLayout() {
		setContentView(R.layout.chattochakong);
		mAdapter = new ChatMsgAdapter(this);
		mChatMsgEntityList = new ArrayList<ChatMsgEntity>();
	}

	public void dealLogicBeforeInitView() {
		fromPage = getIntent().getStringExtra("fromPage");
		// CONTACTUS maps to customerservice_lv and FACTORY to kundianqi; any other value leaves
		// fid null, and friendId then begins with the text null through string concatenation.
		if("CONTACTUS".equals(fromPage)){
			fid = "customerservice_lv";
		}else if("FACTORY".equals(fromPage)){
			fid = "kundianqi";
		}
		chattochakongemsglist = new ArrayList<ChatToChaKonge_Msg>();
		uid = softApplication.getContactus_devID();
		// Full address, e.g. kundianqi@ plus SERVER_HOST; getAccountId strips it back to
		// kundianqi.
		friendId = fid + "@" + XmppConnection.SERVER_HOST;
	}

	public void initView() {
		if("CONTACTUS".equals(fromPage)){
			setTitle("插控儿服务");
		}else if("FACTORY".equals(fromPage)){
			setTitle("厂家服务");
		}
		LinearLayout tv_common_back = (LinearLayout) findViewById(R.id.tv_common_back);
		tv_common_back.setOnClickListener(this);
		chattochakonge_lv = (ListView) findViewById(R.id.chattochakonge_lv);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
	}

	public void dealLogicAfterInitView() {
		//设置默认文本
		mEditTextContent.setText("我的设备号是：" + softApplication.getContactus_devID());
		// Sends the device-ID text just set through onClickEvent and sendTextMessage, as if the
		// user tapped Send, which also clears the input box.
		mBtnSend.performClick();
		mAdapter.setChattype("2");
		// The adapter is given mChatMsgEntityList itself, so every add to that list shows once
		// notifyDataSetChanged runs.
		mAdapter.setChatMsgEntityList(mChatMsgEntityList);
		mAdapter.setFriendHeadUrl("");
		chattochakonge_lv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// 定时拉取服务器消息
		startPollTimer();
		// Loads stored history on a worker thread; the result replaces the list contents when it
		// arrives.
		getChatMsgEntityHistroyList();
		
		mhandler.postDelayed(new Runnable() {
			public void run() {
			}
		}, 0x320);
		
	}
	
	/**
	 * 自动回复信息
	 */
	private void selfreply() {
		// Shadows the uid field, so this greeting is stored under the OpenFire user ID rather than
		// the device ID.
		String uid = softApplication.getOpenFireUid();
		final ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(SimpleUtil.getnowtime());
		entity.setComMsg(true);
		entity.setText("您好，我是插控在线服务，请问有什么可以帮助您的？");
		entity.setSendCompleted(true);
		entity.setMsgType("0");
		entity.setMineOpenFireId(uid);
		entity.setFid(getAccountId(friendId));
		// showChatMsgEntity only queues the entity on handler, so it is appended after this method
		// returns.
		showChatMsgEntity(entity);
		int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid,
				getAccountId(friendId), "0", entity.getDate(), "",
				"您好，我是插控在线服务，请问有什么可以帮助您的？",
				"1", "",
				System.currentTimeMillis() + "", "");
		updateChatMsgEntity(dbid);
		appDataBaseHelper.updateFriendInfoSendState(db, uid,
				getAccountId(friendId));
		appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
		
	}

	/***
	 * 取@之前的账号部分
	 */
	private String getAccountId(String from) {
		if (StringUtil.isNullOrEmpty(from))
			return null;
		// Example: "abc@host" gives "abc"; input without '@', or empty input, gives null. Only the
		// part before the first '@' is kept.
		if (from.contains("@")) {
			return from.split("\\@")[0];
		}
		return null;
	}

	/***
	 * 单击事件
	 */
	public void onClickEvent(android.view.View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.btn_send:
			// No repeat entity is passed, so a new outgoing entry is built from the input box.
			sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, null);
			break;
		}
	}

	protected void onResume() {
		// Marks this chat as current in the application until onPause clears it.
		softApplication.setCurrrentChatFriendId(fid);
		super.onResume();
		// onStop nulls the cancelled timer, so this restarts polling when the activity comes back.
		if (timer == null) {
			startPollTimer();
		}

		if (isExecuteOnPause) {
			isExecuteOnPause = false;
			getChatMsgEntityHistroyList();
		}
	
	}

	private void startPollTimer() {
		timer = new Timer();
		ttask = new TimerTask() {
			@Override
			public void run() {
				mhandler.obtainMessage(STARTE).sendToTarget();
			}
		};
		// First poll after 200 ms, then every 3000 ms; the timer thread only sends STARTE, and the
		// request itself starts from mhandler.
		timer.schedule(ttask, 200, 3000);
	}

	protected void onStop() {
		// A cancelled Timer cannot be scheduled again, so it is cleared here and onResume
		// creates a new one.
		timer.cancel();
		timer = null;
		// Removes every stored record with customerservice_lv under the OpenFire user ID each time
		// the screen stops, whichever fromPage opened it.
		Boolean deletec = appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(), "customerservice_lv");
		Log.i("IM", "删除联系我们的记录"+ deletec);
		super.onStop();
	}

	/**
	 * Built with no Looper argument during activity construction, so it handles messages on that
	 * thread, not on the timer thread.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case STARTE:
				// post queues getmsgforservce as a separate message instead of calling it inside
				// this dispatch.
				post(new Runnable() {
					public void run() {
						getmsgforservce();
					}
				});
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected static final int STARTE = 0x1f4;

	/***
	 * 插控儿的消息
	 */
	private void getmsgforservce() {
		String uid = "";
		// If getUserInfo throws, uid stays empty and the poll is skipped, the same as for a null
		// or empty user ID.
		try {
			uid = softApplication.getUserInfo().user_id;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (uid == null) {

		} else if ("".equals(uid)) {

		} else {
			JSONObject jb = new JSONObject();
			// Poll request: CMD A3A0 with the Wi-Fi MAC and the logged-in user ID as sender.
			jb.put("CMD", "A3A0");
			jb.put("wifiMAC", softApplication.getWifimac());
			jb.put("sender", uid);
			jb.put("IMGroup", "");
			RequestEntity request = RequestMaker.getInstance().getMsg(
					jb.toJSONString(), new GetMsgParser());
			NetWorkHelper
					.getNetWorkDateTemp(
							request,
							new HttpRequestAsyncTask.OnCompleteListener<GetMsgResponse>() {
								@Override
								public void onComplete(GetMsgResponse result,
										String resultString) {
									try {

										// RTN is read from the raw response text; only A3B0 counts
										// as success, and a parse failure is caught below and only
										// printed.
										String rtn = (JSONObject
												.parseObject(resultString))
												.getString("RTN");
										if ("A3B0".equals(rtn)) {
											if (chattochakongemsglist != null)
												chattochakongemsglist.clear();
											// The parsed list replaces the old one; a null or
											// empty list saves nothing.
											chattochakongemsglist = result.chattochakongemsglist;
											if (chattochakongemsglist == null) {
												// 请求服务器失败

											} else if (chattochakongemsglist
													.size() == 0) {
												// 该条件消息记录为空
											} else {
												for (int i = 0; i < chattochakongemsglist
														.size(); i++) {
													ChatToChaKonge_Msg mmb = chattochakongemsglist
															.get(i);
													// Stored as a received record; nothing here adds it
													// to the on-screen list.
													saveMsgToDb(mmb.getMsg());

												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}, getApplicationContext());
		}

	}

	private void updateChatMsgEntity(int sqliteDbId) {
		// Assumes the entry to tag is the last one in the adapter; with an empty adapter nothing
		// is tagged.
		if (mAdapter.getCount() == 0)
			return;
		mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1)
				.setSqliteDbId(sqliteDbId);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取单列表数据
	 */
	private void getChatMsgEntityHistroyList() {
		ProgressUtil.showProgressDialog("正在获取历史记录...", this);
		new Thread() {
			public void run() {

				try {
					if (StringUtil.isNotNull(uid) && StringUtil.isNotNull(fid)) {
						// Passes the current adapter count along with uid and fid; the returned
						// list goes to the main thread as message 3.
						List<ChatMsgEntity> chatMsgEntityList = appDataBaseHelper.getChatMsgEntityListFromDB(
								db, uid, fid, mAdapter.getCount());
						appDataBaseHelper.updateFriendInfoSendState(db, uid,
								fid);
						Message msg = secondHandler.obtainMessage(3,
								chatMsgEntityList);
						secondHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whether the read succeeded, failed or was skipped, so the progress
					// dialog is dismissed in each case.
					secondHandler.sendEmptyMessage(4);
				}
			};
		}.start();
	}
	
	Handler secondHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				List<ChatMsgEntity> chatMsgEntityList = (List<ChatMsgEntity>) msg.obj;
				showChatMsgEntityHistroyList(chatMsgEntityList);
				break;
			case 4:
				ProgressUtil.dismissProgressDialog();
				break;
			}
		}
	
	};
	
	private void showChatMsgEntityHistroyList(
			List<ChatMsgEntity> chatMsgEntityList) {
		if (chatMsgEntityList == null) {
			//聊天记录为空	
			return;
		} else {
			// The screen list is cleared at once, but entries return only as handler processes
			// each queued message, in the same order.
			if (mChatMsgEntityList != null)
				mChatMsgEntityList.clear();
			for (ChatMsgEntity chatMsgEntity : chatMsgEntityList) {
				showChatMsgEntity(chatMsgEntity);
			}
		}
	}
	
	private void showChatMsgEntity(ChatMsgEntity entity) {
		Message msg = handler.obtainMessage();
		// msgType must be a numeric string: "0", "1" and "2" are appended by handler, other
		// numbers are dropped, and non-numeric text throws NumberFormatException.
		msg.what = Integer.parseInt(entity.getMsgType());
		msg.obj = entity;
		msg.sendToTarget();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
			// All three cases do the same thing: append, refresh and scroll to the last row.
			switch (msg.what) {
			case 0:
				mChatMsgEntityList.add(entity);
				mAdapter.notifyDataSetChanged();
				
				
				chattochakonge_lv.setSelection(chattochakonge_lv.getCount() - 1);
				break;
			case 1:
				mChatMsgEntityList.add(entity);
				mAdapter.notifyDataSetChanged();
				chattochakonge_lv.setSelection(chattochakonge_lv.getCount() - 1);
				break;
			case 2:
				mChatMsgEntityList.add(entity);
				mAdapter.notifyDataSetChanged();
				chattochakonge_lv.setSelection(chattochakonge_lv.getCount() - 1);
				break;
			}
		}
	};
	
	/**
	 * 发送消息
	 */
	private void sendTextMessage(org.jivesoftware.smack.packet.Message.Type type, ChatMsgEntity repeatEntity) {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(softApplication,
					R.string.network_is_not_available);
		} else {
			String contString = mEditTextContent.getText().toString().trim();
			String devID = softApplication.getContactus_devID();//插控儿设备号
			String actionID = "";
			
			// Empty trimmed text is rejected unless repeatEntity is given; e.g. "  " trims to ""
			// and shows the empty-message toast.
			if (StringUtil.isNotNull(contString) || repeatEntity != null) {
				// 发送消息到服务器
				sendmsgtoservce(contString, devID, actionID);
				// A repeat send reuses its existing entry, so nothing new is added and the input
				// is kept.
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
					chattochakonge_lv.setSelection(chattochakonge_lv.getCount() - 1);
					
				}
				try {
					// sendCompleted is set true before the save and set back to false if the save
					// throws; the progress flag is cleared in finally either way.
					showItemProgressbar(true);
					showItemWarnIcon(true);
					// Stores the outgoing text with flag "0" under the device-ID uid;
					// updateChatMsgEntity then tags the last list entry with the returned row ID.
					int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid,
							fid, "0", DateUtil.yyyy_MM_dd_HHmmss
									.format(new Date()), contString, "",
									"0", "",
							System.currentTimeMillis() + "", "");
					updateChatMsgEntity(dbid);
				} catch (IllegalStateException e) {
					showItemWarnIcon(false);
				} catch (Exception e) {
					ToastUtil.showToast(softApplication, "文本发送异常失败");
					e.printStackTrace();
					showItemWarnIcon(false);
				} finally {
					showItemProgressbar(false);
				}
			} else {
				ToastUtil.showToast(softApplication, "发送信息不能为空");
			}
		}
	}
	
	private void sendmsgtoservce(String message, String devID,String actionID){
		JSONObject jb = new JSONObject();
		// CMD A7A0 carries the device ID, the text and an actionID, which sendTextMessage passes
		// as empty.
		jb.put("CMD", "A7A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender",SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("devID", devID);
		jb.put("msg", message);
		jb.put("actionID", actionID);
		RequestEntity request = RequestMaker.getInstance().sendMsg(
				jb.toJSONString(), new SendMsgParser());
		NetWorkHelper
				.getNetWorkDateTemp(
						request,
						new HttpRequestAsyncTask.OnCompleteListener<SendMsgResponse>() {
							@Override
							public void onComplete(
									SendMsgResponse result, String resultString) {
								try {

									String rtn = (JSONObject
											.parseObject(resultString))
											.getString("RTN");
									// Only A7B0 counts as success, and result.word is then shown
									// and stored as incoming; any other RTN or a parse error shows
									// the failure toast.
									if ("A7B0".equals(rtn)) {
										String words = result.word;
										// 机器人自动回复显示并插入到数据库中
										showMsg(words);	
									} else {
										ToastUtil.showToast(softApplication, "发送对话失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
									ToastUtil.showToast(softApplication, "发送对话失败");
								}

							}
						}, getApplicationContext());
	}
	
	/**
	 * 插入数据库
	 */
	private void saveMyMsgToDb(String contString) {
		// Same argument layout as sendTextMessage's save, text in the first of the two text slots
		// with flag "0", plus updates of the friend's send state and last chat time.
		int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid,
				fid, "0", DateUtil.yyyy_MM_dd_HHmmss.format(new Date()), contString, "",
				"0", "",
				System.currentTimeMillis() + "", "");
		updateChatMsgEntity(dbid);
		appDataBaseHelper.updateFriendInfoSendState(db, uid, fid);
		appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
	}
	
	
	private void saveMsgToDb(String contString) {
		// Received layout: text in the second text slot with flag "1"; no list entry is touched.
		int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid,
				fid, "0", DateUtil.yyyy_MM_dd_HHmmss.format(new Date()), "", contString,
				"1", "",
				System.currentTimeMillis() + "", "");
		appDataBaseHelper.updateFriendInfoSendState(db, uid, fid);
		appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
		
	}
	
	private void showMsg(String msg) {
		final ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(getDate());
		entity.setComMsg(true);
		entity.setText(msg);
		entity.setSendCompleted(true);
		entity.setMsgType("0");
		entity.setMineOpenFireId(uid);
		entity.setFid(fid);
		showChatMsgEntity(entity);
		int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid,
				fid, "0", entity.getDate(), "",
				msg,
				"1", "",
				System.currentTimeMillis() + "", "");
		// The ID is set on the entity itself because showChatMsgEntity only queues it; it may not
		// be the last adapter entry yet, so updateChatMsgEntity could tag another one.
		entity.setSqliteDbId(dbid);
		appDataBaseHelper.updateFriendInfoSendState(db, uid,
				fid);
		appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
	}

	/***
	 * 时间
	 */
	private String getDate() {
		return DateUtil.yyyy_MM_dd_HHmmss.format(new Date());
	}

	protected void onPause() {
		softApplication.setCurrrentChatFriendId("");
		super.onPause();
		// Makes the next onResume reload history from the database.
		isExecuteOnPause = true;
	}

	/***
	 * @param bool 警告图标
	 */
	private void showItemWarnIcon(boolean bool) {
		if (mAdapter.getCount() == 0)
			return;
		// Changes sendCompleted of the last entry only; an empty adapter is left alone.
		mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1)
				.setSendCompleted(bool);
		mAdapter.notifyDataSetChanged();
		chattochakonge_lv.setSelection(chattochakonge_lv.getCount() - 1);
	}

	/***
	 * 加载进度条
	 */
	private void showItemProgressbar(boolean bool) {
		if (mAdapter.getCount() == 0) {
			return;
		}
		// Toggles the progress flag of the last entry only; an empty adapter is left alone.
		mAdapter.getChatMsgEntityList()
				.get(mAdapter.getCount() - 1).setShowProgressbar(bool);
		mAdapter.notifyDataSetChanged();
		chattochakonge_lv.setSelection(chattochakonge_lv.getCount() - 1);
	}
	
}
