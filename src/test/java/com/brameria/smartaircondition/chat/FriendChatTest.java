package com.brameria.smartaircondition.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatActivity;
import com.brameria.smartaircondition.chat.bean.BoxinItem;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.friend.activity.FriendInfoActivity;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.AppServices;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.testsupport.XmppPeers;
import com.galdarix.uhome.ukong.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendChatTest {

	private static final String PASSWORD = "abc123";

	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		StandIns.pointAppAtStandIns();
		dbHelper = AppDataBaseHelper.getInstance(SoftApplication.softApplication);
		db = dbHelper.getWritableDatabase();
	}

	@After
	public void tearDown() {
		Accounts.endSession();
	}

	/** A writes to B; B's app receives, stores and shows it and answers; A's app shows the answer. */
	@Test
	public void friendsChatByText() {
		String a = newUser();
		String b = newUser();
		XmppPeers.befriend(a, PASSWORD, b, PASSWORD);

		logIn(a);
		ChatActivity chatA = openChat(b);
		send(chatA, "  ");
		assertEquals("发送信息不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(chatA).size());
		send(chatA, "晚上好");
		assertEquals("晚上好", rows(chatA).get(0).getText());
		assertFalse(rows(chatA).get(0).isComMsg());
		Accounts.endSession();

		// B's app gets the message from the server when it comes online
		logIn(b);
		Waits.until("B's app stores A's message", () -> !dbHelper.getChatMsgEntityListFromDB(db, b, a, 0).isEmpty());
		assertEquals(Integer.valueOf(1), dbHelper.getFriendInfoUnReadMsgMap(db, b).get(a));
		List<BoxinItem> conversations = dbHelper.getBoxinList(db, dbHelper.getFriendInfoList(db, b, "person"), b);
		assertEquals(1, conversations.size());
		assertEquals(a, conversations.get(0).friendInfo.friendId);
		assertEquals("晚上好", conversations.get(0).lastMsg);
		ChatActivity chat = openChat(a);
		Waits.until("B's chat shows the message", () -> rows(chat).size() == 1);
		assertEquals("晚上好", rows(chat).get(0).getText());
		assertTrue(rows(chat).get(0).isComMsg());
		assertEquals(Integer.valueOf(0), dbHelper.getFriendInfoUnReadMsgMap(db, b).get(a));
		send(chat, "你好呀");
		Accounts.endSession();

		logIn(a);
		Waits.until("A's app stores B's answer", () -> dbHelper.getChatMsgEntityListFromDB(db, a, b, 0).size() == 2);
		ChatActivity again = openChat(b);
		Waits.until("A's chat shows both", () -> rows(again).size() == 2);
		assertEquals("你好呀", rows(again).get(1).getText());
		assertTrue(rows(again).get(1).isComMsg());
	}

	private String newUser() {
		String account = Accounts.newAccount();
		Accounts.register(account, PASSWORD);
		return account;
	}

	/** Logs in through the login screen and starts the chat service's work as the home screen does. */
	private void logIn(String account) {
		Accounts.logIn(account, PASSWORD);
		AppServices.run();
		Waits.until("the chat service is bound", () -> ChatServiceHandler.getInstance().getBinder() != null);
		ChatServiceHandler.getInstance().getBinder().initWork();
	}

	/** Opens the friend's details as the contact list does, and from there the chat. */
	private ChatActivity openChat(String friend) {
		String uid = SoftApplication.softApplication.getOpenFireUid();
		FriendInfo info = dbHelper.getFriendInfoByFid(db, friend, uid);
		assertNotNull(friend + " is a friend of " + uid, info);
		FriendInfoActivity details = Robolectric.buildActivity(FriendInfoActivity.class,
				new Intent().putExtra("FriendInfo", info)).setup().get();
		details.findViewById(R.id.tv_send).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		return Robolectric.buildActivity(ChatActivity.class, next).setup().get();
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	@SuppressWarnings("unchecked")
	private static List<ChatMsgEntity> rows(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		List<ChatMsgEntity> rows = new java.util.ArrayList<ChatMsgEntity>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add((ChatMsgEntity) list.getAdapter().getItem(i));
		}
		return rows;
	}
}
