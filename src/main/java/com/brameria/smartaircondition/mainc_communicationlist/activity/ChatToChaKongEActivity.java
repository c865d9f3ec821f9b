/*
 * A chat screen for talking to a service account, either customer service or the factory, chosen
 * by the "fromPage" intent extra. Typed text is sent to the server with CMD "A7A0". A successful
 * reply carries an answer, which is stored in the local chat database and shown as an incoming
 * message. A Timer posts STARTE every 3 s, and each tick polls with CMD "A3A0" and saves the
 * fetched messages to the database. The Timer is started in dealLogicAfterInitView and onRestart
 * and cancelled in onStop. History is read from the database on a worker thread and handed to the
 * UI through secondHandler and then handler.
 */
package com.brameria.smartaircondition.mainc_communicationlist.activity;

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
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.adapter.ChatMsgAdapter;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestAsyncTask;
import com.brameria.smartaircondition.framework.network.NetWorkHelper;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.framework.network.RequestMaker;
import com.brameria.smartaircondition.mainc_communicationlist.been.ChatToChaKongeMsg;
import com.brameria.smartaircondition.mainc_communicationlist.been.GetMsgResponse;
import com.brameria.smartaircondition.mainc_communicationlist.been.SendMsgResponse;
import com.brameria.smartaircondition.mainc_communicationlist.parser.GetMsgParser;
import com.brameria.smartaircondition.mainc_communicationlist.parser.SendMsgParser;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;

