/*
 * Turns a tapped notification's broadcast into the screen to open. The action picks the family:
 * chat, friend verification, device chat or system message. The type and msgCount extras then
 * choose between a single conversation and the home screen, with conversation details read from
 * message lists and settings held by SoftApplication. turnActivity starts that screen only when
 * one of this app's activities tops a running task; otherwise it clears notifications 3, 4 and 5
 * and opens home.
 */
package com.brameria.smartaircondition.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatActivity;
import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.chat.activity.GroupChatActivity;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.friend.activity.NewFriend;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.newhome.activity.SystemMsgActivity;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.xmppmanager.mpacket.PacketProperty;

import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * 点击通知样式后处理的广播
 * 
 */
public class ClickNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent turnIntent = null;
		String action = intent.getAction();
		// Both extras default to -1, so a broadcast without them matches no type branch and leaves
		// turnIntent null.
		int type = intent.getIntExtra("type", -1);
		int msgCount = intent.getIntExtra("msgCount", -1);
		if ("com.broadcast.clickNotification".equals(action)) {
			if (type == 3) {
				// One unread message opens its conversation and more than one goes home; a count
				// of 0 or -1 leaves turnIntent null.
				if (msgCount == 1) {
					turnIntent = new Intent(context, ChatActivity.class);
					turnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					List<Message> messageList = SoftApplication.softApplication.getMessageList();
					if (messageList != null && !messageList.isEmpty()) {
						String imAddress = SharedPrefHelper.getInstance().getIMAddress();
						// The first message's sender account id is joined to the stored IM address
						// with "@", giving the same value for FRIENDID and user; username keeps
						// the bare id.
						turnIntent.putExtra("FRIENDID", CommonUtil.getAccountIdAT(messageList.get(0).getFrom()) + "@" + imAddress);
						turnIntent.putExtra("user", CommonUtil.getAccountIdAT(messageList.get(0).getFrom()) + "@" + imAddress);
						turnIntent.putExtra("username", CommonUtil.getAccountIdAT(messageList.get(0).getFrom()));
						turnIntent.putExtra("fromPage", "notification");
						turnIntent.putExtra("type", 3);
					} else {
						turnIntent = new Intent(context, HomeFragmentActivity.class);
						turnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				} else if (msgCount > 1) {
					turnIntent = new Intent(context, HomeFragmentActivity.class);
					turnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			} else if (type == 4) {
				if (msgCount == 1) {
					List<Message> groupMessageList = SoftApplication.softApplication.getGroupMessageList();
					turnIntent = new Intent(context, GroupChatActivity.class);
					turnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (groupMessageList != null && !groupMessageList.isEmpty()) {
						// Starts from the first message's name and moves to each later name that
						// is non-null, non-empty and not the text "null", so the last such name
						// wins; for names A, "", B the result is B.
						String naturalname = PacketProperty.getNaturalname(groupMessageList.get(0));
						for (int i = 0; i < groupMessageList.size(); i++) {
							if (PacketProperty.getNaturalname(groupMessageList.get(i)) != null && !"".equals(PacketProperty.getNaturalname(groupMessageList.get(i))) && !"null".equals(PacketProperty.getNaturalname(groupMessageList.get(i)))) {
								naturalname = PacketProperty.getNaturalname(groupMessageList.get(i));
							}
						}
						// The group target travels through SoftApplication fields rather than
						// intent extras, and these fields are set only when the group list has
						// messages.
						SoftApplication.softApplication.setNaturalname(naturalname);
						SoftApplication.softApplication.setGroupName2(groupMessageList.get(0).getSubject());
						SoftApplication.softApplication.setJumptogroupchat("3");
					}
					turnIntent.putExtra("type", 4);
				} else if (msgCount > 1) {
					turnIntent = new Intent(context, HomeFragmentActivity.class);
					turnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			}
		} else if ("com.broadcast.VerificationMessageActivity".equals(action)) {
			turnIntent = new Intent(context, NewFriend.class);
			turnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if ("com.broadcast.device.chat".equals(action)) {
			if (type == 3) {
				if (msgCount == 1) {
					turnIntent = new Intent(context, ChatDeviceActivity.class);
					turnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					List<Message> messageList = SoftApplication.softApplication.getMessageList();
					if (messageList != null && !messageList.isEmpty()) {
						// Unlike the person chat, the device chat gets the bare account id with no
						// "@" address.
						turnIntent.putExtra("FRIENDID", CommonUtil.getAccountIdAT(messageList.get(0).getFrom()));
						turnIntent.putExtra("fromPage", "notification");
						turnIntent.putExtra("type", 3);
					} else {
						turnIntent = new Intent(context, HomeFragmentActivity.class);
						turnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				} else if (msgCount > 1) {
					turnIntent = new Intent(context, HomeFragmentActivity.class);
					turnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			}
		} else if ("com.broadcast.systemmsg".equals(action)) {
			// A missing actionId falls back to 2004, which is not 2015, so SystemMsgActivity
			// opens.
			int actionId = intent.getIntExtra("actionId", 2004);
			if (2015 == actionId) {
				turnIntent = new Intent(context, HomeFragmentActivity.class);
				turnIntent.putExtra("actionId", actionId);
				turnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				turnIntent = new Intent(context, SystemMsgActivity.class);
				turnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}
		turnActivity(context, turnIntent);
	}

	/** 启动对应的Activity */
	private void turnActivity(Context context, Intent intent) {
		// Checks up to 100 running tasks and stops at the first whose top activity belongs to this
		// package, starting the chosen intent there.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo rti : list) {
			String packageName = rti.topActivity.getPackageName();
			if (packageName.equals((context.getPackageName()))) {
				context.startActivity(intent);
				return;
			}
		}
		// Reached only when no such task was found: notifications are cleared and home is opened
		// with SINGLE_TOP, whatever intent was built.
		clearAllNotification(context);
		Intent resultIntent = new Intent(context, HomeFragmentActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(resultIntent);
	}

	/** 清楚所有通知栏需要各渠道接收通知类型 */
	public void clearAllNotification(Context context) {
		// Cancels only the notifications posted with ids 3, 4 and 5 and no tag; all others stay.
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotificationManager != null) {
			mNotificationManager.cancel(3);
			mNotificationManager.cancel(4);
			mNotificationManager.cancel(5);
		}
	}
}
