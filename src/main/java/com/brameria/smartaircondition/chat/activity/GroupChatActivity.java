/*
 * Runs one group conversation over XMPP and lets its members control the shared device from a
 * panel above the chat. Stored history is loaded from SQLite on a worker thread and handed to
 * main-thread Handlers, which append entries to mChatMsgEntityList, the list ChatMsgAdapter draws.
 * Typed text and device orders go out as group messages through one Chat object, and each order is
 * built as JSON by sendCmd2 or getdevstatus. Packet listeners registered in onResume receive
 * members' texts, device reports, status replies and removal notices, and post any screen changes
 * back to the main thread. The panel settings live in fields, and every change resends the whole
 * command built from them. onResume registers the listeners and asks for the device status;
 * onPause removes the chat listener again.
 */
package com.brameria.smartaircondition.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.action.ActionHelper;
import com.brameria.smartaircondition.aircmd.AirCmdBuilder;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity2.FriendDetailActivity;
import com.brameria.smartaircondition.chat.adapter.ChatMsgAdapter;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.chat.bean.GetDevStatusResponse;
import com.brameria.smartaircondition.chat.control.KGKJControllerPanel;
import com.brameria.smartaircondition.chat.control.KGTVControllerPanel;
import com.brameria.smartaircondition.chat.parser.GetDevStatusParser;
import com.brameria.smartaircondition.chat.view.FaceRelativeLayout;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.contant.Constants;
import com.brameria.smartaircondition.framework.RepeatedClickHandler;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.framework.network.RequestMaker;
import com.brameria.smartaircondition.framework.parser.SubBaseParser;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.groupchat.activity.GroupChatSettingActivity;
import com.brameria.smartaircondition.groupchat.parser.GroupChatParser;
import com.brameria.smartaircondition.groupchat.parser.GroupChatResponse;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.DensityUtil;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 群聊界面
 */
public class GroupChatActivity extends BaseActivity {

	/**
	 * Set in onCreate and read through getgroupchatactivity(); onDestroy clears it only while it
	 * still points at the instance being destroyed.
	 */
	private static GroupChatActivity groupchatactivity;
	private ListView mListView;
	private ChatMsgAdapter mAdapter;
	private Button mBtnSend;
	/**
	 * The same list object is given to mAdapter through setChatMsgEntityList. Every add or clear
	 * happens on the main thread and is followed by notifyDataSetChanged. Send methods append to
	 * it directly, the handlers append received and stored messages, and a history reload clears
	 * it.
	 */
	private List<ChatMsgEntity> mChatMsgEntityList = new ArrayList<ChatMsgEntity>();
	private EditText mEditTextContent;
	/**
	 * Target file the camera is told to write to through EXTRA_OUTPUT; replaced by a freshly named
	 * file on each pick or capture.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	/**
	 * Own XMPP user id, set only when the user is logged in. History loading is skipped while it
	 * is null, and database reads and writes for this group use it as the owner key.
	 */
	private String openFireUid;
	private String head_url;
	private ChatManager chatManager;
	private Chat chat;
	private XMPPConnection connection;
	/**
	 * Local part of the group JID (groupName@SERVER_HOST_TAG+imAddress) and the key for this
	 * group's records in the database. Incoming packets whose sender local part differs from it
	 * are ignored.
	 */
	private String groupName;
	/**
	 * Group display name, optionally of the form "name_and_type". The part after "_and_" selects
	 * the control panel and the part before it becomes the title.
	 */
	private String naturalname = "";
	private PacketListener packetListener;
	/**
	 * album
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * camera
	 */
	private static final int CAMERA_WITH_DATA = 3023;

	/**
	 * Folder for picked or captured pictures, created on demand by mkdirs before each use.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/chakonger/Camera");
	/**
	 * Set by onPause and cleared by a successful picker or camera result. onResume reloads the
	 * history only while it is still true, so coming back from the picker keeps the current list.
	 */
	private boolean isExecuteOnPause;
	protected RepeatedClickHandler repeatedClickHandler;
	/**
	 * Type suffix taken from naturalname after "_and_"; stays empty when the name has no suffix.
	 */
	String grouptype = "";
	private ImageView chatdevice_onoff_iv;
	private RelativeLayout grouprl_all;
	private ImageView groupchat_image_hide;
	private RelativeLayout rl_all1;
	private ImageView gchatdevice_onoff_iv1;
	private TextView gtv_switch_on1;
	/**
	 * Last switch status code the panels show. Both power buttons send "off" only when it equals
	 * "A004", and send "on" for any other value, including the initial null.
	 */
	private String devstatus_my;
	private TextView tv_device_name;
	private KGKJControllerPanel rl_kgkj;
	private ImageView image_moshi;
	private TextView text_moshi;
	private ImageView image_windspeed;
	private TextView text_windspeed;
	private ImageView image_windoption;
	private TextView text_windoption;
	private TextView text_temp;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	/**
	 * The panel's settings. Each screen starts from these initial values, as its panel does.
	 */
	private String mode_inst = "0";
	private String temp_inst = "08";
	private String windspeed_inst = "0";
	private String winddirection_inst = "0";
	private String mode_str = "自动";
	private String temp_str = "24°C";
	private String windspeed_str = "自动风速";
	private String winddirection_int = "自动风向";
	private TextView tv_switch_on;
	private View pop_cha_modle;
	/**
	 * Set temperature in whole degrees. The +/- handlers keep it within 16..32, and it starts at
	 * 24 to match temp_str.
	 */
	private int temp = 24;
	private String gnaturalname;
	private List<String> friendNameList;
	private List<String> blackList;
	private PacketListener packetListener2;
	private View llCommonMore;
	/**
	 * Group JID from application state; a status reply is saved under it as the device id.
	 */
	private String groupjid;
	private Timer timer_groupchat;
	protected static final int STARTE = 2009;
	private static final int DEV_OFF = 1009;
	protected static final int DEV_ON = 1010;
	protected static final int DEVSTATUS = 2008;
	private static final int UPDATADEVSTATUS = 2011;
	/**
	 * Whether the air-conditioner panel grouprl_all is expanded; groupchat_image_hide toggles it.
	 */
	private boolean isShow = true;
	private TextView tv_friend_name;
	protected static final int DELETED = 2010;
	private PacketListener packetListener3;

	/**
	 * Appended after XmppConnection.SERVER_HOST_TAG to build the group JID, and after the account
	 * name when logging in again.
	 */
	private String imAddress = SharedPrefHelper.getInstance().getImSuffix();

	/**
	 * Returns null before the first onCreate and after the tracked instance is destroyed.
	 */
	public static GroupChatActivity getgroupchatactivity() {
		return groupchatactivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Keeps the most recently created instance for getgroupchatactivity(). A later instance
		// replaces it; onDestroy clears it.
		groupchatactivity = GroupChatActivity.this;
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_group_chat);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Both lists are filled later by getFriendList on a background thread, and
		// dealLogicAfterInitView creates them again.
		friendNameList = new ArrayList<String>();
		blackList = new ArrayList<String>();
		appDataBaseHelper = AppDataBaseHelper.getInstance(this);
		// One writable database handle is kept for the whole screen and used from the main thread,
		// the history worker and the packet listeners.
		db = appDataBaseHelper.getWritableDatabase();

