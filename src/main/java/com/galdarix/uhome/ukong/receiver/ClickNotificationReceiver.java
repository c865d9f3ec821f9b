/*
 * Routes taps on message notifications to the matching screen, based on the intent action plus its
 * type and msgCount extras. A single message opens the conversation, with its details taken from
 * the first pending message and placed in intent extras or on the shared SoftApplication. More
 * than one message opens HomeActivity, and a verification action opens NewFriend. Unmatched
 * combinations start nothing.
 */
package com.galdarix.uhome.ukong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.chat.activity.ChatActivity;
import com.galdarix.uhome.ukong.chat.activity.ChatDeviceActivity;
import com.galdarix.uhome.ukong.chat.activity.GroupChatActivity;
import com.galdarix.uhome.ukong.friend.activity.NewFriend;
import com.galdarix.uhome.ukong.home.activity.HomeActivity;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;

import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * 处理收到消息后，点击消息通知跳转相应的界面的广播
 */
public class ClickNotificationReceiver extends BroadcastReceiver {
	/**
	 * Keeps the part before the first @ of a sender address, so "1001@host/res" gives "1001". A
	 * string without @ is returned whole, and null or empty input gives null.
	 */
	private String getAccountId(String fromUser) {
		String uid = null;
		if (!StringUtil.isNullOrEmpty(fromUser)) {
			if (fromUser.contains("@")) {
				uid = fromUser.split("\\@")[0];
			} else {
				uid = fromUser;
			}
		}
		return uid;
	}

	@Override
	public void onReceive(Context context, Intent data) {
		String action = data.getAction();
		// Both extras default to -1, so a chat intent missing either one matches no branch below
		// and no screen starts.
		int type = data.getIntExtra("type", -1);
		int msgCount = data.getIntExtra("msgCount", -1);

		if ("com.broadcast.clickNotification".equals(action)) {
			// 3为个人聊天
			// 4为群聊天
			if (type == 3) {
				// 个人聊天
				if (msgCount == 1) {
					// 跳转到聊天详情
					Intent intent = new Intent(context, ChatActivity.class);
					// 在该设置中后台启动的Activity启动到前台
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// Only the first pending message picks the peer. It is rebuilt as
					// id@SERVER_HOST, which drops any resource part of the sender address.
					List<Message> list = SoftApplication.softApplication
							.getMessageList();
					if (list != null && !list.isEmpty()) {
						// 设置接收消息的帐号
						intent.putExtra(
								"FRIENDID",
								getAccountId(list.get(0).getFrom()) + "@"
										+ XmppConnection.SERVER_HOST);
						intent.putExtra(
								"user",
								getAccountId(list.get(0).getFrom()) + "@"
										+ XmppConnection.SERVER_HOST);
						intent.putExtra("username",
								getAccountId(list.get(0).getFrom()));
						intent.putExtra("fromPage", "notification");
						intent.putExtra("type", 3);
					}
					// The activity starts even when the message list is null or empty, in which
					// case ChatActivity gets none of the peer extras.
					context.startActivity(intent);
				} else if (msgCount > 1) {
					// 多条跳转到管家
					Intent intent = new Intent(context, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			} else if (type == 4) {
				// 群聊天
				if (msgCount == 1) {
					List<Message> list = SoftApplication.softApplication
							.getGroupMessageList();
					Intent intent = new Intent(context, GroupChatActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (list != null && !list.isEmpty()) {

						// 需遍历消息队列，取最后一个有效的naturalname的值传至中转页面
						String naturalname = list.get(0).getNaturalname();// 获取群名称
						// The loop scans every message and keeps the last naturalname that is
						// non-null, non-empty and not the text "null". When no message qualifies,
						// the first message's value is used.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getNaturalname() != null
									&& !"".equals(list.get(i).getNaturalname())
									&& !"null".equals(list.get(i)
											.getNaturalname())) {
								naturalname = list.get(i).getNaturalname();
							}
						}

						SoftApplication.softApplication
								.setNaturalname(naturalname);
						// The subject and the jump flag "3" are passed through the application
						// object rather than the intent.
						SoftApplication.softApplication.setGroupName2(list.get(
								0).getSubject());
						SoftApplication.softApplication
								.setJumptogroupchat("3");
					}
					// type 4 is added even when the group list was empty and no state was set.
					intent.putExtra("type", 4);
					context.startActivity(intent);
				} else if (msgCount > 1) {
					// 多条跳转到管家
					Intent intent = new Intent(context, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			}
		} else if ("com.broadcast.VerificationMessageActivity".equals(action)) {
			// Verification notifications ignore both type and msgCount.
			Intent intent = new Intent(context, NewFriend.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} else if ("com.broadcast.device.chat".equals(action)) {
			// Device chats handle only type 3. Unlike the person chat branch, only FRIENDID,
			// fromPage and type are passed.
			if (type == 3) {
				// 个人聊天
				if (msgCount == 1) {
					// 跳转到聊天详情
					Intent intent = new Intent(context,
							ChatDeviceActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					List<Message> list = SoftApplication.softApplication
							.getMessageList();
					if (list != null && !list.isEmpty()) {
						intent.putExtra(
								"FRIENDID",
								getAccountId(list.get(0).getFrom()) + "@"
										+ XmppConnection.SERVER_HOST);
						intent.putExtra("fromPage", "notification");
						intent.putExtra("type", 3);
					}
					context.startActivity(intent);
				} else if (msgCount > 1) {
					// 多条跳转到管家
					Intent intent = new Intent(context, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			}
		}
	}
}