import org.jivesoftware.smack.packet.Message.Type;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatToChaKongEActivity extends BaseActivity {
	private Button mBtnSend;

	private EditText mEditTextContent;

	private ListView chattochakonge_lv;
	private ChatMsgAdapter mAdapter;
	private List<ChatMsgEntity> mChatMsgEntityList;
	private String uid;//本机ID
	private String fid;//对方ID
	private String fromPage;
	/**
	 * The message code mhandler turns into a server poll.
	 */
	protected static final int STARTE=500;
	private List<ChatToChaKongeMsg> chattochakongemsglist;
	private Timer timer;
	private TimerTask ttask;
	private boolean isExecuteOnPause;//onPause生命周期是否已经执行过了

	@Override
	public void setContentLayout() {
		setContentView(R.layout.chattochakong);
		mAdapter = new ChatMsgAdapter(this);
		mChatMsgEntityList = new ArrayList<ChatMsgEntity>();

	}

	@Override
	public void dealLogicBeforeInitView() {
		// Only "CONTACTUS" and "FACTORY" set fid. Any other value leaves fid null, and the history
		// load then skips the database read.
		fromPage = getIntent().getStringExtra("fromPage");
		if ("CONTACTUS".equals(fromPage)) {
			fid = "customerservice_lv";
		} else if ("FACTORY".equals(fromPage)) {
			fid = "kundianqi";
		}
		chattochakongemsglist = new ArrayList<ChatToChaKongeMsg>();

		// The local side of the chat is the contact-us device ID, not the logged-in user ID.
		uid = softApplication.getContactus_devID();
	}

	@Override
	public void initView() {
		if ("CONTACTUS".equals(fromPage)) {
			setTitle("插控儿服务");
		}else if ("FACTORY".equals(fromPage)) {
			setTitle("厂家服务");
		}	
		LinearLayout tv_common_back = (LinearLayout) findViewById(R.id.tv_common_back);
		tv_common_back.setOnClickListener(this);

		chattochakonge_lv = (ListView) findViewById(R.id.chattochakonge_lv);

		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);

		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);

	}

	@Override
	public void dealLogicAfterInitView() {
		// Prefills the device ID and clicks send at once, so opening the screen sends that text to
		// the server as the first message.
		mEditTextContent.setText("我的设备号是：" + softApplication.getContactus_devID());
		mBtnSend.performClick();
		mAdapter.setChattype("2");
		mAdapter.setChatMsgEntityList(mChatMsgEntityList);
		mAdapter.setFriendHeadUrl("");
		chattochakonge_lv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// 定时从服务器拉取消息
		startPollTimer();
		// The history load clears the shown list and rebuilds it from the database, so the message
		// just sent stays visible only through its stored record.
		getChatMsgEntityHistroyList();
		mhandler.postDelayed(new Runnable() {
			public void run() {
			}
		}, 800);
	}

	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STARTE:
				// The TimerTask fires on the Timer's own thread. Routing through this handler runs
				// each poll on the thread that created the handler.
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

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.btn_send:
			sendTextMessage(Type.chat, null);
			break;
		}
	}

	@Override
	protected void onResume() {
		// Tells the application which peer is on screen. onPause clears it again.
		softApplication.setCurrrentChatFriendId(fid);
		super.onResume();
		// History is reloaded only after a real pause, so the first resume does not repeat the
		// load started in dealLogicAfterInitView.
		if (isExecuteOnPause) {
			isExecuteOnPause = false;
			// 回到聊天界面时重新加载聊天记录
			getChatMsgEntityHistroyList();
		}
	}

	private void getmsgforservce() {
		String UserName = "";
		try {
			UserName = softApplication.getUserInfo().user_id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no logged-in user ID, including when getUserInfo throws, the poll is skipped
		// without any message.
		if (UserName == null || "".equals(UserName)) {
			return;
		}

		JSONObject jb = new JSONObject();
		jb.put("CMD", "A3A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", UserName);
		jb.put("IMGroup", "");
		RequestEntity request = RequestMaker.getInstance().getMsg(jb.toJSONString(), new GetMsgParser());
		NetWorkHelper.getNetWorkDateTemp(request, new HttpRequestAsyncTask.OnCompleteListener<GetMsgResponse>() {
			@Override
			public void onComplete(GetMsgResponse result, String resultString) {
				try {
					JSONObject object = JSONObject.parseObject(resultString);
					String RE = object.getString("RTN");
					if ("A3B0".equals(RE)) {
						if (chattochakongemsglist != null) chattochakongemsglist.clear();
						// The previous list is emptied and then replaced by the list parsed from
						// this reply.
						chattochakongemsglist = result.chattochakongemsglist;
						if (chattochakongemsglist != null && chattochakongemsglist.size() != 0) {
							for (int i = 0; i < chattochakongemsglist.size(); i++) {
								ChatToChaKongeMsg mmb = chattochakongemsglist.get(i);
								// Each polled message is stored as an incoming record but not
								// added to the screen directly. It appears when history is next
								// reloaded.
								saveMsgToDb(mmb.getMsg());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, this.getApplicationContext());
	}

	/** 更新ChatMsgEntity记录 */
	private void updateChatMsgEntity(int sqliteDbId) {
		if (mAdapter.getCount() != 0) {
			// Stamps the database row ID onto the last list entry, which is taken to be the
			// message just sent.
			mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1).setSqliteDbId(sqliteDbId);
			mAdapter.notifyDataSetChanged();
		}
	}

	/** 主线程更新ui的handler */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Types 0, 1 and 2 all append the entity and scroll to the bottom. Any other type is
			// dropped.
			ChatMsgEntity ChatMsgEntity = (ChatMsgEntity) msg.obj;
			switch (msg.what) {
			case 0:
				mChatMsgEntityList.add(ChatMsgEntity);
				mAdapter.notifyDataSetChanged();
				chattochakonge_lv.setSelection(chattochakonge_lv.getCount() - 1);
				break;
			case 1:
				mChatMsgEntityList.add(ChatMsgEntity);
				mAdapter.notifyDataSetChanged();
				chattochakonge_lv.setSelection(chattochakonge_lv.getCount() - 1);
				break;
			case 2:
				mChatMsgEntityList.add(ChatMsgEntity);
				mAdapter.notifyDataSetChanged();
				chattochakonge_lv.setSelection(chattochakonge_lv.getCount() - 1);
				break;
			default:
				break;
			}
		}
	};

	private void getChatMsgEntityHistroyList() {
		ProgressUtil.showProgressDialog("正在获取历史记录...", this);
		new Thread() {
			public void run() {
				try {
					if (StringUtil.isNotNull(uid) && StringUtil.isNotNull(fid)) {
						// the newest page: it replaces the shown list
						List<ChatMsgEntity> chatMsgEntityList = appDataBaseHelper.getChatMsgEntityListFromDB(db, uid, fid, 0);
						appDataBaseHelper.updateFriendInfoSendState(db, uid, fid);//更新发送状态
						// Message 3 carries the loaded list to the UI thread.
						Message msg = secondHandler.obtainMessage(3, chatMsgEntityList);
						secondHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Message 4 closes the progress dialog even if the read failed or uid or fid
					// was null.
					secondHandler.sendEmptyMessage(4);
				}
			};
		}.start();
	}

	/** 分线程更新ui的handler */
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
			default:
				break;
			}
		}
	};

	private void showChatMsgEntityHistroyList(List<ChatMsgEntity> chatMsgEntityList) {
		// A null result leaves the shown list untouched, while an empty result clears it.
		if (chatMsgEntityList != null) {
			if (mChatMsgEntityList != null) {
				mChatMsgEntityList.clear();
			}
			for (ChatMsgEntity chatMsgEntity : chatMsgEntityList) {
				// Each entry is posted separately through handler, so entries appear in list order
				// as the queued messages are handled.
				showChatMsgEntity(chatMsgEntity);
			}
		}
	}

	/** 显示列表数据显示 */
	private void showChatMsgEntity(ChatMsgEntity entity) {
		Message msg = handler.obtainMessage();
		// msgType must be a numeric string, or parseInt throws.
		msg.what = Integer.parseInt(entity.getMsgType());
		msg.obj = entity;
		msg.sendToTarget();
	}


	private void sendTextMessage(Type type, ChatMsgEntity xMPPRepeatMessage) {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(softApplication, R.string.network_is_not_available);
			return;
		}
		String contString = mEditTextContent.getText().toString().trim();
		String devID = softApplication.getContactus_devID();
		String actionID = "";

		// Empty text passes only when a message is being resent. The send button always passes
		// null, so an empty field is rejected.
		if (!StringUtil.isNotNull(contString) && xMPPRepeatMessage == null) {
			ToastUtil.showToast(softApplication, "发送信息不能为空");
			return;
		}
		// Runs after the empty-text check above, so an empty new message is not sent to the
		// server.
		sendmsgtoservce(contString, devID, actionID);

		// A new message is shown at once as outgoing (comMsg false, type "0") before the server
		// replies, and the input field is cleared.
		if (xMPPRepeatMessage == null) {
			ChatMsgEntity entity = new ChatMsgEntity();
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
			// The progress bar and the sent flag are set on the last entry first. The catch blocks
			// turn the flag back to false if saving fails.
			showItemProgressbar(true);
			showItemWarnIcon(true);

			// Outgoing rows put the text in this slot with "0". showMsg and saveMsgToDb put text
			// in the next slot with "1" for incoming rows.
			int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid, fid, "0", DateUtil.yyyy_MM_dd_HHmmss.format(new Date()),
					contString, "", "0", "", System.currentTimeMillis() + "","");
			updateChatMsgEntity(dbid);

		} catch (IllegalStateException e) {
				// An IllegalStateException only marks the entry as unsent, with no toast.
				showItemWarnIcon(false);
		} catch (Exception e) {
			ToastUtil.showToast(softApplication, "文本发送异常失败");
			e.printStackTrace();
				showItemWarnIcon(false);
		} finally {
			// The progress bar is hidden whether saving succeeded or failed.
			showItemProgressbar(false);
		}
	}

	private void sendmsgtoservce(String msg, String devID, String actionID) {
		JSONObject ob = new JSONObject();
		ob.put("CMD", "A7A0");
		ob.put("wifiMAC", softApplication.getWifimac());
		ob.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		ob.put("IMGroup", "");
		ob.put("devID", devID);
		ob.put("msg", msg);
		// sendTextMessage always passes an empty actionID.
		ob.put("actionID", actionID);
		RequestEntity request = RequestMaker.getInstance().sendMsg(ob.toJSONString(), new SendMsgParser());
		NetWorkHelper.getNetWorkDateTemp(request, new HttpRequestAsyncTask.OnCompleteListener<SendMsgResponse>() {
			@Override
			public void onComplete(SendMsgResponse result, String resultString) {
				try {
					JSONObject object = JSONObject.parseObject(resultString);
					String RE = object.getString("RTN");
					// "A7B0" means success, and the reply's word is stored and shown as an
					// incoming message. Any other code, or an error while parsing, shows a failure
					// toast.
					if ("A7B0".equals(RE)) {
						String words = result.word;
						showMsg(words);
					} else {
						ToastUtil.showToast(softApplication, "发送对话失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(softApplication, "发送对话失败");
				}
			}
		}, this.getApplicationContext());
	}

	private void saveMsgToDb(String msg) {
		// The timestamp is the local time of saving, not a time taken from the server.
		appDataBaseHelper.saveChatRecordInfo(db, uid, fid, "0", DateUtil.yyyy_MM_dd_HHmmss.format(new Date()), "", msg, "1",
				"", System.currentTimeMillis() + "","");
		appDataBaseHelper.updateFriendInfoSendState(db, uid, fid);
		appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
	}

	private void showMsg(String msg) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(getDate());
		entity.setComMsg(true);
		entity.setText(msg);
		entity.setSendCompleted(true);
		entity.setMsgType("0");
		// Incoming entries carry uid as the owner ID, while sent entries carry the OpenFire user
		// ID.
		entity.setMineOpenFireId(uid);
		entity.setFid(fid);
		int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid, fid, "0", entity.getDate(), "", msg, "1",
				"", System.currentTimeMillis() + "","");
		entity.setSqliteDbId(dbid);
		// With msgType "0", the entity goes through handler and is appended to the shown list.
		showChatMsgEntity(entity);
		appDataBaseHelper.updateFriendInfoSendState(db, uid, fid);
		appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
	}

	private String getDate() {
		return DateUtil.yyyy_MM_dd_HHmmss.format(new Date());
	}

	@Override
	protected void onPause() {
		// Clearing the current peer marks that this chat is no longer in view. isExecuteOnPause
		// then triggers a history reload on the next resume.
		softApplication.setCurrrentChatFriendId("");
		super.onPause();
		isExecuteOnPause = true;
	}

	/** 显示发送的消息的警告图标 */
	private void showItemWarnIcon(boolean bool) {
		// Acts on the last adapter entry, and does nothing when the adapter is empty.
		if (mAdapter.getCount() != 0) {
			mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1).setSendCompleted(bool);
			mAdapter.notifyDataSetChanged();
			chattochakonge_lv.setSelection(chattochakonge_lv.getCount() - 1);
		}
	}

	/** 显示发送的消息的进度条 */
	private void showItemProgressbar(boolean bool) {
		if (mAdapter.getCount() != 0) {
			mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1).setShowProgressbar(bool);
			mAdapter.notifyDataSetChanged();
			chattochakonge_lv.setSelection(chattochakonge_lv.getCount() - 1);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Each restart builds a new Timer and TimerTask through startPollTimer.
		startPollTimer();
	}

	private void startPollTimer() {
		timer = new Timer();
		ttask = new TimerTask() {
			public void run() {
				mhandler.obtainMessage(STARTE).sendToTarget();
			}
		};
		// The first poll runs after 200 ms and then every 3000 ms, whether or not the previous
		// request has finished.
		timer.schedule(ttask, 200, 3000);
	}

	@Override
	protected void onStop() {
		// A cancelled Timer cannot schedule again. Polling is set up again in
		// onRestart.
		timer.cancel();
		// 退出时删除记录
		Boolean deletec = appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(), "customerservice_lv");
		Log.i("IM", "删除联系我们的记录" + deletec);
		super.onStop();
	}

}