		if (softApplication.isLogin()) {
			openFireUid = softApplication.getOpenFireUid();
			head_url = softApplication.getUserInfo().head_url;
		}
		// groupName comes from application state and is published back as the current group;
		// onPause resets that value to an empty string.
		groupName = softApplication.getGroupName2();
		softApplication.setCurrentGroupName(groupName);
		groupjid = softApplication.getGroupjid();
		naturalname = softApplication.getNaturalname();
		// The history load starts before the connection is fetched and needs openFireUid and
		// groupName, which are set above.
		getChatMsgEntityHistroyList();
		connection = XmppConnection.getConnection(true);
		chatManager = connection.getChatManager();
		// Every send in this class goes through this Chat, addressed to the group JID.
		// reloginOpenFire creates it again when the connection is rebuilt.
		chat = chatManager.createChat(groupName + "@" + XmppConnection.SERVER_HOST_TAG + imAddress, null);
	}

	/**
	 * Reads the stored history on a worker thread from a newly created cached pool and hands the
	 * result to secondHandler. What 3 carries the list, and what 4 is always sent from finally to
	 * dismiss the progress dialog, even when the ids are missing or the query throws. Both go to
	 * the same queue in that order, so the list is handed over before the dialog closes.
	 */
	private void getChatMsgEntityHistroyList() {
		Executors.newCachedThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (StringUtil.isNotNull(openFireUid) && StringUtil.isNotNull(groupName)) {
						List<ChatMsgEntity> chatMsgEntityList = appDataBaseHelper.getGroupChatMsgEntityListFromDB(db,
								openFireUid, groupName);
						android.os.Message msg = secondHandler.obtainMessage(3, chatMsgEntityList);
						secondHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					secondHandler.sendEmptyMessage(4);
				}
			}
		});
	}

	/**
	 * Resets this group's unread counter in the database, clears the notification with id 4 when
	 * the chat service binder exists, and reports to the static listener that the messages were
	 * read. onResume calls it every time.
	 */
	private void clearUnReadMsg() {
		appDataBaseHelper.clearGroupInfoUnReadMsgCount(db, openFireUid, groupName);
		ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
		if (chatBinder != null) {
			chatBinder.clearSingleNotification(4);
		}
		if (onReadNewMsgListener != null) {
			onReadNewMsgListener.onReadNewMsg(true);
		}
	}

	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		ImageView iv_common_more = (ImageView) findViewById(R.id.iv_common_more);
		iv_common_more.setVisibility(View.VISIBLE);
		llCommonMore = findViewById(R.id.ll_common_more);
		llCommonMore.setOnClickListener(this);
		// titile
		setTitle(gnaturalname);
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.btn_detail).setOnClickListener(this);
		tv_friend_name = (TextView) findViewById(R.id.tv_friend_name);
		tv_friend_name.setText(groupName);
		// photo
		findViewById(R.id.ll_picture).setOnClickListener(this);
		findViewById(R.id.ll_camera).setOnClickListener(this);
		// emoji
		FaceRelativeLayout mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		mFaceRelativeLayout.setHandlerClickListener(new FaceRelativeLayout.OnFaceClickListener() {

			@Override
			public void HandlerClickListener() {
				CommonUtil.hideSoftKey(GroupChatActivity.this);
			}

			@Override
			public void sendText(String showText, String content) {
				// 不做任何处理
			}
		});

		groupchat_image_hide = (ImageView) findViewById(R.id.groupchat_image_hide);
		groupchat_image_hide.setOnClickListener(this);
		grouprl_all = (RelativeLayout) findViewById(R.id.grouprl_all);
		chatdevice_onoff_iv = (ImageView) findViewById(R.id.image_switch_groupchat);
		tv_switch_on = (TextView) findViewById(R.id.tv_switch_on);
		findViewById(R.id.chatdevice_onoff_linear).setOnClickListener(this);
		findViewById(R.id.chatdevice_mode_linear).setOnClickListener(this);
		findViewById(R.id.chatdevice_temp_linear).setOnClickListener(this);
		findViewById(R.id.chatdevice_windspeed_linear).setOnClickListener(this);
		findViewById(R.id.chatdevice_windoption_linear).setOnClickListener(this);
		findViewById(R.id.chatdevice_timing_linear).setOnClickListener(this);
		findViewById(R.id.chatdevice_profiles_linear).setOnClickListener(this);
		findViewById(R.id.gchatdevice_onoff_linear1).setOnClickListener(this);
		findViewById(R.id.gchatdevice_timing_linear1).setOnClickListener(this);
		findViewById(R.id.gchatdevice_profiles_linear1).setOnClickListener(this);
		gchatdevice_onoff_iv1 = (ImageView) findViewById(R.id.gimage_switch1);
		gtv_switch_on1 = (TextView) findViewById(R.id.gtv_switch_on1);
		findViewById(R.id.ll_middle).setOnClickListener(this);
		tv_device_name = (TextView) findViewById(R.id.tv_device_name);
		rl_all1 = (RelativeLayout) findViewById(R.id.rl_all1);
		rl_kgkj = (KGKJControllerPanel) findViewById(R.id.in_kgkj);
		// Panel sizes follow the screen. The air-conditioner and KGKJ panels are 9/40 of the
		// height and the switch panel is 1/5, each as wide as the screen. On a 1920-pixel-high
		// screen that gives 1920*9/40 = 432 and 1920/5 = 384 pixels. Multiplying before dividing
		// keeps the integer result from being truncated early.
		int width = DensityUtil.getWidth(softApplication);
		int height = DensityUtil.getHeight(softApplication);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height * 9 / 40);
		grouprl_all.setLayoutParams(params);
		rl_kgkj.setLayoutParams(params);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, height * 1 / 5);
		rl_all1.setLayoutParams(params1);
		findViewById(R.id.chatdevice_profiles_linear_kgkj).setBackgroundResource(R.color.gray3);
		try {
			// Finds the type suffix, so "Hall_and_T1" gives grouptype "T1". The type that
			// SimpleUtil.strissometype returns from Constants' map shows exactly one panel: "KG"
			// shows rl_all1, "KGHW" shows grouprl_all and "KGKJ" shows rl_kgkj, each with its own
			// device label. Any other value hides all three.
			String[] temp = naturalname.split("_and_");
			if (temp.length > 1) {
				grouptype = temp[1];
			}
			Map<String, String> map = Constants.gettypemap();
			String type = SimpleUtil.strissometype(grouptype, map);
			if ("KG".equals(type)) {
				tv_device_name.setText("电灯");
				rl_all1.setVisibility(View.VISIBLE);
				grouprl_all.setVisibility(View.GONE);
				rl_kgkj.setVisibility(View.GONE);
			} else if ("KGHW".equals(type)) {
				tv_device_name.setText("空调");
				rl_all1.setVisibility(View.GONE);
				grouprl_all.setVisibility(View.VISIBLE);
				rl_kgkj.setVisibility(View.GONE);
			} else if ("KGKJ".equals(type)) {
				tv_device_name.setText("空气净化器");
				rl_all1.setVisibility(View.GONE);
				grouprl_all.setVisibility(View.GONE);
				rl_kgkj.setVisibility(View.VISIBLE);
			} else {
				rl_all1.setVisibility(View.GONE);
				grouprl_all.setVisibility(View.GONE);
				rl_kgkj.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		inflater = LayoutInflater.from(getApplicationContext());
		image_moshi = (ImageView) findViewById(R.id.image_moshi);
		text_moshi = (TextView) findViewById(R.id.tv_moshi);
		text_temp = (TextView) findViewById(R.id.tv_temp);
		image_windspeed = (ImageView) findViewById(R.id.image_windspeed);
		text_windspeed = (TextView) findViewById(R.id.tv_windspeed);
		image_windoption = (ImageView) findViewById(R.id.image_windoption);
		text_windoption = (TextView) findViewById(R.id.tv_windoption);

	}

	/**
	 * Main-thread handler for the device panels. sendCmd2 posts DEV_OFF and DEV_ON right after it
	 * builds an order, so the switch image changes before the order is sent and without waiting
	 * for a reply. DEVSTATUS carries a status reply from the listener thread, and DELETED a
	 * removal notice.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DEV_OFF:
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.new_switch_off);
				chatdevice_onoff_iv.setImageBitmap(bm);
				gchatdevice_onoff_iv1.setImageBitmap(bm);
				tv_switch_on.setTextColor(getResources().getColor(R.color.black));
				gtv_switch_on1.setTextColor(getResources().getColor(R.color.black));
				// After switching off, the next tap on either switch sends "on".
				devstatus_my = "A003";
				break;

			case DEV_ON:
				devstatus_my = "A004";
				Bitmap bm2 = BitmapFactory.decodeResource(getResources(), R.drawable.new_switch_on);
				tv_switch_on.setTextColor(getResources().getColor(R.color.primary_green));
				gtv_switch_on1.setTextColor(getResources().getColor(R.color.primary_green));
				chatdevice_onoff_iv.setImageBitmap(bm2);
				gchatdevice_onoff_iv1.setImageBitmap(bm2);
				break;
			case DEVSTATUS:
				// The list is built by getdevstatus2 as [updataonoff, status].
				List<String> list = (List<String>) msg.obj;
				String devstatuss = list.get(1);
				String updataonoff = list.get(0);
				String devid = groupjid;
				// The reported status is stored for the group JID whether or not the switch images
				// change.
				appDataBaseHelper.saveFriendInfo_devStatus(db, devstatuss, devid, softApplication.getOpenFireUid());
				// The images change only when updataonoff is "1". "A004" shows the switch on.
				// "A002" and "A003" show it off and keep their own code. Any other code also shows
				// off but is stored as "A003", so the next tap sends "on".
				if ("A004".equals(devstatuss)) {
					if ("1".equals(updataonoff)) {
						Bitmap bm_status = BitmapFactory.decodeResource(getResources(), R.drawable.new_switch_on);
						chatdevice_onoff_iv.setImageBitmap(bm_status);
						gchatdevice_onoff_iv1.setImageBitmap(bm_status);
						tv_switch_on.setTextColor(getResources().getColor(R.color.primary_green));
						gtv_switch_on1.setTextColor(getResources().getColor(R.color.primary_green));
						devstatus_my = "A004";
					}
				} else if ("A002".equals(devstatuss)) {
					if ("1".equals(updataonoff)) {
						Bitmap bm_status = BitmapFactory.decodeResource(getResources(), R.drawable.new_switch_off);
						tv_switch_on.setTextColor(getResources().getColor(R.color.black));
						gtv_switch_on1.setTextColor(getResources().getColor(R.color.black));
						chatdevice_onoff_iv.setImageBitmap(bm_status);
						gchatdevice_onoff_iv1.setImageBitmap(bm_status);
						devstatus_my = "A002";
					}
				} else if ("A003".equals(devstatuss)) {
					if ("1".equals(updataonoff)) {
						Bitmap bm_status = BitmapFactory.decodeResource(getResources(), R.drawable.new_switch_off);
						tv_switch_on.setTextColor(getResources().getColor(R.color.black));
						gtv_switch_on1.setTextColor(getResources().getColor(R.color.black));
						chatdevice_onoff_iv.setImageBitmap(bm_status);
						gchatdevice_onoff_iv1.setImageBitmap(bm_status);
						devstatus_my = "A003";
					}
				} else {
					if ("1".equals(updataonoff)) {
						Bitmap bm_status = BitmapFactory.decodeResource(getResources(), R.drawable.new_switch_off);
						tv_switch_on.setTextColor(getResources().getColor(R.color.black));
						gtv_switch_on1.setTextColor(getResources().getColor(R.color.black));
						chatdevice_onoff_iv.setImageBitmap(bm_status);
						gchatdevice_onoff_iv1.setImageBitmap(bm_status);
						devstatus_my = "A003";
					}
				}
				break;
			case STARTE:
				post(new Runnable() {
					public void run() {
						String devid = "";
						String myreturn = "DevStatus";
						String order = getdevstatus(devid, myreturn, "0");
						updataonoffffff = "1";
						sendOrderMessage(Message.Type.groupchat, null, "", order, false, "9");
					}
				});
				break;
			// Posted by the normal-message listener. "1" shows the removal toast with the group
			// title. "2", used when the removing user is this user, shows nothing. The listener
			// finishes the screen itself.
			case DELETED:
				String msgs = (String) msg.obj;
				if ("1".equals(msgs)) {
					showToastHandle("您已被请出“" + gnaturalname + "”群！");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	// 群聊刷新
	private static OnGroupReadNewMsgListener onReadNewMsgListener;
	/**
	 * Static and shared by all instances. "1" lets the next status reply change the switch images.
	 * It starts at "0" and is set to "1" before every status query and after every text send; no
	 * shown code sets it back to "0".
	 */
	private static String updataonoffffff = "0";

	/**
	 * Appends one message on the main thread, with what set to the entity's msgType parsed as an
	 * int. Type 0 also posts a smooth scroll to the end. Types 1 and 2 only jump to the last row.
	 * Any other type is dropped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
			switch (msg.what) {
			case 0:
				mChatMsgEntityList.add(entity);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				// The runnable runs after the pending layout pass, so the smooth scroll reaches
				// the row that was just added. Whether the post was queued is logged.
				boolean post = mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.smoothScrollToPosition(mListView.getCount() - 1);
					}
				});
				LogUtil.log("post already : " + post);
				break;
			case 1:
				mChatMsgEntityList.add(entity);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				break;
			case 2:
				mChatMsgEntityList.add(entity);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Receives the history list (what 3) and the request to dismiss the progress dialog (what 4)
	 * from the history worker.
	 */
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

	/**
	 * Routes the entity through handler so that list changes happen on the main thread even when
	 * the packet listener calls this. A non-numeric msgType throws NumberFormatException back to
	 * the caller.
	 */
	private void showChatMsgEntity(ChatMsgEntity entity) {
		android.os.Message msg = handler.obtainMessage();
		msg.what = Integer.parseInt(entity.getMsgType());
		msg.obj = entity;
		msg.sendToTarget();
	}

	/**
	 * A null list leaves the current items in place. Otherwise the list is cleared at once and
	 * each stored entity is posted on its own. The entities arrive in order because they share one
	 * queue, but only after this method returns.
	 */
	private void showChatMsgEntityHistroyList(List<ChatMsgEntity> chatMsgEntityList) {
		if (chatMsgEntityList != null) {
			if (mChatMsgEntityList != null) {
				mChatMsgEntityList.clear();
			}
			for (ChatMsgEntity chatMsgEntity : chatMsgEntityList) {
				showChatMsgEntity(chatMsgEntity);
			}
		}
	}

	@Override
	public void dealLogicAfterInitView() {
		// The KGKJ panel supplies an instruction code and its display text. Both are sent like the
		// air-conditioner choices, with actionID "6" and what -1, which mHandler ignores.
		rl_kgkj.registCallback(new KGTVControllerPanel.InstCallback() {
			@Override
			public void handleTurn(String deviceId, int status) {

			}

			@Override
			public void callback(String deviceId, String inst, String show) {
				String order = sendCmd2("6", inst, mHandler, -1, "");
				sendTextMessage2(Message.Type.groupchat, null, show);
				sendOrderMessage(Message.Type.groupchat, null, show, order, true, "9");
			}
		});
		friendNameList = new ArrayList<String>();
		blackList = new ArrayList<String>();

		// 群聊赋值
		mAdapter = new ChatMsgAdapter(this);
		mAdapter.setChattype("3");
		try {
			// Same split as initView; the adapter gets the suffix both as the device type and as
			// the group chat type, with chat type "3".
			String[] temp = naturalname.split("_and_");
			if(temp.length>1){
				grouptype = temp[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter.setDevtype(grouptype);
		mAdapter.setChatMsgEntityList(mChatMsgEntityList);
		mAdapter.setMineHeadUrl(head_url);
		mAdapter.setFriendHeadUrl(null);
	
		mAdapter.setGroupchattype(grouptype);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// Tapping a head icon opens the contact detail for that sender id, together with the
		// group's type; an empty id does nothing.
		mAdapter.setOnHeadIconClickListener(new ChatMsgAdapter.OnHeadIconClickListener() {

			@Override
			public void onHeadIconClick(String from, boolean isSelf, int user_type) {
				if (StringUtil.isNotNull(from)) {
					turnToContactDetail(from);
				}
			}

			private void turnToContactDetail(String from) {
				Intent intent = new Intent(GroupChatActivity.this, FriendDetailActivity.class);
				intent.putExtra("friendId", from);
				intent.putExtra("grouptype", grouptype);
				startActivity(intent);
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
			public void onContentLongClick(ChatMsgEntity chatMsgEntity, int index,
					List<ChatMsgEntity> chatMsgEntityList) {
				// Choosing the menu: a sent message with a database id gets copy and delete for
				// text (type "0") or only delete for other types. A sent message with id 0 gets no
				// menu. A message marked unsent gets the resend option.
				if (chatMsgEntity.isSendCompleted()) {
					if (chatMsgEntity.getSqliteDbId() != 0) {
						if ("0".equals(chatMsgEntity.getMsgType())) {
							showTextItemLongClickDialog(groupName, chatMsgEntity, chatMsgEntityList);
						} else {
							showItemLongClickDialog(groupName, chatMsgEntity, chatMsgEntityList);
						}
					}
				} else {
					showRepeatSendDialog(groupName, chatMsgEntity, chatMsgEntityList);
				}
			}
		});
	}

	private void showRepeatSendDialog(String title, final ChatMsgEntity chatMsgEntity,
			final List<ChatMsgEntity> chatMsgEntityList) {
		String[] items = new String[] { "重发消息" };
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only text messages (type "0") are resent. The same entity goes to
						// sendTextMessage, so the existing row is updated in place rather than a
						// new one added.
						if (which == 0) {
							String msgType = chatMsgEntity.getMsgType();
							if (!"2".equals(msgType)) {
								if ("0".equals(msgType)) {
									sendTextMessage(Message.Type.groupchat, chatMsgEntity);
								} else if ("1".equals(msgType)) {
								}
							}
						}
					}
				}).create();
		alertDialog.show();
	}

	private void showItemLongClickDialog(String title, final ChatMsgEntity chatMsgEntity,
			final List<ChatMsgEntity> chatMsgEntityList) {
		String[] items = new String[] { "删除本条消息", "删除全部消息" };
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list changes only when the database reports success. Deleting all
						// removes every stored record for this user and group and empties the
						// visible list.
						if (which == 0) {
							int sqliteDbId = chatMsgEntity.getSqliteDbId();
							boolean bool = appDataBaseHelper.deleteGroupChatRecordInfoById(db, sqliteDbId);
							if (bool) {
								chatMsgEntityList.remove(chatMsgEntity);
								mAdapter.notifyDataSetChanged();
							}
						} else if (which == 1) {
							boolean bool = appDataBaseHelper.deleteSomeoneAllGroupChatRecord(db, openFireUid,
									groupName);
							if (bool) {
								chatMsgEntityList.clear();
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}).create();
		alertDialog.show();
	}

	private void showTextItemLongClickDialog(String title, final ChatMsgEntity chatMsgEntity,
			final List<ChatMsgEntity> chatMsgEntityList) {
		String[] items = new String[] { "复制本条消息", "删除本条消息", "删除全部消息" };
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same menu as showItemLongClickDialog with a copy item first, so the
						// delete indexes shift by one. A null text copies an empty string.
						if (which == 0) {
							ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clip.setText(null == chatMsgEntity.getText() ? "" : chatMsgEntity.getText());
						} else if (which == 1) {
							int sqliteDbId = chatMsgEntity.getSqliteDbId();
							boolean bool = appDataBaseHelper.deleteGroupChatRecordInfoById(db, sqliteDbId);
							if (bool) {
								chatMsgEntityList.remove(chatMsgEntity);
								mAdapter.notifyDataSetChanged();
							}
						} else if (which == 2) {
							boolean bool = appDataBaseHelper.deleteSomeoneAllGroupChatRecord(db, openFireUid,
									groupName);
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
		if (StringUtil.isNotNull(nativePath)) {
		}
	}

	@Override
	public void onClickEvent(View v) {
		// The popup item views also use this activity as their listener, so their ids arrive here
		// together with the chat and panel controls.
		switch (v.getId()) {
		case R.id.tv_common_back:
		case R.id.btn_go_back:
			finish();
			break;
		// 发送文本
		case R.id.btn_send:
			ActionHelper.buttonAction("group_device_send");
			sendTextMessage(Message.Type.groupchat, null);
			// After a text is sent the status gate opens, so the next status reply updates the
			// switches.
			updataonoffffff = "1";
			break;
		case R.id.ll_picture:
			doPickPhotoFromGallery();
			break;
		case R.id.ll_camera:
			doTakePhoto();
			break;
		case R.id.ll_common_more:
		case R.id.btn_detail:

			turnToDetail();
			break;
		case R.id.chatdevice_onoff_linear:
			ActionHelper.buttonAction("group_device_KG_AIR");
			String order;
			try {
				// The type is read again on each tap. Without "_and_" in naturalname the [1] index
				// throws and is caught, so nothing is sent. KG sends actionID "0" for off and "2"
				// for on. KGHW sends actionID "6" with inst "0" for off and "100800" for on with
				// the default settings.
				String grouptype = naturalname.split("_and_")[1];
				Map<String, String> map = Constants.gettypemap();
				String type = SimpleUtil.strissometype(grouptype, map);
				if ("KG".equals(type)) {
					if ("A004".equals(devstatus_my)) {
						order = sendCmd2("0", "", mHandler, DEV_OFF, "");
						// Each action goes out twice: first a plain text (type "0", not added to
						// the local list) so members read it in words, then the order (type "9"),
						// whose display text is added to the list and saved.
						sendTextMessage2(Message.Type.groupchat, null, "关");
						sendOrderMessage(Message.Type.groupchat, null, "关", order, true, "9");
					} else {
						order = sendCmd2("2", "", mHandler, DEV_ON, "");
						sendTextMessage2(Message.Type.groupchat, null, "开");
						sendOrderMessage(Message.Type.groupchat, null, "开", order, true, "9");
					}
				} else if ("KGHW".equals(type)) {
					if ("A004".equals(devstatus_my)) {
						order = sendCmd2("6", "0", mHandler, DEV_OFF, "");
						sendTextMessage2(Message.Type.groupchat, null, "关");
						sendOrderMessage(Message.Type.groupchat, null, "关", order, true, "9");
					} else {
						order = sendCmd2("6", "100800", mHandler, DEV_ON, "");
						sendTextMessage2(Message.Type.groupchat, null, "开_自动_24度_自动_自动");
						sendOrderMessage(Message.Type.groupchat, null, "开_自动_24度_自动_自动", order, true, "9");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 空调界面
		case R.id.chatdevice_mode_linear:
			ActionHelper.buttonAction("group_device_model");
			// The popup is inflated again on each tap. Its five items report back through
			// onClickEvent because this activity is their listener.
			pop_cha_modle = inflater.inflate(R.layout.pop_chat_modle, null);
			pop_cha_modle.findViewById(R.id.ll_chat_modle_01).setOnClickListener(this);
			pop_cha_modle.findViewById(R.id.ll_chat_modle_02).setOnClickListener(this);
			pop_cha_modle.findViewById(R.id.ll_chat_modle_03).setOnClickListener(this);
			pop_cha_modle.findViewById(R.id.ll_chat_modle_04).setOnClickListener(this);
			pop_cha_modle.findViewById(R.id.ll_chat_modle_05).setOnClickListener(this);
			showPopWindow(pop_cha_modle);
			View parentView_modle = findViewById(R.id.chatdevice_mode_linear);
			int modle_y = DensityUtil.dip2px(getApplicationContext(), 256);
			int modle_x = DensityUtil.dip2px(getApplicationContext(), 3);
			// A negative y offset puts the popup above its anchor, here 256dp up and 3dp right.
			// The temperature popup uses 136dp and both wind popups use 216dp.
			popupWindow.showAsDropDown(parentView_modle, modle_x, -modle_y);
			break;
		case R.id.chatdevice_temp_linear:
			ActionHelper.buttonAction("group_device_temp");
			View pop_cha_temp = inflater.inflate(R.layout.pop_chat_temp, null);
			pop_cha_temp.findViewById(R.id.ll_temp_add).setOnClickListener(this);
			pop_cha_temp.findViewById(R.id.ll_temp_cut).setOnClickListener(this);
			showPopWindow(pop_cha_temp);
			View parentView_temp = findViewById(R.id.chatdevice_temp_linear);
			int temp_y = DensityUtil.dip2px(getApplicationContext(), 136);
			int temp_x = DensityUtil.dip2px(getApplicationContext(), 3);
			popupWindow.showAsDropDown(parentView_temp, temp_x, -temp_y);
			break;
		case R.id.chatdevice_windspeed_linear:
			ActionHelper.buttonAction("group_device_windspeed");
			View pop_cha_windspeed = inflater.inflate(R.layout.pop_chat_windspeed, null);
			pop_cha_windspeed.findViewById(R.id.ll_wind_auto).setOnClickListener(this);
			pop_cha_windspeed.findViewById(R.id.ll_wind_big).setOnClickListener(this);
			pop_cha_windspeed.findViewById(R.id.ll_wind_middle).setOnClickListener(this);
			pop_cha_windspeed.findViewById(R.id.ll_wind_small).setOnClickListener(this);
			showPopWindow(pop_cha_windspeed);
			View parentView_windspeed = findViewById(R.id.chatdevice_windspeed_linear);
			int windspeed_y = DensityUtil.dip2px(getApplicationContext(), 216);
			int windopeed_x = DensityUtil.dip2px(getApplicationContext(), 3);
			popupWindow.showAsDropDown(parentView_windspeed, windopeed_x, -windspeed_y);
			break;
		case R.id.chatdevice_windoption_linear:
			ActionHelper.buttonAction("group_device_windoption");
			View pop_cha_windoption = inflater.inflate(R.layout.pop_chat_windoption, null);
			pop_cha_windoption.findViewById(R.id.ll_windoption_auto).setOnClickListener(this);
			pop_cha_windoption.findViewById(R.id.ll_windoption_high).setOnClickListener(this);
			pop_cha_windoption.findViewById(R.id.ll_windoption_middle).setOnClickListener(this);
			pop_cha_windoption.findViewById(R.id.ll_windoption_low).setOnClickListener(this);
			showPopWindow(pop_cha_windoption);
			View parentView_windoption = findViewById(R.id.chatdevice_windoption_linear);
			int windoption_y = DensityUtil.dip2px(getApplicationContext(), 216);
			int windoption_x = DensityUtil.dip2px(getApplicationContext(), 3);
			popupWindow.showAsDropDown(parentView_windoption, windoption_x, -windoption_y);
			break;
		case R.id.groupchat_image_hide:
			if (isShow) {
				// Only the air-conditioner panel folds; the icon alternates between the spread and
				// fold images.
				grouprl_all.setVisibility(View.GONE);
				groupchat_image_hide.setBackgroundResource(R.drawable.new_spread);
			} else {
				grouprl_all.setVisibility(View.VISIBLE);
				groupchat_image_hide.setBackgroundResource(R.drawable.new_fold);
			}
			isShow = !isShow;
			break;
		case R.id.gchatdevice_onoff_linear1:
			ActionHelper.buttonAction("group_device_KG");
			String order2;
			// Switch-only panel. It toggles like the KG branch above but without reading the type.
			if ("A004".equals(devstatus_my)) {
				order2 = sendCmd2("0", "", mHandler, DEV_OFF, "");
				sendTextMessage2(Message.Type.groupchat, null, "关");
				sendOrderMessage(Message.Type.groupchat, null, "关", order2, true, "9");
			} else {
				order2 = sendCmd2("2", "", mHandler, DEV_ON, "");
				sendTextMessage2(Message.Type.groupchat, null, "开");
				sendOrderMessage(Message.Type.groupchat, null, "开", order2, true, "9");
			}
			break;

		case R.id.ll_chat_modle_01:
			ActionHelper.buttonAction("group_device_model_auto0");
			// The mode items set mode_inst to 0..4 with the matching label and icon. The popup
			// closes before the full command is rebuilt, and it is sent with what 99, which
			// mHandler ignores.
			mode_inst = "0";
			popupWindow.dismiss();
			image_moshi.setImageDrawable(getResources().getDrawable(R.drawable.new_auto));
			text_moshi.setText("自动");
			mode_str = "自动";
			String ints_str = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_int;
			// The air-conditioner inst string is "1" followed by mode, temperature code, wind
			// speed and wind direction. With the defaults this is "1" + "0" + "08" + "0" + "0" =
			// "100800", the same value the power button sends for "开_自动_24度_自动_自动". Every popup
			// choice rebuilds the whole string from the screen's fields, so one change
			// resends all current settings.
			String ints = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
			String order_modle1 = sendCmd2("6", ints, mHandler, 99, "");
			sendTextMessage2(Message.Type.groupchat, null, ints_str);
			sendOrderMessage(Message.Type.groupchat, null, ints_str, order_modle1, true, "9");
			break;
		case R.id.ll_chat_modle_02:
			ActionHelper.buttonAction("group_device_model_cold");
			mode_inst = "1";
			popupWindow.dismiss();
			image_moshi.setImageDrawable(getResources().getDrawable(R.drawable.new_cold));
			text_moshi.setText("制冷");
			mode_str = "制冷";
			String ints_str2 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_int;
			String ints2 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
			String order_modle2 = sendCmd2("6", ints2, mHandler, 99, "");
			sendTextMessage2(Message.Type.groupchat, null, ints_str2);
			sendOrderMessage(Message.Type.groupchat, null, ints_str2, order_modle2, true, "9");
			break;
		case R.id.ll_chat_modle_03:
			ActionHelper.buttonAction("group_device_model_hot");
			mode_inst = "2";
			popupWindow.dismiss();
			image_moshi.setImageDrawable(getResources().getDrawable(R.drawable.new_hot));
			text_moshi.setText("制热");
			mode_str = "制热";
			String ints_str3 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_int;
			String ints3 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
			String order_modle3 = sendCmd2("6", ints3, mHandler, 99, "");
			sendTextMessage2(Message.Type.groupchat, null, ints_str3);
			sendOrderMessage(Message.Type.groupchat, null, ints_str3, order_modle3, true, "9");

			break;
		case R.id.ll_chat_modle_04:
			ActionHelper.buttonAction("group_device_model_wet");
			mode_inst = "3";
			popupWindow.dismiss();
			image_moshi.setImageDrawable(getResources().getDrawable(R.drawable.new_delete_wet));
			text_moshi.setText("除湿");
			mode_str = "除湿";
			String ints_str4 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_int;
			String ints4 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
			String order_modle4 = sendCmd2("6", ints4, mHandler, 99, "");
			sendTextMessage2(Message.Type.groupchat, null, ints_str4);
			sendOrderMessage(Message.Type.groupchat, null, ints_str4, order_modle4, true, "9");
			break;
		case R.id.ll_chat_modle_05:
			ActionHelper.buttonAction("group_device_model_auto1");
			mode_inst = "4";
			popupWindow.dismiss();
			image_moshi.setImageDrawable(getResources().getDrawable(R.drawable.new_auto));
			text_moshi.setText("送风");
			mode_str = "送风";
			String ints_str5 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_int;
			String ints5 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
			String order_modle5 = sendCmd2("6", ints5, mHandler, 99, "");
			sendTextMessage2(Message.Type.groupchat, null, ints_str5);
			sendOrderMessage(Message.Type.groupchat, null, ints_str5, order_modle5, true, "9");
			break;

		case R.id.ll_temp_add:
			ActionHelper.buttonAction("group_device_tempAdd_" + temp);
			// At 32 the toast appears, but the current settings are still sent again unchanged.
			// AirCmdBuilder gives the temperature code for the new value.
			if (temp < 32) {
				temp++;
				text_temp.setText(temp + "℃");
				temp_inst = AirCmdBuilder.getCmdCode(3, temp + "");
			} else {
				Toast.makeText(getApplicationContext(), "已到最大温度", Toast.LENGTH_SHORT).show();
			}
			temp_str = temp + "℃";
			String ints_str6 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_int;
			String ints6 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
			String order_modle6 = sendCmd2("6", ints6, mHandler, 99, "");
			sendTextMessage2(Message.Type.groupchat, null, ints_str6);
			sendOrderMessage(Message.Type.groupchat, null, ints_str6, order_modle6, true, "9");
			break;
		case R.id.ll_temp_cut:
			ActionHelper.buttonAction("group_device_tempAdd_" + temp);
			// At 16 the value stays, but as with the upper limit the command with the current
			// settings is still sent.
			if (temp > 16) {
				temp--;
				text_temp.setText(temp + "℃");
				temp_inst = AirCmdBuilder.getCmdCode(3, temp + "");
			} else {
				Toast.makeText(getApplicationContext(), "已到最低温度", Toast.LENGTH_SHORT).show();
			}
			temp_str = temp + "℃";
			String ints_str7 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_int;
			String ints7 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
			String order_modle7 = sendCmd2("6", ints7, mHandler, 99, "");
			sendTextMessage2(Message.Type.groupchat, null, ints_str7);
			sendOrderMessage(Message.Type.groupchat, null, ints_str7, order_modle7, true, "9");
			break;

		case R.id.ll_windoption_auto:
			ActionHelper.buttonAction("group_device_windoption_auto");
			// Wind direction codes used here: auto 0, "平吹" 5, "斜吹" 3, "竖吹" 1.
			winddirection_inst = "0";
			popupWindow.dismiss();
			image_windoption.setImageDrawable(getResources().getDrawable(R.drawable.new_auto));
			text_windoption.setText("自动");
			winddirection_int = "自动";
			String ints_str12 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_int;
			String ints12 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
			String order_modle12 = sendCmd2("6", ints12, mHandler, 99, "");
			sendTextMessage2(Message.Type.groupchat, null, ints_str12);
			sendOrderMessage(Message.Type.groupchat, null, ints_str12, order_modle12, true, "9");
			break;
		case R.id.ll_windoption_high:
			ActionHelper.buttonAction("group_device_windoption_hor");
			winddirection_inst = "5";
			popupWindow.dismiss();
			image_windoption.setImageDrawable(getResources().getDrawable(R.drawable.new_wind_high));
			text_windoption.setText("平吹");
			winddirection_int = "平吹";
			String ints_str15 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_int;
			String ints15 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
			String order_modle15 = sendCmd2("6", ints15, mHandler, 99, "");
			sendTextMessage2(Message.Type.groupchat, null, ints_str15);
			sendOrderMessage(Message.Type.groupchat, null, ints_str15, order_modle15, true, "9");
			break;
		case R.id.ll_windoption_middle:
			ActionHelper.buttonAction("group_device_windoption_oblique");
			winddirection_inst = "3";
			popupWindow.dismiss();
			image_windoption.setImageDrawable(getResources().getDrawable(R.drawable.new_wind_middle));
			text_windoption.setText("斜吹");
			winddirection_int = "斜吹";
			String ints_str14 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_int;
			String ints14 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
			String order_modle14 = sendCmd2("6", ints14, mHandler, 99, "");
			sendTextMessage2(Message.Type.groupchat, null, ints_str14);
			sendOrderMessage(Message.Type.groupchat, null, ints_str14, order_modle14, true, "9");
			break;
		case R.id.ll_windoption_low:
			ActionHelper.buttonAction("group_device_windoption_ver");
			winddirection_inst = "1";
			popupWindow.dismiss();
			image_windoption.setImageDrawable(getResources().getDrawable(R.drawable.new_wind_low));
			text_windoption.setText("竖吹");
			winddirection_int = "竖吹";
			String ints_str13 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_int;
			String ints13 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
			String order_modle13 = sendCmd2("6", ints13, mHandler, 99, "");
			sendTextMessage2(Message.Type.groupchat, null, ints_str13);
			sendOrderMessage(Message.Type.groupchat, null, ints_str13, order_modle13, true, "9");

			break;
		case R.id.ll_wind_auto:
			ActionHelper.buttonAction("group_device_wind_auto");
			// Wind speed codes used here: auto 0, "低风" 1, "中风" 2, "高风" 3.
			windspeed_inst = "0";
			popupWindow.dismiss();
			image_windspeed.setImageDrawable(getResources().getDrawable(R.drawable.new_auto));
			text_windspeed.setText("自动");
			windspeed_str = "自动";
			String ints_str8 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_int;
			String ints8 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
			String order_modle8 = sendCmd2("6", ints8, mHandler, 99, "");
			sendTextMessage2(Message.Type.groupchat, null, ints_str8);
			sendOrderMessage(Message.Type.groupchat, null, ints_str8, order_modle8, true, "9");
			break;
		case R.id.ll_wind_big:
			ActionHelper.buttonAction("group_device_wind_big");
			windspeed_inst = "3";
			popupWindow.dismiss();
			image_windspeed.setImageDrawable(getResources().getDrawable(R.drawable.new_bigwind));
			text_windspeed.setText("高风");
			windspeed_str = "高风";
			String ints_str11 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_int;
			String ints11 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
			String order_modle11 = sendCmd2("6", ints11, mHandler, 99, "");
			sendTextMessage2(Message.Type.groupchat, null, ints_str11);
			sendOrderMessage(Message.Type.groupchat, null, ints_str11, order_modle11, true, "9");
			break;
		case R.id.ll_wind_middle:
			ActionHelper.buttonAction("group_device_wind_middle");
			windspeed_inst = "2";
			popupWindow.dismiss();
			image_windspeed.setImageDrawable(getResources().getDrawable(R.drawable.new_middlewind));
			text_windspeed.setText("中风");
			windspeed_str = "中风";
			String ints_str10 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_int;
			String ints10 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
			String order_modle10 = sendCmd2("6", ints10, mHandler, 99, "");
			sendTextMessage2(Message.Type.groupchat, null, ints_str10);
			sendOrderMessage(Message.Type.groupchat, null, ints_str10, order_modle10, true, "9");
			break;
		case R.id.ll_wind_small:
			ActionHelper.buttonAction("group_device_wind_small");
			windspeed_inst = "1";
			popupWindow.dismiss();
			image_windspeed.setImageDrawable(getResources().getDrawable(R.drawable.new_smallwind));
			text_windspeed.setText("低风");
			windspeed_str = "低风";
			String ints_str9 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_int;
			String ints9 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
			String order_modle9 = sendCmd2("6", ints9, mHandler, 99, "");
			sendTextMessage2(Message.Type.groupchat, null, ints_str9);
			sendOrderMessage(Message.Type.groupchat, null, ints_str9, order_modle9, true, "9");
			break;
		default:
			break;
		}

	}

	private void turnToDetail() {
		Intent intent = new Intent(GroupChatActivity.this, GroupChatSettingActivity.class);
		// The full naturalname, suffix included, goes to the settings screen under the "groupName"
		// key.
		intent.putExtra("groupName", naturalname);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dealWithUploadImageOnActivityResult(requestCode, resultCode, data);
	}

	private void dealWithUploadImageOnActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful pick or capture clears isExecuteOnPause. Android delivers the result before
		// onResume, so the resume that follows does not reload the history. The gallery case also
		// needs non-null data. Cancelled results keep the flag, and the history reloads.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 相册
				if (data != null) {
					isExecuteOnPause = false;
				}
				break;
			case CAMERA_WITH_DATA:// 相机
				isExecuteOnPause = false;
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 重新连接openfire
	 */
	private void reloginOpenFire() {
		// Returns at once without a network; the callers have already shown their toast.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			return;
		}

		final String account_String = SharedPrefHelper.getInstance().getCurrentAccount();
		final String password_String = SharedPrefHelper.getInstance().getCurrentPassword();

		// Runs on a new thread because connecting and logging in block. If the session is not
		// authenticated, the connection is closed and rebuilt, then logged in as account@imAddress
		// with the stored password. Otherwise the existing connection is reused.
		new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					if (!XmppConnection.isAuthenticated()) {
						XmppConnection.closeConnection();
						connection = XmppConnection.getConnection(false);
						connection.login(account_String + "@" + imAddress, password_String);
					} else {
						connection = XmppConnection.getConnection(true);
					}
					ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
					if (chatBinder != null) {
						chatBinder.addMessageTypeFilter();
					}
					softApplication.setOpenFireUid(account_String);
					// 注册监听
					if (packetListener2 != null) {
						chatManager = connection.getChatManager();
						chat = chatManager.createChat(groupName + "@" + XmppConnection.SERVER_HOST_TAG + imAddress, null);
						PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
						connection.removePacketListener(packetListener2);
						connection.addPacketListener(packetListener2, filter);
					}
				} catch (Exception e) {
					XmppConnection.closeConnection();
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void updateChatMsgEntity(int sqliteDbId) {
		// Writes the id into the last adapter item, which the send methods appended just before.
		// The id is what enables the delete menu for that row.
		ChatMsgEntity chatMsgEntity = (ChatMsgEntity) mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1);
		chatMsgEntity.setSqliteDbId(sqliteDbId);
		mAdapter.notifyDataSetChanged();
	}

	protected void doPickPhotoFromGallery() {
		try {
			// Prepares a file name and opens the system image picker; if no app can handle it, a
			// toast is shown.
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "not find photo", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Method doTakePhoto. 照相获取图片
	 */
	private void doTakePhoto() {
		// External storage is required; the camera writes the picture to mCurrentPhotoFile.
		if (!SDcardUtil.isHasSdcard()) {
			ToastUtil.showToast(getApplicationContext(), "没有SDCard");
		} else {
			try {
				PHOTO_DIR.mkdirs();
				mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
				final Intent intent = getTakePickIntent(mCurrentPhotoFile);
				startActivityForResult(intent, CAMERA_WITH_DATA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有照相机程序", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Get the filename by current time
	 * 
	 * @return String
	 */
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The name is "IMG_" followed by the date as yyyyMMdd, "_", the time as HHmmss and ".jpg".
		// Two shots in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
		return dateFormat.format(date) + ".jpg";
	}

	/** 相册回调的 Intent */
	public static Intent getPhotoPickIntent(File f) {
		// Picks any image from the external media store.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/** 照相回调的 Intent */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// EXTRA_OUTPUT makes the camera app save the full picture into f.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 发送文本信息
	 */
	private void sendTextMessage(Message.Type type, ChatMsgEntity repeatEntity) {
		// Sends the typed text, or resends repeatEntity. A new message is added to the list as
		// sent before the network call, and the last row shows progress while sending. On success
		// the record is saved and its database id attached. An IllegalStateException starts a
		// reconnect, and any failure marks the new row unsent so a long-press offers resend. A
		// resent entity is updated only after success.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
			return;
		}
		// A resend uses the stored text and skips the empty check.
		String contString = null == repeatEntity ? mEditTextContent.getText().toString().trim() : repeatEntity.getText();
		if (!StringUtil.isNotNull(contString) && null == repeatEntity) {
			ToastUtil.showToast(getApplicationContext(), "发送信息不能为空");
			return;
		}

		if (null == repeatEntity) {// 正常发送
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

			// 刷新聊天编辑框
			mListView.setSelection(mListView.getCount() - 1);
		}
		try {
			showItemProgressbar(true);
			// The packet goes to the group JID with the group name as subject, and carries the
			// display name and msg type "0" as packet properties. Receivers treat type "0" as
			// plain text.
			Message message = new Message();
			message.setBody(contString);
			message.setTo(groupName + "@" + XmppConnection.SERVER_HOST_TAG + imAddress);
			message.setType(type);
			message.setSubject(groupName);
			PacketProperty.setNaturalname(message, naturalname);
			PacketProperty.setMsgType(message, "0");
			chat.sendMessage(message);
			if (null == repeatEntity) {
				showItemWarnIcon(true);
			}

			// 保存到sqlite中
			String uid = softApplication.getOpenFireUid();
			// Saved as an outgoing text record with the current time as both the date string and
			// the millisecond stamp; the returned id goes onto the list item.
			int dbid = appDataBaseHelper.saveGroupChatRecordInfo(db, groupName, uid, "", "0", DateUtil
					.yyyy_MM_dd_HHmmss.format(new Date()), contString, "", "0", "", System
					.currentTimeMillis()
					+ "", "", "", "");
			// 刷新聊天界面
			if (null == repeatEntity) {
				updateChatMsgEntity(dbid);
			} else {
				repeatEntity.setSqliteDbId(dbid);
				repeatEntity.setSendCompleted(true);
				mAdapter.notifyDataSetChanged();
			}
			// 刷新群聊列表信息
			appDataBaseHelper.updateGroupInfoLastChatTime(db, uid, groupName);
		} catch (IllegalStateException e) {
			reloginOpenFire();
			ToastUtil.showToast(getApplicationContext(), "未连接至IM服务器");
			e.printStackTrace();
			if (null == repeatEntity) {
				showItemWarnIcon(false);
			}
		} catch (Exception e) {
			ToastUtil.showToast(getApplicationContext(), "文本发送异常失败");
			e.printStackTrace();
			if (null == repeatEntity) {
				showItemWarnIcon(false);
			}
		} finally {
			showItemProgressbar(false);
		}
	}

	/**
	 * 发送文本信息
	 */
	private void sendTextMessage2(Message.Type type, ChatMsgEntity repeatEntity, String body) {
		// Sends text to the group without touching the list or the database. It announces a device
		// action in words before the order itself. Failures only show a toast.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
			return;
		}
		String contString = body;
		if (!StringUtil.isNotNull(contString) && null == repeatEntity) {
			ToastUtil.showToast(getApplicationContext(), "发送信息不能为空");
			return;
		}
		try {
			Message message = new Message();
			message.setBody(contString);
			message.setTo(groupName + "@" + XmppConnection.SERVER_HOST_TAG + imAddress);
			message.setType(type);
			message.setSubject(groupName);
			PacketProperty.setNaturalname(message, naturalname);
			PacketProperty.setMsgType(message, "0");
			chat.sendMessage(message);
		} catch (IllegalStateException e) {
			reloginOpenFire();
			ToastUtil.showToast(getApplicationContext(), "未连接至IM服务器");
			e.printStackTrace();
		} catch (Exception e) {
			ToastUtil.showToast(getApplicationContext(), "文本发送异常失败");
			e.printStackTrace();
		}
	}

	/**
	 * 发送指令
	 */
	private void sendOrderMessage(Message.Type type, ChatMsgEntity repeatEntity, String showorder, String order,
			Boolean isshowText, String msgtype) {
		// Sends the body built by sendCmd2 or getdevstatus with msgtype as a packet property;
		// every call here passes "9". With isshowText true, showorder is added to the list and
		// saved like a sent text. With false, as in the status queries, nothing is added or saved.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
			return;
		}
		String contString = showorder;
		if (isshowText) {
			if (null == repeatEntity) {// 正常发送
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setDate(getDate());
				entity.setComMsg(false);
				entity.setText(contString);
				entity.setSendCompleted(true);
				entity.setMsgType("0");
				entity.setMineOpenFireId(softApplication.getOpenFireUid());

				mChatMsgEntityList.add(entity);
				mAdapter.notifyDataSetChanged();

				// 刷新聊天编辑框
				mListView.setSelection(mListView.getCount() - 1);
			}
		}
		try {
			showItemProgressbar(true);
			Message message = new Message();
			message.setBody(order);
			message.setTo(groupName + "@" + XmppConnection.SERVER_HOST_TAG + imAddress);
			message.setType(type);
			message.setSubject(groupName);
			PacketProperty.setMsgType(message, msgtype);
			PacketProperty.setNaturalname(message, naturalname);
			chat.sendMessage(message);
			if (isshowText) {
				showItemWarnIcon(true);
				// 保存到sqlite中
				String uid = softApplication.getOpenFireUid();
				int dbid = appDataBaseHelper.saveGroupChatRecordInfo(db, groupName, uid, "", "0", DateUtil
						.yyyy_MM_dd_HHmmss.format(new Date()), contString, "", "0", "", System
						.currentTimeMillis()
						+ "", "", "", "");
				// 刷新聊天界面
				updateChatMsgEntity(dbid);
				// 刷新群聊列表信息
				appDataBaseHelper.updateGroupInfoLastChatTime(db, uid, groupName);
			}
		} catch (IllegalStateException e) {
			reloginOpenFire();
			ToastUtil.showToast(getApplicationContext(), "未连接至IM服务器");
			e.printStackTrace();
			showItemWarnIcon(false);
		} catch (Exception e) {
			e.printStackTrace();
			showItemWarnIcon(false);
		} finally {
			showItemProgressbar(false);
		}
	}

	private void showItemWarnIcon(boolean bool) {
		// Acts on the last adapter item and does nothing when the list is empty; it sets
		// sendCompleted, which decides between the normal and the resend menu.
		if (mAdapter.getCount() != 0) {
			ChatMsgEntity chatMsgEntity = (ChatMsgEntity) mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1);
			chatMsgEntity.setSendCompleted(bool);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
		}
	}

	private void showItemProgressbar(boolean bool) {
		// Same target as showItemWarnIcon but sets the progress flag; the send methods turn it on
		// before sending and off in finally.
		if (mAdapter.getCount() != 0) {
			ChatMsgEntity chatMsgEntity = (ChatMsgEntity) mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1);
			chatMsgEntity.setShowProgressbar(bool);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
		}
	}

	private String getDate() {
		return DateUtil.yyyy_MM_dd_HHmmss.format(new Date());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the emoji panel if it is open and consumes the key; otherwise the
		// default handling runs.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			FaceRelativeLayout mFaceRelativeLayout = (FaceRelativeLayout) this
					.findViewById(R.id.FaceRelativeLayout);
			if (mFaceRelativeLayout.hideFaceView()) { // 隐藏表情选择框
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a changed name in application state reaches both the
		// title and the saved group info.
		naturalname = softApplication.getNaturalname();
		// the group as opened (its name may be new) for the conversation list
		appDataBaseHelper.saveGroupInfo2(db, groupjid, groupName, openFireUid, naturalname,
				softApplication.getGroupmaxnumbers());
		// The title is the part before "_and_", or the whole name when there is none; a null name
		// gives an empty title.
		gnaturalname = naturalname == null ? "" : naturalname;
		if (gnaturalname.contains("_and_")) {
			gnaturalname = gnaturalname.split("_and_")[0];
		}
		setTitle(gnaturalname);
		try {
			// Joins the room with the own uid as nickname. This is why the chat listener treats a
			// sender resource equal to the uid as this user. Failures are only logged.
			MultiUserChat muc = new MultiUserChat(connection, groupName + "@" + XmppConnection.SERVER_HOST_TAG + imAddress);
			muc.join(softApplication.getOpenFireUid());

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Reloads when the screen resumes after a pause with no picker result, or when application
		// state reports deleted group records; the flag is reset first.
		if (isExecuteOnPause || softApplication.getDeleteSomeGroupChatRecord()) {
			softApplication.setDeleteSomeGroupChatRecord(false);
			isExecuteOnPause = false;
			mChatMsgEntityList.clear();
			mAdapter.notifyDataSetChanged();
			getChatMsgEntityHistroyList();
		}

		// 清空通知栏
		clearUnReadMsg();

		getFriendList();
		softApplication.setCurrentGroupName(groupName);

		// 注册一个packetListener监听,用于添加并显示聊天接收到的消息
		initgroupchat_chat();
		initgroupchat_normal();

		// Asks for the device status with the gate set to "1", so the reply can update the
		// switches. isshowText false keeps the query out of the list.
		String devid2 = "";
		String myreturn2 = "DevStatus";
		String order = getdevstatus(devid2, myreturn2, "0");
		updataonoffffff = "1";
		sendOrderMessage(Message.Type.groupchat, null, "", order, false, "9");
	}

	// 接收多人聊天的normal消息
	private void initgroupchat_normal() {
		// Treats normal-type packets as removal notices. The JSON body names the acting user in
		// doJid: if it is this user the type is "2", otherwise "1". A notice for this group
		// deletes all local records of it, posts DELETED and closes the screen. An empty body also
		// counts as type "1", but a body without doJid throws and is ignored.
		PacketFilter filter = new MessageTypeFilter(Message.Type.normal);
		if (packetListener3 == null) {
			packetListener3 = new PacketListener() {
				public void processPacket(Packet packet) {
					try {
						Message message = (Message) packet;
						String json = message.getBody();
						String delete_type = "1";
						if (!StringUtil.isNullOrEmpty(json)) {
							Map<String, String> map = parseJson_DeleteUser(json);
							String doJid = map.get("doJid");
							String douname = doJid;
							if (douname.contains("@")) {
								douname = douname.split("@")[0];
							}

							if (softApplication.getOpenFireUid().equals(douname)) {
								delete_type = "2";
							}
						}
						// The group is the local part of the sender JID, so "g1@host/u2" gives
						// "g1".
						String messagegroupName = message.getFrom().split("@")[0];// 消息所属群号
						// 判断消息合法性
						if (null != message && StringUtil.isNotNull(message.getFrom())
								&& StringUtil.isNotNull(messagegroupName)) {
							// 同一组群才能进行
							if (messagegroupName.equals(groupName)) {
								// 清空这条聊天记录
								appDataBaseHelper.deleteSomeoneAllGroupChatRecord(db, softApplication
										.getOpenFireUid(), groupName);
								mHandler.obtainMessage(DELETED, delete_type).sendToTarget();
								finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}
		connection.addPacketListener(packetListener3, filter);

	}

	/**
	 * Copies doJid, groupJid, tagetJids and type into the map, with type stored as "nomal_type". A
	 * parse failure leaves the map empty, so every lookup returns null.
	 */
	protected Map<String, String> parseJson_DeleteUser(String json) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jb = JSONObject.parseObject(json);
			String doJid = jb.getString("doJid");
			String groupJid = jb.getString("groupJid");
			String tagetJids = jb.getString("tagetJids");
			String type = jb.getString("type");
			map.put("doJid", doJid);
			map.put("groupJid", groupJid);
			map.put("tagetJids", tagetJids);
			map.put("nomal_type", type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Handles chat-type packets: members' texts, their device reports and status replies. Packets
	 * from this user, from another group, or filtered as device traffic are skipped. The listener
	 * runs off the main thread, so display goes through showChatMsgEntity and mHandler.
	 */
	private void initgroupchat_chat() {
		PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
		if (packetListener2 == null) {
			packetListener2 = new PacketListener() {
				public void processPacket(Packet packet) {
					try {
						Message message = (Message) packet;
						Boolean isself = false;
						Boolean isOtherNumberSend = false;
						// A non-text body containing "A0" is treated as traffic from another
						// member's device and is not shown. The exceptions are "A0B0", "A0B2" and
						// anything mentioning "DevStatus", which pass through. Text messages (type
						// "0") are not checked. The check runs on the raw body before any JSON
						// parsing.
						if (!"0".equals(PacketProperty.getMsgType(message)) && message.getBody().contains("A0")
								&& (!(message.getBody().contains("A0B0") || message.getBody().contains("A0B2")))
								&& (!message.getBody().contains("DevStatus"))) {
							isOtherNumberSend = true;
						}
						// The sender must carry a resource. "g1@host/u2" gives sender "u2" and
						// group "g1"; a JID without "/" is dropped.
						String[] strs = message.getFrom().split("/");
						if (strs.length < 2) {
							return;
						}
						String fromsomeone = strs[1];

						if (SoftApplication.softApplication.getOpenFireUid().equals(fromsomeone)) {
							isself = true;
						}
						String messagegroupName = message.getFrom().split("@")[0];// 消息所属群号

						// 判断消息合法性
						if (null != message && StringUtil.isNotNull(message.getFrom())
								&& StringUtil.isNotNull(messagegroupName)) {
							// 同一组群才能进行,普通聊天类型
							if (messagegroupName.equals(groupName) && !(isself) && !isOtherNumberSend) {
								String msgType = PacketProperty.getMsgType(message);
								// A missing msg type property is handled as an order.
								if(msgType==null||"".equals(msgType)){
									msgType="9";
								}
								if (msgType.equals("9")) {//群聊指令
									// An order containing AEB2 or AEB0 is a member's device
									// report. It is shown as an incoming text with its status and
									// type, saved, and the device's friend record is updated. The
									// big type comes from the stored friend record, or from the
									// type map when that is empty.
									if (message.getBody().contains("AEB2") || message.getBody().contains("AEB0")) {
										Map<String, String> map = getContent2(message.getBody());
										String body = map.get("body");
										String devID = map.get("devID");
										String DevStatus = map.get("DevStatus");
										String devType = map.get("devType");
										String uid = softApplication.getOpenFireUid();
										String headUrl = appDataBaseHelper.getHeadUrlById(db, fromsomeone, uid);
										ChatMsgEntity entity = new ChatMsgEntity();
										entity.setDate(StringUtil.isNullOrEmpty(PacketProperty.getMsgTime(message)) ? getDate()
												: PacketProperty.getMsgTime(message));
										entity.setComMsg(true);
										entity.setText(body);
										entity.setSendCompleted(true);
										entity.setMsgType("0");
										entity.setHead_url(headUrl);
										entity.setMineOpenFireId(uid);
										entity.setFid(fromsomeone);
										entity.setDevstatus(DevStatus);
										entity.setDevtype(devType);
										showChatMsgEntity(entity);
										appDataBaseHelper.saveGroupChatRecordInfo(db, groupName, uid, fromsomeone,
												"0", entity.getDate(), "", body, "1",
												"", System.currentTimeMillis() + "", "", devType, DevStatus);
										appDataBaseHelper.updateGroupInfoLastChatTime(db, uid, groupName);

										String bigtype = "";
										try {
											FriendInfo inf = appDataBaseHelper.getFriendInfoByFid(db, devID);
											bigtype = inf.bigType;
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (StringUtil.isNullOrEmpty(bigtype)) {
											Map<String, String> map2 = Constants.gettypemap();
											bigtype = SimpleUtil.strissometype(devType, map2);
										}
										appDataBaseHelper.updataFriendInfo(db, devID, devType, bigtype, uid);
										// The status is stored under the sender's id, while the
										// type update above uses the devID from the report.
										appDataBaseHelper.saveFriendInfo_devStatus(db, DevStatus, fromsomeone, uid);
									} else if (message.getBody().contains("D8B2") || message.getBody().contains("D8B0")) {
										// 设备状态回复
										getdevstatus2(message.getBody(), updataonoffffff);
									}
								} else if (msgType.equals("0")) {
									// Plain text from another member: shown with the sender's
									// stored head image and saved as an incoming record.
									String uid = softApplication.getOpenFireUid();
									String headUrl = appDataBaseHelper.getHeadUrlById(db, fromsomeone, uid);
									ChatMsgEntity entity = new ChatMsgEntity();
									entity.setDate(StringUtil.isNullOrEmpty(
											PacketProperty.getMsgTime(message)) ? getDate() : PacketProperty.getMsgTime(message));
									entity.setComMsg(true);
									entity.setText(message.getBody());
									entity.setSendCompleted(true);
									entity.setMsgType("0");
									entity.setHead_url(headUrl);
									entity.setMineOpenFireId(uid);
									entity.setFid(fromsomeone);

									showChatMsgEntity(entity);

									// 保存到sqlite中
									int dbid = appDataBaseHelper.saveGroupChatRecordInfo(db, groupName, uid,
											fromsomeone, "0", entity.getDate(), "", message.getBody(),
											"1", "", System.currentTimeMillis() + "", "", "", "");
									// 更新dbid (on this entity: the screen adds it to the list later, on the main thread)
									entity.setSqliteDbId(dbid);
									// 刷新群聊列表信息
									appDataBaseHelper.updateGroupInfoLastChatTime(db, uid, groupName);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}
		connection.addPacketListener(packetListener2, filter);
	}

	/**
	 * Parses a status reply. Only RTN "D8B0" posts DEVSTATUS with [updataonoff, status] and
	 * returns the status. Any other code, or a parse that fails, returns "".
	 */
	protected String getdevstatus2(String body, String updataonoff) {
		String result = "";
		GetDevStatusParser parser = new GetDevStatusParser();
		GetDevStatusResponse response = parser.parse(body);
		try {
			String rtn = response.RTN;
			if ("D8B0".equals(rtn)) {
				String devstatus = response.DevStatus;
				result = devstatus;
				List<String> list = new ArrayList<String>();
				list.add(updataonoff);
				list.add(devstatus);
				mHandler.obtainMessage(DEVSTATUS, list).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected String getContent(String body) {
		String result = "";
		GroupChatParser mParser = new GroupChatParser();
		GroupChatResponse response = mParser.parse(body);
		try {
			String rtn = response.RTN;
			String msg;
			if ("AEB0".equals(rtn)) {
				msg = response.Content;
				result = msg;
				Map<String, String> map = new HashMap<String, String>();
				String devID = response.devID;
				String DevStatus = response.DevStatus;
				String devType = response.devType;
				map.put("devID", devID);
				map.put("DevStatus", DevStatus);
				map.put("devType", devType);
				mHandler.obtainMessage(UPDATADEVSTATUS, map).sendToTarget();
			} else if ("AEB4".equals(rtn)) {
				msg = response.Content;
				if (msg == null) {
					msg = "";
				}
				result = msg;
			} else {
				msg = response.Content;
				if (msg == null) {
					msg = "";
				}
				result = msg;
			}

			String DevStatus = response.DevStatus;
			String devType = response.devType;
			if (!StringUtil.isNullOrEmpty(DevStatus)) {
			}
			if (!StringUtil.isNullOrEmpty(devType)) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses a device report into devID, DevStatus, devType and body. Only RTN "AEB0" fills the
	 * device fields. Other codes leave them empty and give the Content text, with null turned into
	 * "". A failure before the puts returns an empty map, so body comes back null.
	 */
	protected Map<String, String> getContent2(String body) {
		String devID = "";
		String DevStatus = "";
		String devType = "";
		Map<String, String> map = new HashMap<String, String>();
		GroupChatParser mParser = new GroupChatParser();
		GroupChatResponse response = mParser.parse(body);
		try {
			String rtn = response.RTN;
			String result;
			if ("AEB0".equals(rtn)) {
				result = response.Content;
				devID = response.devID;
				DevStatus = response.DevStatus;
				devType = response.devType;
				mHandler.obtainMessage(UPDATADEVSTATUS, map).sendToTarget();
			} else if ("AEB4".equals(rtn)) {
				result = response.Content;
				if (result == null) {
					result = "";
				}
			} else {
				result = response.Content;
				if (result == null) {
					result = "";
				}
			}
			map.put("devID", devID);
			map.put("DevStatus", DevStatus);
			map.put("devType", devType);
			map.put("body", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	@Override
	protected void onPause() {
		// Clears the current group name and removes the chat listeners. The fields are set to null
		// so that onResume builds a new listener, and the pause is recorded for the reload check.
		// The normal-message listener stays registered until onDestroy.
		super.onPause();
		softApplication.setCurrentGroupName("");
		try {
			if (packetListener != null) {
				connection.removePacketListener(packetListener);
				packetListener = null;
			}
			if (packetListener2 != null) {
				connection.removePacketListener(packetListener2);
				packetListener2 = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		isExecuteOnPause = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only cancelled when a timer was created. The normal-message listener is removed here;
		// other registrations end in onPause.
		if (timer_groupchat != null) {
			timer_groupchat.cancel();
		}
		try {
			if (packetListener3 != null && connection != null) {
				connection.removePacketListener(packetListener3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (groupchatactivity == this) {
			groupchatactivity = null;
		}
	}

	/**
	 * The listener is static, so it is shared by every instance; clearUnReadMsg calls it on each
	 * resume.
	 */
	public static OnGroupReadNewMsgListener getOnReadNewMsgListener() {
		return onReadNewMsgListener;
	}

	public static void setOnReadNewMsgListener(OnGroupReadNewMsgListener onReadNewMsgListener) {
		GroupChatActivity.onReadNewMsgListener = onReadNewMsgListener;
	}

	public interface OnGroupReadNewMsgListener {
		/**
		 * 群聊界面读取了新的消息
		 * 
		 * @param isRead
		 *            是否已经读取
		 */
		void onReadNewMsg(boolean isRead);
	}

	// 获取好友列表
	private synchronized void getFriendList() {
		// Rebuilds friendNameList on a new thread from the roster. It takes the unfiled entries
		// and every group's entries whose subscription is both, from or to, adding each username
		// once. The lists are cleared first, so code on other threads may see them partly filled.
		new Thread() {

			@Override
			public void run() {
				try {
					XMPPConnection conn = XmppConnection.getConnection(true);
					Roster roster = conn.getRoster();
					Collection<RosterGroup> groups = roster.getGroups(); // 获取所有分组
					friendNameList.clear();
					blackList.clear();

					Collection<RosterEntry> unfiledEntries = roster.getUnfiledEntries();
					for (RosterEntry entry : unfiledEntries) {
						// 查询黑名单
						if ((RosterPacket.ItemType.both.name().equals(entry.getType().name())
								|| RosterPacket.ItemType.from.name().equals(entry.getType().name())
								|| RosterPacket.ItemType.to.name().equals(entry.getType().name()))
								&& (!friendNameList.contains(Utils.getJidToUsername(entry.getUser())))
								&& (!blackList.contains(Utils.getJidToUsername(entry.getUser())))) {
							friendNameList.add(Utils.getJidToUsername(entry.getUser()));
						}
					}
					if (null != groups) {
						for (RosterGroup group : groups) {
							// 判断用户是否在黑名单中
							Collection<RosterEntry> entries = group.getEntries();
							for (RosterEntry entry : entries) {
								// 查询黑名单
								if ((RosterPacket.ItemType.both.name().equals(entry.getType().name())
										|| RosterPacket.ItemType.from.name().equals(entry.getType().name())
										|| RosterPacket.ItemType.to.name().equals(entry.getType().name()))
										&& (!friendNameList.contains(Utils.getJidToUsername(entry.getUser())))
										&& (!blackList.contains(Utils.getJidToUsername(entry.getUser())))) {
									friendNameList.add(Utils.getJidToUsername(entry.getUser()));
								}
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 获取设备状态
	private String getdevstatus(String devID, String myreturn, String updataonoff) {
		// Builds a D8A0 status request with the wifi MAC and user id and wraps it through
		// RequestMaker. The last value of the parameter map is returned as the message body; an
		// empty map gives "".
		String sendjson = "";
		JSONObject jb = new JSONObject();
		jb.put("CMD", "D8A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("devID", devID);
		jb.put("return", myreturn);
		RequestEntity request = RequestMaker.getInstance().getDevStatus(jb.toJSONString(), new GetDevStatusParser());
		Map<String, String> params = request.getParamsMap();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sendjson = entry.getValue();
		}
		return sendjson;
	}

	// 向设备发送命令
	private String sendCmd2(String actionID, String inst, Handler mhandler, int what, String devid) {
		// Builds an AEA0 command with actionID ("6" when null) and inst, then wraps it the same
		// way as getdevstatus. The order itself is not sent here.
		String sendjson = "";
		JSONObject jb = new JSONObject();
		jb.put("CMD", "AEA0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("duration", "");
		jb.put("devID", devid);
		if (actionID == null) {
			jb.put("actionID", "6");
		} else {
			jb.put("actionID", actionID);
		}
		jb.put("inst", inst);
		jb.put("exeTime", "");
		RequestEntity request = RequestMaker.getInstance().queryFamily(jb.toJSONString(), new SubBaseParser());
		Map<String, String> params = request.getParamsMap();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sendjson = entry.getValue();
		}
		// Posted before returning, so the caller's UI reacts before the order is sent; what values
		// with no case in mHandler, such as 99 and -1, have no effect.
		mhandler.obtainMessage(what).sendToTarget();
		return sendjson;
	}

	public void showPopWindow(View v) {
		// Creates the popup but does not show it; callers show it and dismiss it later through
		// this field. Focusable, outside-touchable and given a background drawable, it closes on a
		// tap outside. Only the latest popup is tracked.
		popupWindow = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

}
