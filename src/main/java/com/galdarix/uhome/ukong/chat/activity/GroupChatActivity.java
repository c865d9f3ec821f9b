/*
 * Runs a group chat screen that also works as a remote control for the device bound to the group.
 * Saved history is read from SQLite on a worker thread and replayed through main-thread handlers.
 * Incoming XMPP packets arrive through two listeners: one for chat-type messages and one for
 * normal-type removal notices. Both post to handlers before any view is touched. Each device
 * control takes three steps: sendCmd2 builds a JSON order and posts a local switch-state update,
 * sendTextMessage2 sends the readable text to the group, and sendOrderMessage lists and saves that
 * text while sending the order itself.
 */
package com.galdarix.uhome.ukong.chat.activity;

import android.annotation.SuppressLint;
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
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.action.ActionHelper;
import com.galdarix.uhome.ukong.aircmd.AirCmdBuilder;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.chat.activity2.FriendDetailActivity;
import com.galdarix.uhome.ukong.chat.adapter.ChatMsgAdapter;
import com.galdarix.uhome.ukong.chat.bean.ChatMsgEntity;
import com.galdarix.uhome.ukong.chat.bean.GetDevStatusResponse;
import com.galdarix.uhome.ukong.chat.control.KGKJControllerPanel;
import com.galdarix.uhome.ukong.chat.control.KGTVControllerPanel;
import com.galdarix.uhome.ukong.chat.parser.GetDevStatusParser;
import com.galdarix.uhome.ukong.chat.view.FaceRelativeLayout;
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.contant.Constants;
import com.galdarix.uhome.ukong.framework.RepeatedClickHandler;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.db.AppDataBaseHelper;
import com.galdarix.uhome.ukong.framework.network.RequestEntity;
import com.galdarix.uhome.ukong.framework.network.RequestMaker;
import com.galdarix.uhome.ukong.framework.parser.SubBaseParser;
import com.galdarix.uhome.ukong.framework.spfs.SharedPrefHelper;
import com.galdarix.uhome.ukong.groupchat.activity.GroupChatSettingActivity;
import com.galdarix.uhome.ukong.groupchat.parser.GroupChatParser;
import com.galdarix.uhome.ukong.groupchat.parser.GroupChatResponse;
import com.galdarix.uhome.ukong.service.ChatService.ChatBinder;
import com.galdarix.uhome.ukong.service.util.ChatServiceHandler;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.DateUtil;
import com.galdarix.uhome.ukong.util.DensityUtil;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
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
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * @Description 群聊界面 处理接收发送逻辑
 */
@SuppressLint("SimpleDateFormat")
public class GroupChatActivity extends BaseActivity {
	/**
	 * Request codes handed to startActivityForResult by the gallery and camera paths, and matched
	 * again in dealWithUploadImageOnActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Folder for captured photos, resolved once when the class loads. doPickPhotoFromGallery and
	 * doTakePhoto call mkdirs on it before each use, so a missing folder is created on demand.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/chakonger/Camera");
	private ListView mListView;
	private Button mBtnSend;
	private EditText mEditTextContent;
	private ChatMsgAdapter mAdapter;
	/**
	 * Backing rows for the list view, handed to the adapter in dealLogicAfterInitView. Rows are
	 * appended by the handler, sendTextMessage and sendOrderMessage. The delete dialogs and
	 * onResume clear it.
	 */
	private List<ChatMsgEntity> mChatMsgEntityList = new ArrayList<ChatMsgEntity>();
	/**
	 * Refilled by getFriendList on a background thread each time the screen resumes.
	 */
	private List<String> friendNameList;// 联系人列表
	private List<String> blackList;// 黑名单列表
	private TextView tv_friend_name;

	/**
	 * Set true in onPause, so the next onResume clears the list and reloads history from the
	 * database. onActivityResult sets it back to false after the gallery or camera returns, which
	 * avoids that reload.
	 */
	private boolean isExecuteOnPause;// 在Pause生命周期中是否执行过一些方法
	private File mCurrentPhotoFile;// 拍照保存图片路径
	private String openFireUid;
	private String groupName;
	protected RepeatedClickHandler repeatedClickHandler;
	private Timer timer_groupchat;

	/**
	 * Instance exposed through getgroupchatactivity, set in onCreate. onDestroy clears it only
	 * while it still points at the instance being destroyed, so a newer screen keeps its entry.
	 */
	private static GroupChatActivity groupchatactivity;
	public static GroupChatActivity getgroupchatactivity() {
		return groupchatactivity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, even though the layout has an edit
		// box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		groupchatactivity = GroupChatActivity.this;
	}

	public void setContentLayout() {
		setContentView(R.layout.layout_group_chat);
	}

	/**
	 * Loads identity and group values from SoftApplication, opens the writable database, starts
	 * the history load and binds the Smack chat. openFireUid and groupName must be assigned before
	 * getChatMsgEntityHistroyList runs, because the worker reads them and skips the query unless
	 * both pass StringUtil.isNotNull. When the user is not logged in, openFireUid stays null and
	 * no history is loaded.
	 */
	public void dealLogicBeforeInitView() {
		friendNameList = new ArrayList<String>();
		blackList = new ArrayList<String>();
		
		appDataBaseHelper = AppDataBaseHelper.getInstance(this);
		db = appDataBaseHelper.getWritableDatabase();
		if (softApplication.isLogin()) {
			openFireUid = softApplication.getOpenFireUid();
			head_url = softApplication.getUserInfo().head_url;
			
		}
		groupName = softApplication.getGroupName2();
		softApplication.setCurrentGroupName(groupName);
		groupjid = softApplication.getGroupjid();
		naturalname = softApplication.getNaturalname();
		
		getChatMsgEntityHistroyList();
		// 添加群聊流程
		connection = XmppConnection.getConnection(true);
		chatManager = connection.getChatManager();
		// The address is groupName, "@", XmppConnection.SERVER_HOST_TAG and imAddress joined
		// together. Every send method and the room join in onResume build this same address, so
		// all of them must change together.
		chat = chatManager.createChat(groupName + "@" + XmppConnection.SERVER_HOST_TAG+imAddress, null);
	}

