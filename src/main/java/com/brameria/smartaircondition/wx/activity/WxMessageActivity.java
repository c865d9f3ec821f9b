/*
 * Shows a message list for the current OpenFire user, built from the local WxDao tables and
 * refreshed whenever a chat broadcast arrives. It also sends "login" and "logout" text messages
 * over one XMPP chat to a fixed JID. dealLogicBeforeInitView opens the connection, creates the
 * chat and the DAO, and registers the receiver. initView then finds the views, and
 * dealLogicAfterInitView attaches the adapter and does the first load. Each incoming broadcast
 * saves the friend and the message through WxDao and rebuilds the whole list from the database.
 * onDestroy unregisters the receiver.
 */
package com.brameria.smartaircondition.wx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.activity.ChatForWxActivity;
import com.brameria.smartaircondition.chat.bean.BoxinItem;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.home.adapter.MessageAdapter;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.widget.xlistview.XListView;
import com.brameria.smartaircondition.wx.database.WxDao;
import com.brameria.smartaircondition.wx.util.WxUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class WxMessageActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ChatManager chatManager;
	private XMPPConnection connection;
	/**
	 * Conversation with the fixed login JID; it stays null until dealLogicBeforeInitView runs, and
	 * signIn/signOut use it.
	 */
	private Chat chat;
	private WxDao wxDao;
	/**
	 * Kept so onDestroy can unregister it; unRegistWxBroadcast sets it back to null so a second
	 * call does nothing.
	 */
	private BroadcastReceiver wxReceiver;

	private XListView msgListView;
	
	private MessageAdapter msgAdapter;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_wx_message);
	}

	/**
	 * Loads the friends stored for the current OpenFire uid, then asks WxDao for one item per
	 * friend that has at least one chat record, and replaces the adapter's data. The method is
	 * called at startup and again after every broadcast.
	 */
	private void initMsgAdapter() {
		List<FriendInfo> friendInfoList = wxDao.getFriendInfoList(softApplication.getOpenFireUid());
		List<BoxinItem> boxinList = wxDao.getBoxinList(friendInfoList, softApplication.getOpenFireUid());
		msgAdapter.setDataList(boxinList);
		msgAdapter.notifyDataSetChanged();
	}
	
	private void registWxBroadcast() {
		wxReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// "from" is a JID; the WxUtil helpers derive the friend id and display name from
				// it.
				String from = intent.getStringExtra("from");
				String body = intent.getStringExtra("body");
				String msgType = intent.getStringExtra("msgType");
				// A missing or empty type falls back to "0", which WxDao.getBoxinList renders as
				// text.
				if(StringUtil.isNullOrEmpty(msgType))
					msgType = "0";

				FriendInfo friendInfo = new FriendInfo();
				friendInfo.friendId = WxUtil.getFriendIdByJid(from);
				friendInfo.nickname = WxUtil.getWxNameByJid(from);
				friendInfo.lastChatTime = WxUtil.getDate();
				friendInfo.devType=body;
				wxDao.saveFriendInfo(friendInfo, softApplication.getOpenFireUid());
				// isComeMsg "1" marks the record as incoming, so body goes into the friendMsg
				// column and mineMsg stays empty; the current millis string becomes saveTime,
				// which orders the records.
				wxDao.saveChatRecordInfo(softApplication.getOpenFireUid(), WxUtil.getFriendIdByJid(from), msgType, friendInfo.lastChatTime, "", body, "1","" , System.currentTimeMillis()+"","");
				
				initMsgAdapter();
				
			}
		};
		
		// Only broadcasts sent with exactly this action string reach the receiver.
		IntentFilter filter = new IntentFilter("com.broadcast.wx.chat");
		 registerReceiver(wxReceiver, filter);
	}
	
	/**
	 * Sends the literal text "login" to the login JID; on failure it logs the exception, shows a
	 * toast and does not retry.
	 */
	private void signIn(){
		try {
			chat.sendMessage("login");
		} catch (XMPPException e) {
			e.printStackTrace();
			showToastHandle("登录失败");
		}
	}
	private void signOut(){
		try {
			chat.sendMessage("logout");
		} catch (XMPPException e) {
			e.printStackTrace();
			showToastHandle("退出失败");
		}
	}
	
	@Override
	public void dealLogicAfterInitView() {
		msgAdapter = new MessageAdapter(softApplication,softApplication
						.getUserInfo().user_id);
		// Pull-to-load and pull-to-refresh are both off, since initMsgAdapter reloads the full
		// list from the database.
		msgListView.setPullLoadEnable(false);
		msgListView.setPullRefreshEnable(false);

		msgAdapter = new MessageAdapter(softApplication, softApplication
				.getUserInfo().user_id);
		msgListView.setAdapter(msgAdapter);
		msgListView.setOnItemClickListener(this);
		
		initMsgAdapter();
	}

	@Override
	public void dealLogicBeforeInitView() {
		connection = XmppConnection.getConnection(true);
		chatManager = connection.getChatManager();
		// The chat partner's JID is a fixed local part joined by "@" to the service name of the
		// current connection.
		String chatJid = "ckrlvwx_login"+"@"+connection.getServiceName();
		// Announces an available presence before the chat is created.
		Presence presence = new Presence(Presence.Type.available);
		connection.sendPacket(presence);
		chat = chatManager.createChat(chatJid, null);
		wxDao = new WxDao(softApplication);
		// The receiver is registered only after wxDao is assigned, because onReceive writes
		// through wxDao.
		registWxBroadcast();
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_title).setOnClickListener(this);
		findViewById(R.id.tv_common_comp).setOnClickListener(this);
		msgListView = (XListView) findViewById(R.id.home_sec1_listview);
	}

	@Override
	public void onClickEvent(View paramView) {
		switch (paramView.getId()) {
		case R.id.tv_common_title:
			signOut();
			break;
		case R.id.tv_common_comp:
			signIn();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegistWxBroadcast();
	}
	
	public void unRegistWxBroadcast(){
        if(wxReceiver != null){
        	unregisterReceiver(wxReceiver);
        	wxReceiver = null;
        }
    }

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one from the list position before indexing the adapter's data.
        FriendInfo friendInfo = ( (BoxinItem)msgAdapter.getItem(position -1)).friendInfo;
        Intent intent = new Intent(softApplication, ChatForWxActivity.class);
        // FRIENDID carries the full JID with the nickname as resource, e.g. "abc@host/Tom"; "user"
        // is the bare "abc@host".
        intent.putExtra("FRIENDID" , friendInfo.friendId + "@" + connection.getServiceName() + "/" + friendInfo.nickname);
        intent.putExtra("user" , friendInfo.friendId + "@" + connection.getServiceName());
        intent.putExtra("username" , friendInfo.getNickname());
        startActivity(intent);
    }
}
