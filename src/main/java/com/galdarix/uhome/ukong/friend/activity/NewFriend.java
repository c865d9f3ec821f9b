/*
 * Lists the friend requests stored locally for the logged-in user and lets the user accept them.
 * Before views are built, requests whose sender is already a friend move from state "0" to "3" or
 * from "1" to "2", in memory and in the database. The adapter shows that same list; accepting
 * sends a subscribed presence to the sender, stores state "3", refreshes the row and broadcasts a
 * friend-list refresh. Without a user id the activity finishes and keeps an empty list.
 */
package com.galdarix.uhome.ukong.friend.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.chat.bean.VerificationMessage;
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.db.AppDataBaseHelper;
import com.galdarix.uhome.ukong.friend.adapter.NewFriendAdapter;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.widget.xlistview.XListView;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class NewFriend extends BaseActivity {

	private XListView mListView;
	private TextView tv_comp;
	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;
	private NewFriendAdapter mAdapter;
	
	/**
	 * The adapter holds this same list object, so changing isAgree and calling
	 * notifyDataSetChanged updates the row.
	 */
	private List<VerificationMessage> veriMessage;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_factory_service);
	}

	@Override
	public void dealLogicBeforeInitView() {
		LogUtil.log("newFriend is create");
		dbHelper = AppDataBaseHelper.getInstance(this);
		db = AppDataBaseHelper.getInstance(this).getWritableDatabase();

		if (StringUtil.isNullOrEmpty(softApplication.getOpenFireUid())) {
			// finish does not stop this method; the empty list keeps the adapter non-null if the
			// later hooks still run.
			finish();
			veriMessage = new ArrayList<VerificationMessage>();
			return;
		}
		
		// requests from users who are already friends get their state updated
		List<FriendInfo> friendInfoList = dbHelper.getFriendInfoList(db, softApplication.getOpenFireUid(),"person");
		veriMessage = dbHelper.getVerificationMessageList(db, softApplication.getOpenFireUid());
		// Each request is matched against every friend by friend_id, and each match is rewritten
		// with the current time.
		for(int i = 0;i<veriMessage.size();i++){
			VerificationMessage vm = veriMessage.get(i);
			if("0".equals(vm.isAgree)){
				for(int j = 0;j<friendInfoList.size();j++){
					FriendInfo friendInfo = friendInfoList.get(j);
					if(vm.friend_id.equals(friendInfo.friendId)){
						vm.isAgree = "3";
						dbHelper.saveVerificationMessage(db, vm.friend_id, vm.jid,
								"" + System.currentTimeMillis(), "3",softApplication.getOpenFireUid());
					}
				}
			}else if("1".equals(vm.isAgree)){
				for(int j = 0;j<friendInfoList.size();j++){
					FriendInfo friendInfo = friendInfoList.get(j);
					if(vm.friend_id.equals(friendInfo.friendId)){
						vm.isAgree = "2";
						dbHelper.saveVerificationMessage(db, vm.friend_id, vm.jid,
								"" + System.currentTimeMillis(), "2",softApplication.getOpenFireUid());
					}
				}
			}
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		tv_comp = (TextView) findViewById(R.id.tv_common_comp);

		mListView = (XListView) findViewById(R.id.listview);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("新人");
		// The button is set up but hidden; if shown, its click opens AddFamily.
		tv_comp.setVisibility(View.INVISIBLE);
		tv_comp.setText("添加家人");
		tv_comp.setOnClickListener(this);

		// The whole list is loaded at once, so paging and pull-to-refresh are off.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);

		mAdapter = new NewFriendAdapter(getApplicationContext(), veriMessage);
		mListView.setAdapter(mAdapter);

		mAdapter.setOnAgreeListener(new NewFriendAdapter.OnAgreeListener() {
			
			@Override
			public void onAgree(int position) {
				XMPPConnection connection = XmppConnection.getConnection(true);
				VerificationMessage vm = veriMessage.get(position);
				// In XMPP a subscribed presence to the sender's JID approves that sender's
				// subscription request.
				Presence subscription = new Presence(Presence.Type.subscribed);
				subscription.setTo(vm.jid);
				connection.sendPacket(subscription);
				dbHelper.saveVerificationMessage(db, vm.friend_id, vm.jid,
						"" + System.currentTimeMillis(), "3",softApplication.getOpenFireUid());
				vm.isAgree = "3";
				// The state is written to the database before the in-memory copy changes, and then
				// the adapter redraws.
				mAdapter.notifyDataSetChanged();
				Intent intent = new Intent("com.action.needFlushFriendList");
				intent.putExtra("friendId", vm.friend_id);
				sendBroadcast(intent);
			}
		});
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.tv_common_comp:
			Intent intent = new Intent(getApplicationContext(), AddFamily.class);
			startActivity(intent);
			break;
		}
	}
	
}