	/**
	 * Queries saved group rows off the main thread, then posts them to secondHandler as message 3.
	 * The finally block always posts message 4, so the progress dialog is dismissed even when the
	 * query throws or is skipped. Each call creates a new cached thread pool.
	 */
	private void getChatMsgEntityHistroyList() {
		ExecutorService executorService = Executors.newCachedThreadPool();
		executorService.execute(new Runnable() {
			public void run() {
				try {
					if (StringUtil.isNotNull(openFireUid)
							&& StringUtil.isNotNull(groupName)) {
						List<ChatMsgEntity> chatMsgEntityList = appDataBaseHelper
								.getGroupChatMsgEntityListFromDB(db,
										openFireUid, groupName);
						Message msg = secondHandler.obtainMessage(3,
								chatMsgEntityList);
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
	 * Resets the group's unread count in the database and asks the chat service binder to clear
	 * notification 4, when a binder exists. It then tells the static listener, if one is
	 * registered, that the new messages were read.
	 */
	private void clearUnReadMsg() {
		appDataBaseHelper
				.clearGroupInfoUnReadMsgCount(db, openFireUid, groupName);
		ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
		if (chatBinder != null) {
			chatBinder.clearSingleNotification(4);
		}
		if (onReadNewMsgListener != null) {
			onReadNewMsgListener.onReadNewMsg(true);
		}
	}

	/** 展开/收起空调面板 */
	private ImageView groupchat_image_hide;
	/** 开关按钮 */
	private ImageView chatdevice_onoff_iv;
	/** "开启"字 */
    private TextView tv_switch_on;
    
    private ImageView gchatdevice_onoff_iv1;
    private TextView gtv_switch_on1;
    
    /** 下方 */
    private RelativeLayout rl_all1; 
    private LayoutInflater inflater;
    private ImageView image_moshi ;
	private TextView  text_moshi;
	private TextView  text_temp;
	private ImageView image_windspeed ;
	private TextView  text_windspeed;
	private ImageView image_windoption ;
	private TextView  text_windoption ;
	
	private KGKJControllerPanel rl_kgkj; //空气检测
	private RelativeLayout grouprl_all; //空调
    
	/**
	 * Binds views and click targets, sizes the device panels from the screen size, then shows at
	 * most one panel based on the device type suffix of naturalname. gnaturalname is only assigned
	 * in onResume, which sets the title again from it.
	 */
	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		
		ImageView iv_common_more = (ImageView)findViewById(R.id.iv_common_more);
		iv_common_more.setVisibility(View.VISIBLE);
		
		
		setTitle(gnaturalname);

		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.iv_common_more).setOnClickListener(this);

		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.btn_detail).setOnClickListener(this);
		tv_friend_name = (TextView) findViewById(R.id.tv_friend_name);
		tv_friend_name.setText(groupName);

		findViewById(R.id.ll_picture).setOnClickListener(this);
		findViewById(R.id.ll_camera).setOnClickListener(this);

		FaceRelativeLayout faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		faceRelativeLayout
				.setHandlerClickListener(new FaceRelativeLayout.OnFaceClickListener() {
					@Override
					public void sendText(String showText, String sendText) {
					}
					
					@Override
					public void HandlerClickListener() {
						CommonUtil.hideSoftKey(GroupChatActivity.this);
					}
				});
		groupchat_image_hide = (ImageView) findViewById(R.id.groupchat_image_hide);
		groupchat_image_hide.setOnClickListener(this);
		
		grouprl_all = (RelativeLayout)findViewById(R.id.grouprl_all); 
		
		chatdevice_onoff_iv = (ImageView) findViewById(R.id.image_switch_groupchat);
		tv_switch_on =(TextView) findViewById(R.id.tv_switch_on);
		findViewById(R.id.chatdevice_onoff_linear).setOnClickListener(this);
		findViewById(R.id.chatdevice_mode_linear).setOnClickListener(this);
		findViewById(R.id.chatdevice_temp_linear).setOnClickListener(this); 
		findViewById(R.id.chatdevice_windspeed_linear).setOnClickListener(this); //设置风速
		findViewById(R.id.chatdevice_windoption_linear).setOnClickListener(this);//设置风向
		findViewById(R.id.chatdevice_timing_linear).setOnClickListener(this);
		findViewById(R.id.chatdevice_profiles_linear).setOnClickListener(this);
		
		findViewById(R.id.gchatdevice_onoff_linear1).setOnClickListener(this);
		findViewById(R.id.gchatdevice_timing_linear1).setOnClickListener(this);
		findViewById(R.id.gchatdevice_profiles_linear1).setOnClickListener(this);
	 /**电灯下方*/
		 gchatdevice_onoff_iv1 =(ImageView) findViewById(R.id.gimage_switch1);
		 gtv_switch_on1 = (TextView) findViewById(R.id.gtv_switch_on1);
		 
		 findViewById(R.id.ll_middle).setOnClickListener(this);
		 
		 tv_device_name = (TextView)findViewById(R.id.tv_device_name);
		 rl_all1 = (RelativeLayout)findViewById(R.id.rl_all1); //电灯布局
		 rl_kgkj = (KGKJControllerPanel)findViewById(R.id.in_kgkj); //空气检测
		 
		//获取自适应屏幕分辨率
		int w = DensityUtil.getWidth(softApplication);
		int h = DensityUtil.getHeight(softApplication);
		
		//展开时动态设置空调高度
		ViewGroup.LayoutParams grouprl_layoutParam = new ViewGroup.LayoutParams(w,h*9/40);
		grouprl_all.setLayoutParams(grouprl_layoutParam);
		rl_kgkj.setLayoutParams(grouprl_layoutParam);
		
		//动态设置下方布局高度
		ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(w,1*h/5);
		rl_all1.setLayoutParams(lp1);
		findViewById(R.id.chatdevice_profiles_linear_kgkj).setBackgroundResource(R.color.gray3);
		
		// naturalname has the form "name_and_type"; the part after "_and_" becomes grouptype.
		// Constants.gettypemap and SimpleUtil.strissometype map it to the type key that chooses
		// the panel. If this throws, for example when naturalname is null, the catch leaves the
		// panels as the layout declared them.
		try {
			//字符串截取绑定的大小类型
			String[] temp = naturalname.split("_and_");
			if(temp.length>1){
				grouptype = temp[1];
			}
			
			Map<String, String> map = Constants.gettypemap();
			String type = SimpleUtil.strissometype(grouptype, map);
			if ("KG".equals(type)) { //电灯
				tv_device_name.setText("电灯");
				rl_all1.setVisibility(View.VISIBLE); //电灯布局
				grouprl_all.setVisibility(View.GONE); //空调
				rl_kgkj.setVisibility(View.GONE); //空气检测
			}else if ("KGHW".equals(type)) { //空调
				tv_device_name.setText("空调");
				rl_all1.setVisibility(View.GONE); //电灯布局
				grouprl_all.setVisibility(View.VISIBLE); 		//空调
				rl_kgkj.setVisibility(View.GONE); //空气检测
			}else if ("KGKJ".equals(type)) { //空气检测插件
				tv_device_name.setText("空气净化器");
				rl_all1.setVisibility(View.GONE); //电灯布局
				grouprl_all.setVisibility(View.GONE); 	
				rl_kgkj.setVisibility(View.VISIBLE); //空气检测
			}else {
				rl_all1.setVisibility(View.GONE); //电灯布局
				grouprl_all.setVisibility(View.GONE); 	
				rl_kgkj.setVisibility(View.GONE); //空气检测
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		
		inflater = LayoutInflater.from(getApplicationContext());
		image_moshi = (ImageView)findViewById(R.id.image_moshi);
		text_moshi = (TextView)findViewById(R.id.tv_moshi);
		text_temp = (TextView)findViewById(R.id.tv_temp);
		image_windspeed = (ImageView)findViewById(R.id.image_windspeed);
		text_windspeed = (TextView)findViewById(R.id.tv_windspeed);
		image_windoption = (ImageView)findViewById(R.id.image_windoption);
		text_windoption = (TextView)findViewById(R.id.tv_windoption);
	}

	/**
	 * Routes an entity through handler, using its numeric message type as the "what" code.
	 * getMsgType must parse as an int, otherwise Integer.parseInt throws NumberFormatException.
	 * Only types 0, 1 and 2 are appended to the list by the handler.
	 */
	private void showChatMsgEntity(ChatMsgEntity entity) {
		Message msg = handler.obtainMessage();
		msg.what = Integer.parseInt(entity.getMsgType());
		msg.obj = entity;
		msg.sendToTarget();
	}

	/**
	 * A null list leaves the current rows untouched. Otherwise the rows are cleared and each
	 * entity is posted to handler one at a time, so the rows come back in their stored order over
	 * later loop passes rather than all at once.
	 */
	private void showChatMsgEntityHistroyList(
			List<ChatMsgEntity> chatMsgEntityList) {
		if (chatMsgEntityList != null) {
			if (mChatMsgEntityList != null) {
				mChatMsgEntityList.clear();
			}
			for (ChatMsgEntity chatMsgEntity : chatMsgEntityList) {
				showChatMsgEntity(chatMsgEntity);
			}

		}
	}

	/**
	 * Wires the adapter and the panel callbacks once the views exist. The adapter gets chat type
	 * "3", the device type and the user's own head image. It is given mChatMsgEntityList, so rows
	 * added to that list appear after notifyDataSetChanged.
	 */
	public void dealLogicAfterInitView() {
		//设置控制的监听事件
		rl_kgkj.registCallback(new KGTVControllerPanel.InstCallback() {
			public void callback(String actionId,String inst,String show) {
				String order = sendCmd2("6",inst, mHandler, -1, "");
				sendTextMessage2(Type.groupchat,
						null,show);
				sendOrderMessage(Type.groupchat,
						null, show, order, true, "9");		
			}
			
			@Override
			public void handleTurn(String bigType,String model) {
				
			}
		});
		
		friendNameList = new ArrayList<String>();
		blackList = new ArrayList<String>();
		mAdapter = new ChatMsgAdapter(GroupChatActivity.this);
		mAdapter.setChattype("3");
		// Derives grouptype again with the same "_and_" split as initView, in case the field is
		// read before initView has set it. It is passed to the adapter and to
		// FriendDetailActivity.
		try {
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
		mAdapter.setGroupchattype(grouptype);//设置类型
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		// A tap on a non-empty sender id opens FriendDetailActivity with that id and the group's
		// device type.
		mAdapter.setOnHeadIconClickListener(new ChatMsgAdapter.OnHeadIconClickListener() {
					@Override
					public void onHeadIconClick(String senderId,boolean isAdmin,int position) {
						 if (StringUtil.isNotNull(senderId)) {
		            			turnToContactDetail(senderId);
		     	             }
						
					}
					private void turnToContactDetail(String senderId) {
						Intent intent = new Intent(GroupChatActivity.this,
								FriendDetailActivity.class);
						intent.putExtra("friendId", senderId);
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
		
		// Rows that failed to send get the resend dialog. Sent rows get a menu only when they
		// carry a database id: text rows (type "0") also offer copy, and other types offer only
		// delete. A sent row whose id is still 0 gets no dialog.
		mAdapter.setOnContentLongClickListener(new ChatMsgAdapter.OnContentLongClickListener() {
			@Override
			public void onContentLongClick(ChatMsgEntity chatMsgEntity,int position,List<ChatMsgEntity> chatMsgEntityList) {
				if(chatMsgEntity.isSendCompleted()){//重发过来的chatMsgEntity,SqliteDbId是默认值0
					if(chatMsgEntity.getSqliteDbId()!=0){
						if("0".equals(chatMsgEntity.getMsgType())){
							showTextItemLongClickDialog(groupName, chatMsgEntity,chatMsgEntityList);
						}else{
							showItemLongClickDialog(groupName, chatMsgEntity,chatMsgEntityList);
						}
					}
				
				}else{
					showRepeatSendDialog(groupName, chatMsgEntity,chatMsgEntityList);
				}
			
			}

	});
}
	/**
	 * Offers a single resend item. Only text rows (type "0") are sent again, through
	 * sendTextMessage with the entity passed as repeatEntity, so no second row is added. Types "1"
	 * and "2" do nothing.
	 */
	private void showRepeatSendDialog(String friendName,final ChatMsgEntity chatMsgEntity, final List<ChatMsgEntity> chatMsgEntityList) {
		final String[] items = {"重发消息"};
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(friendName)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							String msgType = chatMsgEntity.getMsgType();
							if("2".equals(msgType)){
							}else if ("0".equals(msgType)) {
								sendTextMessage(Type.groupchat, chatMsgEntity);
							}else if ("1".equals(msgType)) {
							}
						}
						
					}
				}).create();
		alertDialog.show();
	}


	/**
	 * Item 0 deletes this row by its SQLite id and removes it from the passed list only if the
	 * delete reports success. Item 1 deletes every stored row of this user in this group and, on
	 * success, empties the list.
	 */
	private void showItemLongClickDialog(String friendName,
			final ChatMsgEntity chatMsgEntity,final List<ChatMsgEntity> chatMsgEntityList) {
		final String[] items = {"删除本条消息", "删除全部消息" };
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(friendName)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							int sqliteDbId = chatMsgEntity.getSqliteDbId();
							boolean bool = appDataBaseHelper
									.deleteGroupChatRecordInfoById(db,
											sqliteDbId);
							if (bool) {
								chatMsgEntityList.remove(chatMsgEntity);
								mAdapter.notifyDataSetChanged();
							}

						} else if (which == 1) {
							boolean bool = appDataBaseHelper
									.deleteSomeoneAllGroupChatRecord(db,
											openFireUid, groupName);
							if (bool) {
								chatMsgEntityList.clear();
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Same as showItemLongClickDialog with a copy item in front, which shifts the delete choices
	 * to 1 and 2. Copying puts the row text on the clipboard, or an empty string when the text is
	 * null.
	 */
	private void showTextItemLongClickDialog(String friendName,
				final ChatMsgEntity chatMsgEntity,final List<ChatMsgEntity> chatMsgEntityList) {
			final String[] items = {"复制本条消息", "删除本条消息", "删除全部消息" };
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(friendName)
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
								ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								clipboardManager.setText(chatMsgEntity.getText()==null?"":chatMsgEntity.getText());
							}else if (which == 1) {
								int sqliteDbId = chatMsgEntity.getSqliteDbId();
								boolean bool = appDataBaseHelper
										.deleteGroupChatRecordInfoById(db,
												sqliteDbId);
								if (bool) {
									chatMsgEntityList.remove(chatMsgEntity);
									mAdapter.notifyDataSetChanged();
								}

							} else if (which == 2) {
								boolean bool = appDataBaseHelper
										.deleteSomeoneAllGroupChatRecord(db,
												openFireUid, groupName);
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

	/**
	 * Handles every click registered on this screen and in the popups. Each device control changes
	 * the local instruction fields and then sends the full state string, so one click always
	 * carries mode, temperature, speed and direction together.
	 */
	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.iv_common_more:
		case R.id.btn_detail:
			turnToDetail();
			break;
		// After a manual text send, the shared flag is set to "1", so the next status reply is
		// allowed to update the switch icons.
		case R.id.btn_send:
			ActionHelper.buttonAction("group_device_send");
			sendTextMessage(Type.groupchat, null);
			updataonoffffff="1";
			break;
		case R.id.ll_picture:
			doPickPhotoFromGallery();
			break;
		case R.id.ll_camera:
		  doTakePhoto();
			break;
		// The current state chooses the action: "A004", which DEV_ON stores, sends off; any other
		// value, including null before any reply, sends on. Light devices use action "0" or "2"
		// with no instruction. Air conditioners use action "6" with "0" for off, or with "100800"
		// for on.
		case R.id.chatdevice_onoff_linear: //设备开关
			ActionHelper.buttonAction("group_device_KG_AIR");
			try {
				// The local grouptype shadows the field. A naturalname without "_and_" makes [1]
				// throw ArrayIndexOutOfBoundsException, which the catch below absorbs, so nothing
				// is sent.
				String grouptype = naturalname.split("_and_")[1];
				Map<String, String> map = Constants.gettypemap();
				String type = SimpleUtil.strissometype(grouptype, map);
				if ("KG".equals(type)) { // 开关
					if("A004".equals(devstatus_my))//开
					{
						String order = sendCmd2("0","", mHandler, DEV_OFF, "");
						sendTextMessage2(Type.groupchat,
								null,"关");
						sendOrderMessage(Type.groupchat,
								null, "关", order, true, "9");
					}else {
						String order = sendCmd2("2", "", mHandler, DEV_ON, "");
						sendTextMessage2(Type.groupchat,
								null,"开");
						sendOrderMessage(Type.groupchat,
								null, "开", order, true, "9");
					}
				}else if ("KGHW".equals(type)) { //空调
					if("A004".equals(devstatus_my))//开
					{
						String order = sendCmd2("6","0", mHandler, DEV_OFF, "");
						sendTextMessage2(Type.groupchat,
								null,"关");
						sendOrderMessage(Type.groupchat,
								null, "关", order, true, "9");
					}else{
						// "100800" is the default instruction built from the field defaults: "1" +
						// mode "0" + temperature "08" + speed "0" + direction "0". The display
						// text names the matching defaults.
						String order = sendCmd2("6","100800", mHandler, DEV_ON, "");
						sendTextMessage2(Type.groupchat,
								null,"开_"+"自动"+"_"+"24度"+"_"+"自动"+"_"+"自动");
						sendOrderMessage(Type.groupchat,
								null, "开_"+"自动"+"_"+"24度"+"_"+"自动"+"_"+"自动", order,true, "9");
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.chatdevice_mode_linear: //模式
			ActionHelper.buttonAction("group_device_model");
			// Each open inflates a new popup view and a new PopupWindow through showPopWindow. The
			// rows inside use this activity as their click listener, so choices come back to this
			// same switch.
			pop_cha_modle = inflater.inflate(R.layout.pop_chat_modle,null);
			pop_cha_modle.findViewById(R.id.ll_chat_modle_01).setOnClickListener(this);
			pop_cha_modle.findViewById(R.id.ll_chat_modle_02).setOnClickListener(this);
			pop_cha_modle.findViewById(R.id.ll_chat_modle_03).setOnClickListener(this);
			pop_cha_modle.findViewById(R.id.ll_chat_modle_04).setOnClickListener(this);
			pop_cha_modle.findViewById(R.id.ll_chat_modle_05).setOnClickListener(this);
			showPopWindow(pop_cha_modle);
			//弹出框出现
			int modle_x = 0;
			int modle_y = 0;
			View parentView_modle = findViewById(R.id.chatdevice_mode_linear);
			modle_y = DensityUtil.dip2px(getApplicationContext(), 256);
			modle_x = DensityUtil.dip2px(getApplicationContext(), 3);
			// showAsDropDown places the popup below the anchor's bottom edge. The negative y
			// offset of 256 dp, converted with DensityUtil.dip2px, lifts it so it opens above the
			// control. The temperature popup uses 136 dp and the wind popups 216 dp.
			popupWindow.showAsDropDown(parentView_modle, modle_x, -modle_y);
			break;
		case R.id.chatdevice_temp_linear: //温度
			ActionHelper.buttonAction("group_device_temp");
			View pop_cha_temp = inflater.inflate(R.layout.pop_chat_temp,null);
			pop_cha_temp.findViewById(R.id.ll_temp_add).setOnClickListener(this);
			pop_cha_temp.findViewById(R.id.ll_temp_cut).setOnClickListener(this);
			showPopWindow(pop_cha_temp);
			//弹出框出现
			int temp_x = 0;
			int temp_y = 0;
			View parentView_temp = findViewById(R.id.chatdevice_temp_linear);
			temp_y = DensityUtil.dip2px(getApplicationContext(), 136);
			temp_x = DensityUtil.dip2px(getApplicationContext(), 3);
			popupWindow.showAsDropDown(parentView_temp, temp_x, -temp_y);
			break;
		case R.id.chatdevice_windspeed_linear: //风速
			ActionHelper.buttonAction("group_device_windspeed");
			View pop_cha_windspeed = inflater.inflate(R.layout.pop_chat_windspeed,null);
			pop_cha_windspeed.findViewById(R.id.ll_wind_auto).setOnClickListener(this);
			pop_cha_windspeed.findViewById(R.id.ll_wind_big).setOnClickListener(this);
			pop_cha_windspeed.findViewById(R.id.ll_wind_middle).setOnClickListener(this);
			pop_cha_windspeed.findViewById(R.id.ll_wind_small).setOnClickListener(this);
			showPopWindow(pop_cha_windspeed);
			//弹出框出现
			int windopeed_x = 0;
			int windspeed_y = 0;
			View parentView_windspeed = findViewById(R.id.chatdevice_windspeed_linear);
			windspeed_y = DensityUtil.dip2px(getApplicationContext(), 216);
			windopeed_x = DensityUtil.dip2px(getApplicationContext(), 3);
			popupWindow.showAsDropDown(parentView_windspeed, windopeed_x, -windspeed_y);
			
			break;
		case R.id.chatdevice_windoption_linear://风向
			ActionHelper.buttonAction("group_device_windoption");
			View pop_cha_windoption = inflater.inflate(R.layout.pop_chat_windoption,null);
			pop_cha_windoption.findViewById(R.id.ll_windoption_auto).setOnClickListener(this);
			pop_cha_windoption.findViewById(R.id.ll_windoption_high).setOnClickListener(this);
			pop_cha_windoption.findViewById(R.id.ll_windoption_middle).setOnClickListener(this);
			pop_cha_windoption.findViewById(R.id.ll_windoption_low).setOnClickListener(this);
			showPopWindow(pop_cha_windoption);
			//弹出框出现
			int windoption_x = 0;
			int windoption_y = 0;
			View parentView_windoption= findViewById(R.id.chatdevice_windoption_linear);
			windoption_y = DensityUtil.dip2px(getApplicationContext(), 216);
			windoption_x = DensityUtil.dip2px(getApplicationContext(), 3);
			popupWindow.showAsDropDown(parentView_windoption, windoption_x, -windoption_y);
			break;
		// isShow starts true, so the first tap hides the air conditioner panel and shows the
		// expand icon. Each later tap flips both the panel and the icon.
		case R.id.groupchat_image_hide://展开
			if(isShow){
				grouprl_all.setVisibility(View.GONE);
				groupchat_image_hide.setBackgroundResource(R.drawable.new_spread);
			}else {
               grouprl_all.setVisibility(View.VISIBLE);
               groupchat_image_hide.setBackgroundResource(R.drawable.new_fold);
			}
			isShow = !isShow;
			break;
		
		// The light panel's own switch repeats the light branch of the device switch above, with
		// the same actions "0" and "2".
		case R.id.gchatdevice_onoff_linear1: //电灯开关
			ActionHelper.buttonAction("group_device_KG");
			if("A004".equals(devstatus_my))//开
			{
				String order2 = sendCmd2("0","", mHandler, DEV_OFF, "");
				sendTextMessage2(Type.groupchat,
						null,"关");
				sendOrderMessage(Type.groupchat,
						null, "关", order2, true, "9");
			}else {
				String order4 = sendCmd2("2", "", mHandler, DEV_ON, "");
				sendTextMessage2(Type.groupchat,
						null,"开");
				sendOrderMessage(Type.groupchat,
						null, "开", order4, true, "9");
			}
			break;

		// Each mode row stores its code, updates the icon and label, and resends the whole state.
		// For example, choosing cooling ("1") with the other defaults builds "1" + "1" + "08" +
		// "0" + "0" = "110800". The display text is "开_制冷_24°C_自动风速_自动风向".
		case R.id.ll_chat_modle_01:
			ActionHelper.buttonAction("group_device_model_auto0");
			mode_inst = "0";
			popupWindow.dismiss();
			image_moshi.setImageDrawable(getResources().getDrawable(R.drawable.new_auto)); 
			text_moshi.setText("自动");
			mode_str = "自动";
			String ints_str = "开_"+mode_str+"_"+temp_str+"_"+windspeed_str+"_"+winddirection_str;
			String ints= "1"+mode_inst+temp_inst+windspeed_inst+winddirection_inst;
			String order_modle1 = sendCmd2("6",ints, mHandler, 99, "");
			sendTextMessage2(Type.groupchat,
					null,ints_str);
			sendOrderMessage(Type.groupchat,
					null, ints_str, order_modle1, true, "9");	
			break;
			
		case R.id.ll_chat_modle_02:
			ActionHelper.buttonAction("group_device_model_cold");
			mode_inst = "1";
			popupWindow.dismiss();
			image_moshi.setImageDrawable(getResources().getDrawable(R.drawable.new_cold)); 
			text_moshi.setText("制冷");
			mode_str = "制冷";
			String ints_str2 = "开_"+mode_str+"_"+temp_str+"_"+windspeed_str+"_"+winddirection_str;
			String ints2= "1"+mode_inst+temp_inst+windspeed_inst+winddirection_inst;
			String order_modle2 = sendCmd2("6",ints2, mHandler, 99, "");
			sendTextMessage2(Type.groupchat,
					null,ints_str2);
			sendOrderMessage(Type.groupchat,
					null, ints_str2, order_modle2, true, "9");
		
			break;
			
		case R.id.ll_chat_modle_03:
			ActionHelper.buttonAction("group_device_model_hot");
			mode_inst = "2";
			popupWindow.dismiss();
			image_moshi.setImageDrawable(getResources().getDrawable(R.drawable.new_hot)); 
			text_moshi.setText("制热");
			mode_str = "制热";
			String ints_str3 = "开_"+mode_str+"_"+temp_str+"_"+windspeed_str+"_"+winddirection_str;
			String ints3= "1"+mode_inst+temp_inst+windspeed_inst+winddirection_inst;
			String order_modle3 = sendCmd2("6",ints3, mHandler, 99, "");
			sendTextMessage2(Type.groupchat,
					null,ints_str3);
			sendOrderMessage(Type.groupchat,
					null, ints_str3, order_modle3, true, "9");
			break;
			
		case R.id.ll_chat_modle_04:
			ActionHelper.buttonAction("group_device_model_wet");
			mode_inst = "3";
			popupWindow.dismiss();
			image_moshi.setImageDrawable(getResources().getDrawable(R.drawable.new_delete_wet)); 
			text_moshi.setText("除湿");
			mode_str = "除湿";
			String ints_str4 = "开_"+mode_str+"_"+temp_str+"_"+windspeed_str+"_"+winddirection_str;
			String ints4= "1"+mode_inst+temp_inst+windspeed_inst+winddirection_inst;
			String order_modle4 = sendCmd2("6",ints4, mHandler, 99, "");
			sendTextMessage2(Type.groupchat,
					null,ints_str4);
			sendOrderMessage(Type.groupchat,
					null, ints_str4, order_modle4, true, "9");
			break;
			
		case R.id.ll_chat_modle_05:
			ActionHelper.buttonAction("group_device_model_auto1");
			mode_inst = "4";
			popupWindow.dismiss();
			image_moshi.setImageDrawable(getResources().getDrawable(R.drawable.new_auto)); 
			text_moshi.setText("送风");
			mode_str = "送风";
			String ints_str5 = "开_"+mode_str+"_"+temp_str+"_"+windspeed_str+"_"+winddirection_str;
			String ints5= "1"+mode_inst+temp_inst+windspeed_inst+winddirection_inst;
			String order_modle5 = sendCmd2("6",ints5, mHandler, 99, "");
			sendTextMessage2(Type.groupchat,
					null,ints_str5);
			sendOrderMessage(Type.groupchat,
					null, ints_str5, order_modle5, true, "9");
			break;
			
		// Raises the temperature by one only while it is below 32; temp_inst is then rebuilt
		// through AirCmdBuilder.getCmdCode(3, ...). At 32 a toast appears, but the command below
		// is still sent with the unchanged value.
		case R.id.ll_temp_add:
			ActionHelper.buttonAction("group_device_tempAdd_"+temp);
			if(temp<32){
				temp++;
				text_temp.setText(temp+"℃");
				temp_inst = AirCmdBuilder.getCmdCode(3,temp+"");
			}else {
				Toast.makeText(getApplicationContext(), "已到最大温度", Toast.LENGTH_SHORT).show();
			}
			temp_str = temp+"℃";
			String ints_str6 = "开_"+mode_str+"_"+temp_str+"_"+windspeed_str+"_"+winddirection_str;
			String ints6= "1"+mode_inst+temp_inst+windspeed_inst+winddirection_inst;
			String order_modle6 = sendCmd2("6",ints6, mHandler, 99, "");
			sendTextMessage2(Type.groupchat,
					null,ints_str6);
			sendOrderMessage(Type.groupchat,
					null, ints_str6, order_modle6, true, "9");
		
			break;
		// Lowers the temperature by one only while it is above 16. At 16 a toast appears and the
		// unchanged state is still sent.
		case R.id.ll_temp_cut:
			 // 减温度
			ActionHelper.buttonAction("group_device_tempAdd_"+temp);
			if(temp>16){
				temp--;
				text_temp.setText(temp+"℃");
				temp_inst = AirCmdBuilder.getCmdCode(3,temp+"");
			}else {
				Toast.makeText(getApplicationContext(), "已到最低温度", Toast.LENGTH_SHORT).show();
			}
			temp_str = temp+"℃";
			String ints_str7 = "开_"+mode_str+"_"+temp_str+"_"+windspeed_str+"_"+winddirection_str;
			String ints7= "1"+mode_inst+temp_inst+windspeed_inst+winddirection_inst;
			String order_modle7 = sendCmd2("6",ints7, mHandler, 99, "");
			sendTextMessage2(Type.groupchat,
					null,ints_str7);
			sendOrderMessage(Type.groupchat,
					null, ints_str7, order_modle7, true, "9");
			
			
			break;
			
		// The direction codes used here are "0" for automatic, "5" for horizontal, "3" for oblique
		// and "1" for vertical. Each code fills the last place of the instruction string.
		case R.id.ll_windoption_auto:
			ActionHelper.buttonAction("group_device_windoption_auto");
			winddirection_inst = "0";
			popupWindow.dismiss();
			image_windoption.setImageDrawable(getResources().getDrawable(R.drawable.new_auto)); 
			text_windoption.setText("自动");
			winddirection_str = "自动";
			
			String ints_str12 = "开_"+mode_str+"_"+temp_str+"_"+windspeed_str+"_"+winddirection_str;
			String ints12= "1"+mode_inst+temp_inst+windspeed_inst+winddirection_inst;
			String order_modle12 = sendCmd2("6",ints12, mHandler, 99, "");
			sendTextMessage2(Type.groupchat,
					null,ints_str12);
			sendOrderMessage(Type.groupchat,
					null, ints_str12, order_modle12, true, "9");
			
			
			break;
		
		case R.id.ll_windoption_high: //平吹
			ActionHelper.buttonAction("group_device_windoption_hor");
			winddirection_inst = "5";
			popupWindow.dismiss();
			image_windoption.setImageDrawable(getResources().getDrawable(R.drawable.new_wind_high)); 
			text_windoption.setText("平吹");
			winddirection_str = "平吹";
			
			String ints_str15 = "开_"+mode_str+"_"+temp_str+"_"+windspeed_str+"_"+winddirection_str;
			String ints15= "1"+mode_inst+temp_inst+windspeed_inst+winddirection_inst;
			String order_modle15 = sendCmd2("6",ints15, mHandler, 99, "");
			sendTextMessage2(Type.groupchat,
					null,ints_str15);
			sendOrderMessage(Type.groupchat,
					null, ints_str15, order_modle15, true, "9");
			
			
			break;
		case R.id.ll_windoption_middle: // 斜吹
			ActionHelper.buttonAction("group_device_windoption_oblique");
			winddirection_inst = "3";
			popupWindow.dismiss();
			image_windoption.setImageDrawable(getResources().getDrawable(R.drawable.new_wind_middle)); 
			text_windoption.setText("斜吹");
			winddirection_str = "斜吹";
			
			String ints_str14 = "开_"+mode_str+"_"+temp_str+"_"+windspeed_str+"_"+winddirection_str;
			String ints14= "1"+mode_inst+temp_inst+windspeed_inst+winddirection_inst;
			String order_modle14 = sendCmd2("6",ints14, mHandler, 99, "");
			sendTextMessage2(Type.groupchat,
					null,ints_str14);
			sendOrderMessage(Type.groupchat,
					null, ints_str14, order_modle14, true, "9");
			
			
			
			break;
		case R.id.ll_windoption_low: //竖吹
			ActionHelper.buttonAction("group_device_windoption_ver");
			winddirection_inst = "1";
			popupWindow.dismiss();
			image_windoption.setImageDrawable(getResources().getDrawable(R.drawable.new_wind_low)); 
			text_windoption.setText("竖吹");
			winddirection_str = "竖吹";
			
			String ints_str13 = "开_"+mode_str+"_"+temp_str+"_"+windspeed_str+"_"+winddirection_str;
			String ints13= "1"+mode_inst+temp_inst+windspeed_inst+winddirection_inst;
			String order_modle13 = sendCmd2("6",ints13, mHandler, 99, "");
			sendTextMessage2(Type.groupchat,
					null,ints_str13);
			sendOrderMessage(Type.groupchat,
					null, ints_str13, order_modle13, true, "9");
			
			
			break;
		// The speed codes used here are "0" for automatic, "3" for high, "2" for medium and "1"
		// for low. Each code fills the next-to-last place of the instruction string.
		case R.id.ll_wind_auto:    //	风速自动
			ActionHelper.buttonAction("group_device_wind_auto");
			windspeed_inst = "0";
			popupWindow.dismiss();
			image_windspeed.setImageDrawable(getResources().getDrawable(R.drawable.new_auto)); 
			text_windspeed.setText("自动");
			windspeed_str = "自动";
			
			String ints_str8 = "开_"+mode_str+"_"+temp_str+"_"+windspeed_str+"_"+winddirection_str;
			String ints8 = "1"+mode_inst+temp_inst+windspeed_inst+winddirection_inst;
			String order_modle8 = sendCmd2("6",ints8, mHandler, 99, "");
			sendTextMessage2(Type.groupchat,
					null,ints_str8);
			sendOrderMessage(Type.groupchat,
					null, ints_str8, order_modle8, true, "9");
			
			break;

		case R.id.ll_wind_big: //	风速大风
			ActionHelper.buttonAction("group_device_wind_big");
			windspeed_inst = "3";
			popupWindow.dismiss();
			image_windspeed.setImageDrawable(getResources().getDrawable(R.drawable.new_bigwind)); 
			text_windspeed.setText("高风");
			windspeed_str = "高风";
			
			String ints_str11 = "开_"+mode_str+"_"+temp_str+"_"+windspeed_str+"_"+winddirection_str;
			String ints11= "1"+mode_inst+temp_inst+windspeed_inst+winddirection_inst;
			String order_modle11 = sendCmd2("6",ints11, mHandler, 99, "");
			sendTextMessage2(Type.groupchat,
					null,ints_str11);
			sendOrderMessage(Type.groupchat,
					null, ints_str11, order_modle11, true, "9");
			
			
			break;
			
		case R.id.ll_wind_middle: //风速中风
			ActionHelper.buttonAction("group_device_wind_middle");
			windspeed_inst = "2";
			popupWindow.dismiss();
			image_windspeed.setImageDrawable(getResources().getDrawable(R.drawable.new_middlewind)); 
			text_windspeed.setText("中风");
			windspeed_str = "中风";
			
			String ints_str10 = "开_"+mode_str+"_"+temp_str+"_"+windspeed_str+"_"+winddirection_str;
			String ints10= "1"+mode_inst+temp_inst+windspeed_inst+winddirection_inst;
			String order_modle10 = sendCmd2("6",ints10, mHandler, 99, "");
			sendTextMessage2(Type.groupchat,
					null,ints_str10);
			sendOrderMessage(Type.groupchat,
					null, ints_str10, order_modle10, true, "9");
			
			
			break;
			
		case R.id.ll_wind_small: //	风速低风		
			ActionHelper.buttonAction("group_device_wind_small");
			windspeed_inst = "1";
			popupWindow.dismiss();
			image_windspeed.setImageDrawable(getResources().getDrawable(R.drawable.new_smallwind)); 
			text_windspeed.setText("低风");
			windspeed_str = "低风";

			String ints_str9 = "开_"+mode_str+"_"+temp_str+"_"+windspeed_str+"_"+winddirection_str;
			String ints9= "1"+mode_inst+temp_inst+windspeed_inst+winddirection_inst;
			String order_modle9 = sendCmd2("6",ints9, mHandler, 99, "");
			sendTextMessage2(Type.groupchat,
					null,ints_str9);
			sendOrderMessage(Type.groupchat,
					null, ints_str9, order_modle9, true, "9");	
			
			break;
		default:
			break;
		}

	}
	/**
	 * Passes the full naturalname, including any "_and_" suffix, under the extra key "groupName".
	 */
	private void turnToDetail() {
		Intent intent = new Intent(this, GroupChatSettingActivity.class);
		intent.putExtra("groupName", naturalname);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dealWithUploadImageOnActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Only successful results matter here. Resetting isExecuteOnPause makes the onResume that
	 * follows a gallery pick or a photo skip the history reload that onPause would otherwise
	 * trigger. A gallery result without data leaves the flag set.
	 */
	private void dealWithUploadImageOnActivityResult(int requestCode,
			int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: // 从相册选取返回
				if (data != null) {
					isExecuteOnPause = false;
				}
				break;
			case CAMERA_WITH_DATA: // 照相机程序返回
				isExecuteOnPause = false;
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Reconnects on a new thread when a network is available. If the session is not authenticated,
	 * the old connection is closed and a new one logs in as account@imAddress with the stored
	 * password; otherwise the current connection is reused. Any failure closes the connection
	 * again.
	 */
	@SuppressWarnings("deprecation")
	private void reloginOpenFire() {
		if (NetUtil.isNetDeviceAvailable(softApplication)) {
			final String account_String = SharedPrefHelper.getInstance()
					.getCurrentAccount();
			final String password_String = SharedPrefHelper.getInstance()
					.getCurrentPassword();
			new Thread() {
				public void run() {
					super.run();
					try {
						if (!XmppConnection.isAuthenticated()) {
							XmppConnection.closeConnection();// 断开监听
							connection = XmppConnection.getConnection(false);
							connection.login(account_String+"@"+imAddress, password_String);
						}else{
							connection = XmppConnection.getConnection(true);
						}
						ChatBinder chatBinder = ChatServiceHandler.getInstance()
								.getBinder();
						if (chatBinder != null) {
							chatBinder.addMessageTypeFilter();
						}
						softApplication.setOpenFireUid(account_String);
						// packetListener2 is null after onPause, so the chat and the listener are
						// rebuilt only while the screen is active. Removing it before adding keeps
						// it from being registered twice on the same connection.
						if (packetListener2 != null) {
							chatManager = connection.getChatManager();
							chat = chatManager.createChat(groupName + "@" + XmppConnection.SERVER_HOST_TAG+imAddress,
									null);
							PacketFilter filter = new MessageTypeFilter(
									Type.chat);
							connection.removePacketListener(packetListener2);
							connection.addPacketListener(packetListener2,filter);
						}
					} catch (Exception e) {
						XmppConnection.closeConnection();
						e.printStackTrace();
					}
				}

			}.start();
		}
	}

	/**
	 * Writes the database id into the last adapter row, so it must run right after the matching
	 * row was appended. On an empty list, get(-1) throws IndexOutOfBoundsException.
	 */
	private void updateChatMsgEntity(int sqliteDbId) {
		mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1)
				.setSqliteDbId(sqliteDbId);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A new time-stamped file is created in PHOTO_DIR before the picker starts. If no app can
	 * handle the pick intent, a toast is shown and no result code is expected.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "not find photo", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Without external storage, only a toast is shown. Otherwise the camera is asked to write into
	 * a new time-stamped file in PHOTO_DIR.
	 */
	private void doTakePhoto() {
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
	 * The quoted 'IMG' is a literal prefix. The result is IMG_, eight date digits, an underscore,
	 * six 24-hour time digits and ".jpg", so two shots in the same second get the same name.
	 */
	public static String getPhotoFileName() { 
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
		return dateFormat.format(date) + ".jpg";
	}
	public static Intent getPhotoPickIntent(File f) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * EXTRA_OUTPUT makes the camera write the full image to the given file URI instead of
	 * returning a thumbnail in the result intent.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * @Description 发送文本信息
	 */
	private void sendTextMessage(final Type type,final ChatMsgEntity repeatEntity) {
		// With no network only a toast is shown: nothing is added to the list and nothing is sent.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.network_is_not_available);
		} else {
			// A resend reuses the stored text; a new message takes the trimmed edit box content.
			// The empty check applies only to new messages, so a resend goes out even when its
			// text is empty.
			final String contString = repeatEntity != null ? repeatEntity.getText() : mEditTextContent.getText().toString()
					.trim();
			if (!StringUtil.isNotNull(contString) && repeatEntity==null) {
				ToastUtil.showToast(getApplicationContext(), "发送信息不能为空");
				return;
			}
			// A new message is shown at once as sent, and the box is cleared before the network
			// call. The warn flag set further down corrects the row if sending fails.
			if(repeatEntity==null){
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
				mListView.setSelection(mListView.getCount() - 1);
			}
			
			try {
				// The progress and warn flags always act on the last row in the adapter, not on
				// repeatEntity. For a resend of an older row, the last row is the one that shows
				// them.
				showItemProgressbar(true);
				org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
				message.setBody(contString);
				message.setTo(groupName + "@" + XmppConnection.SERVER_HOST_TAG+imAddress);
				message.setType(type);
				message.setSubject(groupName);
				message.setNaturalname(naturalname);
				message.setMsgType("0");
				// setNaturalname and setMsgType are not standard Smack calls; they carry the group
				// label and type "0". initgroupchat_chat reads that type back to treat the message
				// as plain text.
				chat.sendMessage(message);
				if (repeatEntity != null) {
					repeatEntity.setSendCompleted(true);
				} else {
					showItemWarnIcon(true);
				}
				String uid = softApplication.getOpenFireUid();
				// The row is saved only after the send succeeded, and the returned id is what lets
				// the long-click menu offer copy and delete. A resend gets the new id on its own
				// entity; a new message gets it on the last row.
				int dbid = appDataBaseHelper.saveGroupChatRecordInfo(db,
						groupName, 
						uid,
						"", "0",
						DateUtil.yyyy_MM_dd_HHmmss.format(new Date()),
						contString, "", "0", "", System.currentTimeMillis()+"","","","");
				if (repeatEntity != null) {
					repeatEntity.setSqliteDbId(dbid);
					mAdapter.notifyDataSetChanged();
				} else {
					updateChatMsgEntity(dbid);
				}
				appDataBaseHelper.updateGroupInfoLastChatTime(db, uid, groupName);
			} catch (IllegalStateException e) {
				reloginOpenFire();
				ToastUtil.showToast(getApplicationContext(), "未连接至IM服务器");
				e.printStackTrace();
				if (repeatEntity == null) {
					showItemWarnIcon(false);
				}
			} catch (Exception e) {
				ToastUtil.showToast(getApplicationContext(), "文本发送异常失败");
				e.printStackTrace();
				if (repeatEntity == null) {
					showItemWarnIcon(false);
				}
			} finally {
				showItemProgressbar(false);
			}
		}
	}
	/** 发送文本内容，不加入聊天列表 */
	private void sendTextMessage2(final Type type,final ChatMsgEntity repeatEntity,String body) {
		// Sends the readable text to the group with type "0", so other members' listeners show it
		// as text. Nothing is added to the local list or saved here; sendOrderMessage does that
		// for the same text.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.network_is_not_available);
		} else {
			final String contString = body;
			if (!StringUtil.isNotNull(contString) && repeatEntity==null) {
				ToastUtil.showToast(getApplicationContext(), "发送信息不能为空");
				return;
			}
			
			try {
				org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
				message.setBody(contString);
				message.setTo(groupName + "@" + XmppConnection.SERVER_HOST_TAG+imAddress);
				message.setType(type);
				message.setSubject(groupName);
				message.setNaturalname(naturalname);
				message.setMsgType("0");
				chat.sendMessage(message);
			} catch (IllegalStateException e) {
				reloginOpenFire();
				ToastUtil.showToast(getApplicationContext(), "未连接至IM服务器");
				e.printStackTrace();
			} 
			catch (Exception e) {
				ToastUtil.showToast(getApplicationContext(), "文本发送异常失败");
				e.printStackTrace();
			} 
			
		}
	}	
	/** 发送指令消息，isshowText为true时同时显示并保存showorder */
	private void sendOrderMessage(final Type type,
			final ChatMsgEntity repeatEntity,String showorder, String order,Boolean isshowText,String msgtype) {
		// Sends a device order as the message body, under the given message type. When isshowText
		// is true, showorder is also listed and saved as this user's text. With no network,
		// nothing is shown or sent.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.network_is_not_available);
		} else {
			final String contString = showorder;

			// Only shown orders get a row. Status queries pass false and an empty showorder, so
			// they leave no row and no database entry.
			if(isshowText&&repeatEntity==null){
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setDate(getDate());
				entity.setComMsg(false);
				entity.setText(contString);
				entity.setSendCompleted(true);
				entity.setMsgType("0");
				entity.setMineOpenFireId(softApplication.getOpenFireUid());
				mChatMsgEntityList.add(entity);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
			}
			
			// The progress flag is toggled even when isshowText is false. In that case it lands on
			// whatever row is last, if there is one.
			try {
				showItemProgressbar(true);
				org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
				message.setBody(order);
				message.setTo(groupName + "@" + XmppConnection.SERVER_HOST_TAG+imAddress);
				message.setType(type);
				message.setSubject(groupName);
				message.setMsgType(msgtype);
				message.setNaturalname(naturalname);
				chat.sendMessage(message);
				if(isshowText){
					showItemWarnIcon(true);
					String uid = softApplication.getOpenFireUid();
					int dbid = appDataBaseHelper.saveGroupChatRecordInfo(db,
							groupName, 
							uid,
							"", "0",
							DateUtil.yyyy_MM_dd_HHmmss.format(new Date()),
							contString, "", "0", "", System.currentTimeMillis()+"","","","");
					// This relies on the row appended above still being last. It runs only when
					// isshowText is true, and repeatEntity is always null at the shown call sites.
					updateChatMsgEntity(dbid);
					appDataBaseHelper.updateGroupInfoLastChatTime(db, uid, groupName);
				}
				
			} catch (IllegalStateException e) {
				reloginOpenFire();
				ToastUtil.showToast(getApplicationContext(), "未连接至IM服务器");
				e.printStackTrace();
				showItemWarnIcon(false);
			} 
			catch (Exception e) {
				e.printStackTrace();
				showItemWarnIcon(false);
			} 
			finally {
				showItemProgressbar(false);
			}
		}
	}	
	

	/**
	 * Sets the last row's send state, and does nothing when the list is empty. False makes a long
	 * click on that row offer a resend instead of delete.
	 */
	private void showItemWarnIcon(boolean bool) {
		if(mAdapter.getCount()!=0){
			mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1)
			.setSendCompleted(bool);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
		}
	}

	/**
	 * Shows or hides the spinner on the last row, and does nothing on an empty list. The send
	 * methods turn it on before the network call and off in finally.
	 */
	private void showItemProgressbar(boolean bool) {
		if(mAdapter.getCount()!=0){
			mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1)
			.setShowProgressbar(bool);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
		}
	}

	private String getDate() {
		return DateUtil.yyyy_MM_dd_HHmmss.format(new Date());
	}

	/**
	 * Back first closes the emoji panel if FaceRelativeLayout reports it was open. The key is
	 * consumed, so the screen stays; otherwise normal back handling finishes it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FaceRelativeLayout layout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
			if (layout.hideFaceView()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * Message codes for mHandler. sendCmd2 posts DEV_OFF or DEV_ON at once, getdevstatus2 posts
	 * DEVSTATUS, and the removal listener posts DELETED.
	 */
	private static final int DEV_OFF = 1009;
	protected static final int DEV_ON = 1010;
	protected static final int DEVSTATUS = 2008;
	protected static final int STARTE = 2009;
	private boolean isShow = true;
	/**
	 * Last known switch state, null until the first DEV_ON, DEV_OFF or status reply. The switch
	 * handlers treat anything but "A004" as off.
	 */
	private String devstatus_my;
	private String groupjid;
	/** 群绑定的设备类型 */
	String grouptype=""; 
	/**
	 * Read from preferences once, when the instance is constructed, so a changed address only
	 * takes effect on the next screen.
	 */
	private String imAddress=SharedPrefHelper.getInstance().getIMAddress();
	
	/**
	 * Created with the main looper as the activity is constructed, so handleMessage runs on the UI
	 * thread. That is why the packet listener threads and sendCmd2 post here instead of touching
	 * views directly.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DEV_OFF:
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.new_switch_off);
				chatdevice_onoff_iv.setImageBitmap(bm);
				gchatdevice_onoff_iv1.setImageBitmap(bm);
				tv_switch_on.setTextColor(getResources().getColor(R.color.black));
				gtv_switch_on1.setTextColor(getResources().getColor(R.color.black));
				devstatus_my="A003";
				break;
			case DEV_ON:
				devstatus_my="A004";
				Bitmap bm2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.new_switch_on);
				tv_switch_on.setTextColor(getResources().getColor(R.color.switch_on));
				gtv_switch_on1.setTextColor(getResources().getColor(R.color.switch_on));
				chatdevice_onoff_iv.setImageBitmap(bm2);
				gchatdevice_onoff_iv1.setImageBitmap(bm2);
				break;
			// The list holds [update flag, status], in the order getdevstatus2 builds it. The
			// status is always stored for groupjid, but the icons change only when the flag is
			// "1". "A004" shows on; "A002" and "A003" show off and store that value. Any other
			// value shows off and stores "A003".
			case DEVSTATUS:
				// 设备状态信息获取
				List<String> list = (List<String>) msg.obj;
				String devstatuss = list.get(1);
				String updataonoff = list.get(0);
				String devid = groupjid;
				System.out.println("updataonoff==="+updataonoff+"====="+devstatuss);
				appDataBaseHelper.saveFriendInfo_devStatus(db,
						devstatuss, devid,softApplication.getOpenFireUid());
				if("A004".equals(devstatuss)){
					if ("1".equals(updataonoff))
					{
						// 开
						Bitmap bm_status = BitmapFactory.decodeResource(
								getResources(), R.drawable.new_switch_on);
						chatdevice_onoff_iv.setImageBitmap(bm_status);
						gchatdevice_onoff_iv1.setImageBitmap(bm_status);
						tv_switch_on.setTextColor(getResources().getColor(R.color.switch_on));
						gtv_switch_on1.setTextColor(getResources().getColor(R.color.switch_on));
						devstatus_my="A004";
					}
				}else if("A002".equals(devstatuss)){
					if ("1".equals(updataonoff))
					{
						// 关
						Bitmap bm_status = BitmapFactory.decodeResource(
								getResources(), R.drawable.new_switch_off);
						tv_switch_on.setTextColor(getResources().getColor(R.color.black));
						gtv_switch_on1.setTextColor(getResources().getColor(R.color.black));
						chatdevice_onoff_iv.setImageBitmap(bm_status);
						gchatdevice_onoff_iv1.setImageBitmap(bm_status);
						devstatus_my="A002";
					}
				}
				else if("A003".equals(devstatuss)){
					if ("1".equals(updataonoff))
					{
						// 关
						Bitmap bm_status = BitmapFactory.decodeResource(
								getResources(), R.drawable.new_switch_off);
						tv_switch_on.setTextColor(getResources().getColor(R.color.black));
						gtv_switch_on1.setTextColor(getResources().getColor(R.color.black));
						chatdevice_onoff_iv.setImageBitmap(bm_status);
						gchatdevice_onoff_iv1.setImageBitmap(bm_status);
						devstatus_my="A003";
					}
				}else{
					if ("1".equals(updataonoff))
					{
						Bitmap bm_status = BitmapFactory.decodeResource(
								getResources(), R.drawable.new_switch_off);
						tv_switch_on.setTextColor(getResources().getColor(R.color.black));
						gtv_switch_on1.setTextColor(getResources().getColor(R.color.black));
						chatdevice_onoff_iv.setImageBitmap(bm_status);
						gchatdevice_onoff_iv1.setImageBitmap(bm_status);
						//完全断电时显示默认状态
						devstatus_my="A003";
					}
				}
				break;
			// Builds a status query with an empty device id and posts it as a Runnable, so the
			// send runs after the current message finishes. isshowText is false, so no row
			// appears.
			case STARTE:
				post(new Runnable() {
					@Override
					public void run() {
						String devid2 ="";
						String myreturn2 = "DevStatus";

						String order = getdevstatus(devid2, myreturn2, "0");
						updataonoffffff="1";
						sendOrderMessage(Type.groupchat,
								null,"", order, false, "9");
					}
				});
				break;
			// The removal listener sends "2" when the user named in the notice is this user, and
			// "1" otherwise. Only "1" shows the removal toast, so a self-initiated removal closes
			// the screen silently.
			case DELETED:
				String msgs = (String) msg.obj;
				if("1".equals(msgs)){
					showToastHandle("您已被请出“"+gnaturalname+"”群！");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	private Chat chat;
	private ChatManager chatManager;
	private XMPPConnection connection;
	private PacketListener packetListener;
	private PacketListener packetListener2;
	private String head_url;
	private String naturalname="";
	private String gnaturalname;
	private PacketListener packetListener3;
	/**温度，模式，风向，风速*/
	private String mode_inst = "0";
	private String temp_inst = "08";
	private String windspeed_inst = "0";
	private String winddirection_inst= "0";
	
	/**
	 * Display pieces joined with "_" after "开" for the readable copy of each air conditioner
	 * command. Each matching click replaces one piece.
	 */
	private String mode_str="自动";
	private String temp_str="24°C";
	private String windspeed_str="自动风速";
	private String winddirection_str="自动风向";
	
	
	/**
	 * Kept between 16 and 32 by the temperature clicks; it starts at 24 to match the default
	 * display text.
	 */
	private int temp= 24;
    private PopupWindow popupWindow;
    /**
     * Static, so it is shared by all instances of the screen. It is set to "1" by a text send and
     * by each status query, and getdevstatus2 passes it along so DEVSTATUS may update the icons.
     */
    private static String updataonoffffff = "0";
    private View pop_cha_modle;
    private TextView tv_device_name;
	private static final int UPDATADEVSTATUS = 2011;
	protected static final int DELETED = 2010;
	
	/**
	 * Static listener that clearUnReadMsg calls with true. It stays registered after this screen
	 * is destroyed until it is replaced through the setter.
	 */
	private static OnGroupReadNewMsgListener onReadNewMsgListener;
	public static OnGroupReadNewMsgListener getOnReadNewMsgListener() {
		return onReadNewMsgListener;
	}

	public static void setOnReadNewMsgListener(
			OnGroupReadNewMsgListener onReadNewMsgListener) {
		GroupChatActivity.onReadNewMsgListener = onReadNewMsgListener;
	}

	public interface OnGroupReadNewMsgListener{
		public void onReadNewMsg(boolean bool);
	}

	
	/**
	 * Appends entities posted by showChatMsgEntity. Type 0 also queues a smooth scroll through
	 * mListView.post, which runs after the list has laid out the new row.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
			switch (msg.what) {
	        case 0:
	        	mChatMsgEntityList.add(entity);
	        	mAdapter.notifyDataSetChanged();
	        	mListView.setSelection(mListView.getCount() - 1);
	        	boolean post = mListView.post(new Runnable() {
	        	@Override
					public void run() {
	        			mListView.smoothScrollToPosition(mListView.getCount()-1);
					}
	        		});
	        		LogUtil.log("post already : "+post);
	        	break;
			case 1:
			case 2:
				mChatMsgEntityList.add(entity);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Receives the history load: 3 carries the row list and 4 dismisses the progress dialog. Both
	 * are posted by the worker in getChatMsgEntityHistroyList.
	 */
	Handler secondHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
	 * Refreshes the title from naturalname, joins the room, reloads history if needed and
	 * registers both listeners. It then sends a status query so the switch icons reflect the
	 * device. For example, "abc_and_xyz" gives the title "abc".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		naturalname = softApplication.getNaturalname();
		gnaturalname = naturalname;
		if(gnaturalname.contains("_and_")){
			gnaturalname = gnaturalname.split("_and_")[0];
		}
		setTitle(gnaturalname);
		// Joins the multi-user room with the user's id as nickname. A failed join is only logged,
		// and the rest of the resume still runs.
		try {
			MultiUserChat muc = new MultiUserChat(connection,
					groupName + "@" + XmppConnection.SERVER_HOST_TAG+imAddress);
			muc.join(softApplication.getOpenFireUid());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// History is reloaded after any pause, and after another screen set the flag that group
		// records were deleted. Both flags are reset before the reload starts.
		if (isExecuteOnPause || softApplication.getDeleteSomeGroupChatRecord()) {
			softApplication.setDeleteSomeGroupChatRecord(false);
			isExecuteOnPause = false;
			mChatMsgEntityList.clear();
			mAdapter.notifyDataSetChanged();
			getChatMsgEntityHistroyList();
		}
		clearUnReadMsg();
		getFriendList();
		softApplication.setCurrentGroupName(groupName);
		initgroupchat_chat();
		initgroupchat_normal();
		String devid2 ="";
		String myreturn2 = "DevStatus";

		// Status query with an empty device id. It goes out like any order, as type "9"; the reply
		// comes back through packetListener2 as a D8B0 or D8B2 body.
		String order = getdevstatus(devid2, myreturn2, "0");
		updataonoffffff="1";
		sendOrderMessage(Type.groupchat,
				null,"", order, false, "9");
		
	}
	/**
	 * Listens for normal-type messages from this room and treats each as a removal notice. The
	 * local history is deleted, the handler is told who removed whom, and the screen is finished.
	 * The listener object is created once and added again on every resume.
	 */
	private void initgroupchat_normal(){
		
		PacketFilter filter = new MessageTypeFilter(Type.normal);
		if (packetListener3 == null) {
			packetListener3 = new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					try {
						org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
						System.out.println("message=====normal====" + message.toXML());
						String json = message.getBody();
						// With an empty body, the type stays "1" and the removal toast is shown. A
						// body whose JSON lacks doJid yields a null here, and the exception drops
						// the packet in the catch.
						String delete_type = "1";
						if (!StringUtil.isNullOrEmpty(json)) {
							Map<String, String> map = parseJson_DeleteUser(json);
							String doJid = map.get("doJid");
							String douname = doJid;
							// Only the user part before "@" is compared with this user's id. For
							// example, "u1@host" becomes "u1".
							if (douname.contains("@")) {
								douname = douname.split("@")[0];
							}
							if (softApplication
									.getOpenFireUid().equals(douname)) {
								delete_type = "2";
							}
						}
                        // The room name is the part of the sender address before "@". Only notices
                        // from the room shown here clear its history and close the screen.
                        String messagegroupName = message.getFrom().split("@")[0];
						if (message != null
								&& StringUtil.isNotNull(message.getFrom())
								&& StringUtil.isNotNull(messagegroupName)
								&& messagegroupName.equals(groupName)) {
							appDataBaseHelper.deleteSomeoneAllGroupChatRecord(
									db, softApplication.getOpenFireUid(),
									groupName);
							mHandler.obtainMessage(DELETED, delete_type).sendToTarget();
							finish();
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
	 * Copies the four notice fields into a map under fixed keys, renaming "type" to "nomal_type".
	 * If parsing fails, the map is returned empty, so every get on it returns null.
	 */
	protected Map<String, String> parseJson_DeleteUser(String json_noti) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jb = JSONObject.parseObject(json_noti);
			String doJid = jb.getString("doJid");
			String groupJid = jb.getString("groupJid");
			String tagetJids = jb.getString("tagetJids");
			String nomal_type = jb.getString("type");
			map.put("doJid", doJid);
			map.put("groupJid", groupJid);
			map.put("tagetJids", tagetJids);
			map.put("nomal_type", nomal_type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * Handles chat-type packets for this room from other members. Device replies become rows and
	 * update stored device info; status replies go to getdevstatus2; text becomes a saved row.
	 * Everything runs on the Smack listener thread, so views are reached only through
	 * showChatMsgEntity and mHandler.
	 */
	private void initgroupchat_chat() {
		PacketFilter filter = new MessageTypeFilter(Type.chat);
		if (packetListener2 == null) {
			packetListener2 = new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					try {
						org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
						Boolean isself = false;
						Boolean isOtherNumberSend = false;
						// Every non-text body containing "A0" is skipped unless it also contains
						// "A0B0", "A0B2" or "DevStatus". Plain text messages (type "0") are not
						// checked. For example, a body containing the command code "AEA0" that
						// sendCmd2 writes is dropped here. A null body on a non-text message
						// throws here, and the packet is dropped by the catch below.
						if(!"0".equals(message.getMsgType()) && message.getBody().contains("A0")
								&& !message.getBody().contains("A0B0")
								&& !message.getBody().contains("A0B2")
								&& !message.getBody().contains("DevStatus")){
							isOtherNumberSend = true;
						}
						// The sender address has the form room@server/member. The part after "/"
						// identifies the member, and packets without that part are ignored. This
						// user's own echoes are skipped because isself is set.
						String[] strs = message.getFrom().split("/");
						if(strs.length>=2){
							String fromsomeone = strs[1];
							if (SoftApplication.softApplication
									.getOpenFireUid().equals(fromsomeone)) {
								isself = true;
							}
							String messagegroupName = message.getFrom().split("@")[0];
							if (message != null
									&& StringUtil.isNotNull(message.getFrom())
									&& StringUtil.isNotNull(messagegroupName)
									&& messagegroupName.equals(groupName) && !isself && !isOtherNumberSend) {
								
								String msgType = message.getMsgType();
							// A missing or empty message type is treated as "9", the type used for
							// orders, so untyped packets go through the device-reply checks.
							if(msgType==null||"".equals(msgType)){
								msgType = "9";
							}
								if(msgType.equals("9")){
									// AEB0 and AEB2 bodies are device replies. getContent2
									// extracts the display text, device id, status and type, and
									// the reply is shown as an incoming text row from the sending
									// member.
									if(message.getBody().contains("AEB2") 
											||message.getBody().contains("AEB0")){
									Map<String, String> map = getContent2(message
											.getBody());
									String body = map.get("body");
									String devID = map.get("devID");
									String DevStatus = map.get("DevStatus");
									String devType = map.get("devType");
									String uid = softApplication.getOpenFireUid();
									String headUrl = appDataBaseHelper.getHeadUrlById(db, fromsomeone, uid);
									
									ChatMsgEntity entity = new ChatMsgEntity();
									entity.setDate(StringUtil.isNullOrEmpty(message.getMsgTime()) ? getDate() : message.getMsgTime());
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
									
									// Stores the reply text with the device type and status. The
									// returned id is not set on the entity, so this row has no id
									// until the history is reloaded.
									appDataBaseHelper.saveGroupChatRecordInfo(db, groupName,
							    				uid,
							    				fromsomeone, "0",
							    				entity.getDate(), "", body, "1", "",System.currentTimeMillis()+"","",devType,DevStatus);
									appDataBaseHelper.updateGroupInfoLastChatTime(db, uid, groupName);
									// The stored bigType of the device is preferred. If the lookup
									// fails or is empty, it is derived from devType through
									// Constants.gettypemap.
									String bigtype="";
									try {
										FriendInfo inf = appDataBaseHelper.getFriendInfoByFid(db, devID);
										bigtype = inf.bigType;
									} catch (Exception e) {
										e.printStackTrace();
									}
									if(StringUtil.isNullOrEmpty(bigtype)){
										Map<String, String> map2 = Constants.gettypemap();
										bigtype = SimpleUtil.strissometype(devType, map2);
									}
									appDataBaseHelper.updataFriendInfo(db, devID, devType, bigtype, uid);
									appDataBaseHelper.saveFriendInfo_devStatus(db, DevStatus, fromsomeone, uid);
									}else if(message.getBody().contains("D8B2")
											|| message.getBody().contains("D8B0")){
										getdevstatus2(message.getBody(),updataonoffffff);
									}
								}else if(msgType.equals("0")){
									String uid = softApplication.getOpenFireUid();
									String headUrl = appDataBaseHelper.getHeadUrlById(db, fromsomeone, uid);
									
									ChatMsgEntity entity = new ChatMsgEntity();
									entity.setDate(StringUtil.isNullOrEmpty(message.getMsgTime()) ? getDate() : message.getMsgTime());
									entity.setComMsg(true);
									entity.setText(message.getBody());
									entity.setSendCompleted(true);
									entity.setMsgType("0");
									entity.setHead_url(headUrl);
									entity.setMineOpenFireId(uid);
									entity.setFid(fromsomeone);
									
									int dbid = appDataBaseHelper.saveGroupChatRecordInfo(db, groupName,
														uid,
														fromsomeone, "0",
														entity.getDate(), "", message.getBody(), "1", "",System.currentTimeMillis()+"","","","");
									// Gives the database id to the new row before it is queued to the list.
									entity.setSqliteDbId(dbid);
									showChatMsgEntity(entity);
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
	/** 解析收到的设备状态 */
	protected String getdevstatus2(String json,String updataonoff) {
		// Parses a status reply. Only RTN "D8B0" posts DEVSTATUS, with [flag, status], and returns
		// the status; other codes, or a parse result that throws, return "". D8B2 bodies reach
		// here from the listener but post nothing unless they parse to D8B0.
		String result = "";
		GetDevStatusResponse devstatusResponse = new GetDevStatusParser()
				.parse(json);
		try {
			String rtn = devstatusResponse.RTN;
			if ("D8B0".equals(rtn)) {
				String devstatus = devstatusResponse.DevStatus;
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
	
	/**
	 * Clears the current group name in SoftApplication and removes the chat listeners, nulling
	 * them so onResume builds fresh ones. The removal listener stays registered until onDestroy.
	 * Setting isExecuteOnPause makes the next resume reload history.
	 */
	@Override
	protected void onPause() {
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
	/**
	 * Cancels the timer if one was created and removes the removal listener. The static instance
	 * is cleared only when it still points here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer_groupchat != null){
			timer_groupchat.cancel();
		}
		if (packetListener3 != null) {
			connection.removePacketListener(packetListener3);
		}
		if (groupchatactivity == this) {
			groupchatactivity = null;
		}
	}

	/**
	 * Returns the Content of a parsed group reply, or "" when Content is null outside the AEB0
	 * case. AEB0 replies also post their device id, status and type to mHandler as
	 * UPDATADEVSTATUS.
	 */
	protected String getContent(String json) {
		String result = "";
		GroupChatResponse groupchatresponse = new GroupChatParser()
				.parse(json);
		try {
			String rtn = groupchatresponse.RTN;
			if ("AEB0".equals(rtn)) {
				String msg = groupchatresponse.Content;
				result = msg;
				Map<String, String> map = new HashMap<String, String>();
				String devID = groupchatresponse.devID;
				String DevStatus = groupchatresponse.DevStatus;
				String devType = groupchatresponse.devType;
				map.put("devID", devID);
				map.put("DevStatus", DevStatus);
				map.put("devType", devType);
				mHandler.obtainMessage(UPDATADEVSTATUS, map).sendToTarget();
			} else if ("AEB4".equals(rtn)) {
				String msg = groupchatresponse.Content;
				result = msg == null ? "" : msg;
			} else {
				String msg = groupchatresponse.Content;
				result = msg == null ? "" : msg;
			}
			String DevStatus = groupchatresponse.DevStatus;
			String devType = groupchatresponse.devType;
			StringUtil.isNullOrEmpty(DevStatus);
			StringUtil.isNullOrEmpty(devType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns a map with body, devID, DevStatus and devType. For AEB0 it holds the reply's values;
	 * for any other code the body is Content or "", and the other three stay "". A parse result
	 * that throws leaves the map empty, so the listener then reads null values.
	 */
	protected Map<String,String > getContent2(String json) {
		String result = "";
		String devID="";
		String DevStatus="";
		String devType="";
		Map<String, String> map = new HashMap<String, String>();
		GroupChatResponse groupchatresponse = new GroupChatParser()
				.parse(json);
		try {
			String rtn = groupchatresponse.RTN;
			if ("AEB0".equals(rtn)) {
				String msg = groupchatresponse.Content;
				result = msg;
				devID = groupchatresponse.devID;
				DevStatus = groupchatresponse.DevStatus;
				devType = groupchatresponse.devType;
				mHandler.obtainMessage(UPDATADEVSTATUS, map).sendToTarget();
			} else if ("AEB4".equals(rtn)) {
				String msg = groupchatresponse.Content;
				result = msg == null ? "" : msg;
			} else {
				String msg = groupchatresponse.Content;
				result = msg == null ? "" : msg;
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
	
	/**
	 * Rebuilds friendNameList from the roster on a new thread. Entries without a group and entries
	 * in every group are both scanned. A name is added once, only when its subscription is both,
	 * from or to and it is not in blackList.
	 */
	private synchronized void getFriendList() {
		new Thread(){
			public void run() {
				try {
					XMPPConnection conn = XmppConnection.getConnection(true);
					Roster roster = conn.getRoster();
					Collection<RosterGroup> groups = roster.getGroups();
					friendNameList.clear();
					blackList.clear();
					Collection<RosterEntry> unfiledEntries = roster
							.getUnfiledEntries();
					for (RosterEntry entry : unfiledEntries) {
						// Subscription types are compared by enum name, so entries of type none or
						// remove are left out.
						if ((RosterPacket.ItemType.both.name().equals(entry
								.getType().name())
								|| RosterPacket.ItemType.from.name().equals(entry
										.getType().name()) || RosterPacket.ItemType.to
								.name().equals(entry.getType().name()))
								&& !friendNameList.contains(Utils
										.getJidToUsername(entry
												.getUser()))
								&& !blackList.contains(Utils
										.getJidToUsername(entry
												.getUser()))) {
							friendNameList.add(Utils
									.getJidToUsername(entry.getUser()));
						}
					}
					if (groups != null) {
						for (RosterGroup group : groups) {
							Collection<RosterEntry> entries = group
									.getEntries();
							for (RosterEntry entry : entries) {
								if ((RosterPacket.ItemType.both.name().equals(entry
										.getType().name())
										|| RosterPacket.ItemType.from.name().equals(entry
												.getType().name()) || RosterPacket.ItemType.to
												.name().equals(entry.getType().name()))
										&& !friendNameList.contains(Utils
												.getJidToUsername(entry
														.getUser()))
										&& !blackList.contains(Utils
												.getJidToUsername(entry
														.getUser()))) {
									friendNameList.add(Utils
											.getJidToUsername(entry.getUser()));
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
	/**状态获取*/
	private String getdevstatus(String devID,String myreturn,String updataonoff) {
		// Builds a D8A0 query with Wi-Fi MAC, sender id, device id and return tag, and wraps it
		// through RequestMaker.getDevStatus. The loop keeps the value of the last parameter it
		// visits, so with a single parameter the result is that value, and "" when there is none.
		String sendjson = "";
		JSONObject devstatus = new JSONObject();
		devstatus.put("CMD", "D8A0");
		devstatus.put("wifiMAC", softApplication.getWifimac());
		devstatus.put("sender", SoftApplication.softApplication
				.getUserInfo().user_id);
		devstatus.put("IMGroup", "");
		devstatus.put("devID", devID);
		devstatus.put("return", myreturn);
		RequestEntity request = RequestMaker.getInstance()
				.getDevStatus(devstatus.toJSONString(),
						new GetDevStatusParser());
		for (Map.Entry<String, String> entry : request
				.getParamsMap().entrySet()) {
			sendjson = entry.getValue();
		}

		return sendjson;
	}
	/** 生成控制指令 */
	private String sendCmd2(String actionID, String inst, Handler mhandler, int what,String devid) {

		// Builds an AEA0 control order; a null actionID becomes "6". It is wrapped through
		// RequestMaker.queryFamily and the last parameter value is taken as the message body, the
		// same way getdevstatus does.
		String sendjson ="";
		JSONObject chat = new JSONObject();
		chat.put("CMD", "AEA0");
		chat.put("wifiMAC", softApplication.getWifimac());
		chat.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		chat.put("IMGroup", "");
		chat.put("duration", "");
		chat.put("devID", devid);
		if (actionID == null ){
			chat.put("actionID", "6");
		}else {
			chat.put("actionID", actionID);
		}
		chat.put("inst", inst);
		chat.put("exeTime", "");

		RequestEntity request = RequestMaker
				.getInstance()
				.queryFamily(chat.toJSONString(),
						new SubBaseParser());

		for (Map.Entry<String, String> entry : request.getParamsMap().entrySet()) {
			sendjson = entry.getValue();
		}
		// The "what" code is posted before anything is sent, so DEV_ON and DEV_OFF flip the switch
		// icons at once even if the send later fails. Codes 99 and -1 match no mHandler case.
		mhandler.obtainMessage(what).sendToTarget(); //只是改变自己的状态，群其他成员不改变
		return sendjson;
	}


	 /**
	  * Replaces the popupWindow field on each call, so dismiss in onClickEvent always targets the
	  * latest popup. Focus, outside touch and a non-null background together let a tap outside or
	  * the back key close it.
	  */
	 public void showPopWindow(View v) {
	        popupWindow = new PopupWindow(v,
	        		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        popupWindow.setFocusable(true);
	        popupWindow.setOutsideTouchable(true);
	        // 设置弹出窗体的背景
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());
	       
	    }
}
