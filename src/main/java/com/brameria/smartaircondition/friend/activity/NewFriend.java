/*
 * Lists friend verification messages for the logged-in user and lets the user accept pending
 * requests. Before the views are built, stored messages are checked against the local friend list,
 * and any request from someone already on the list is marked handled in memory and in the
 * database. Accepting a request sends an XMPP subscribed presence, then stores state "3" and
 * broadcasts a friend-list refresh. Tapping an item in state "2" or "3" opens a chat with that
 * sender.
 */
package com.brameria.smartaircondition.friend.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.activity.ChatActivity;
import com.brameria.smartaircondition.chat.bean.VerificationMessage;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.friend.adapter.NewFriendAdapter;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.widget.xlistview.XListView;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class NewFriend extends BaseActivity {

	private List<VerificationMessage> veriMessage;
	private NewFriendAdapter mAdapter;
	private TextView tv_comp;
	private XListView mListView;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_factory_service);
	}

	@Override
	public void dealLogicBeforeInitView() {
		LogUtil.log("newFriend is create");
		// With no uid the screen finishes, but veriMessage is still set to an empty list so the
		// adapter built later never receives null.
		if (StringUtil.isNullOrEmpty(softApplication.getOpenFireUid())) {
			finish();
			veriMessage = new ArrayList<VerificationMessage>();
			return;
		}
		// 已在好友列表中的验证消息：状态0改为3，状态1改为2
		List<FriendInfo> friendInfoList = appDataBaseHelper.getFriendInfoList(db, softApplication.getOpenFireUid(),
				"person");
		veriMessage = appDataBaseHelper.getVerificationMessageList(db, softApplication.getOpenFireUid());
		// Each message is compared with every friend. For example, a message in state "0" whose
		// friend_id matches a friend becomes "3", and one in state "1" becomes "2", saved with the
		// current time. Other states are left unchanged, and a friend listed twice causes the save
		// to repeat.
		for (int i = 0; i < veriMessage.size(); i++) {
			VerificationMessage vm = veriMessage.get(i);
			if ("0".equals(vm.isAgree)) {
				for (int j = 0; j < friendInfoList.size(); j++) {
					FriendInfo friendInfo = friendInfoList.get(j);
					if (vm.friend_id.equals(friendInfo.friendId)) {
						vm.isAgree = "3";
						appDataBaseHelper.saveVerificationMessage(db, vm.friend_id, vm.jid,
								System.currentTimeMillis() + "", "3", softApplication.getOpenFireUid());
					}
				}
			} else if ("1".equals(vm.isAgree)) {
				for (int j = 0; j < friendInfoList.size(); j++) {
					FriendInfo friendInfo = friendInfoList.get(j);
					if (vm.friend_id.equals(friendInfo.friendId)) {
						vm.isAgree = "2";
						appDataBaseHelper.saveVerificationMessage(db, vm.friend_id, vm.jid,
								System.currentTimeMillis() + "", "2", softApplication.getOpenFireUid());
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
		// The button is hidden, but its text and click listener are still set.
		tv_comp.setVisibility(View.INVISIBLE);

		tv_comp.setText("添加家人");
		tv_comp.setOnClickListener(this);

		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);

		mAdapter = new NewFriendAdapter(getApplicationContext(), veriMessage);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnAgreeListener(new NewFriendAdapter.OnAgreeListener() {

			@Override
			public void onAgree(int position) {
				// The position indexes veriMessage directly, the same list the adapter shows, so
				// the change made below is what the redraw displays.
				final VerificationMessage vm = veriMessage.get(position);
				XMPPConnection connection;
				try {
					connection = XmppConnection.getConnection(true);
					Presence subscription = new Presence(Presence.Type.subscribed);
					subscription.setTo(vm.jid);
					// A subscribed presence sent to the requester's jid accepts their request
					// under XMPP presence rules. If sending fails, a network toast is shown and
					// the stored state is left unchanged.
					connection.sendPacket(subscription);
				} catch (Exception e) {
					e.printStackTrace();
					showToastHandle(R.string.network_is_not_available);
					return;
				}

				appDataBaseHelper.saveVerificationMessage(db, vm.friend_id, vm.jid, System.currentTimeMillis() + "",
						"3", softApplication.getOpenFireUid());
				vm.isAgree = "3";
				mAdapter.notifyDataSetChanged();
				Intent intent2 = new Intent("com.action.needFlushFriendList");
				intent2.putExtra("friendId", vm.friend_id);
				sendBroadcast(intent2);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of the adapter's items, so 1 is subtracted before
				// the lookup.
				VerificationMessage message = (VerificationMessage) mAdapter.getItem(position - 1);
				// Only handled states "2" and "3" open a chat; pending messages do nothing when
				// tapped.
				if ("3".equals(message.isAgree) || "2".equals(message.isAgree)) {
					Intent mIntent = new Intent(softApplication, ChatActivity.class);
					mIntent.putExtra("FRIENDID", message.jid);
					mIntent.putExtra("user", message.jid);
					mIntent.putExtra("username", message.friend_id);
					startActivity(mIntent);
					finish();
				}
			}
		});

	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.tv_common_comp: {
			// The complete button opens AddFamily.
			Intent intent = new Intent(getApplicationContext(), AddFamily.class);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}
}
