package com.brameria.smartaircondition.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatActivity;
import com.brameria.smartaircondition.chat.activity2.SingleChatSettingActivity;
import com.brameria.smartaircondition.chat.bean.BoxinItem;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.friend.activity.ChatAddFriend;
import com.brameria.smartaircondition.friend.activity.ChatDetail;
import com.brameria.smartaircondition.friend.activity.FriendInfoActivity;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.ListRows;
import com.brameria.smartaircondition.testsupport.AppServices;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.testsupport.XmppPeers;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.xmppmanager.mpacket.PacketProperty;
import com.galdarix.uhome.ukong.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendChatTest {

	/**
	 * One password for every test account, so logIn and the peers need only the account.
	 */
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
		// Stops the chat services logIn started, then ends the account session.
		AppServices.stop();
		Accounts.endSession();
	}

	/** A writes to B; B's app receives, stores and shows it and answers; A's app shows the answer. */
	@Test
	public void friendsChatByText() {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		Accounts.befriend(a, PASSWORD, b, PASSWORD);

		logIn(a);
		ChatActivity chatA = openChat(b);
		// Text of spaces only is refused with a toast and adds no row.
		send(chatA, "  ");
		assertEquals("发送信息不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(chatA).size());
		send(chatA, "晚上好");
		assertEquals("晚上好", rows(chatA).get(0).getText());
		assertFalse(rows(chatA).get(0).isComMsg());
		// Ending A's session before B logs in means B's app gets the message from the server when
		// it comes online, not live.
		Accounts.endSession();

		// B's app gets the message from the server when it comes online
		logIn(b);
		Waits.until("B's app stores A's message", () -> !dbHelper.getChatMsgEntityListFromDB(db, b, a, 0).isEmpty());
		// The unread count is 1 before B opens the chat; opening it drops the count to 0, as
		// checked below.
		assertEquals(Integer.valueOf(1), dbHelper.getFriendInfoUnReadMsgMap(db, b).get(a));
		// The conversation list is built from B's friends of kind "person" and carries each one's
		// last message.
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
		// A's table holds A's own message and B's answer, hence 2.
		Waits.until("A's app stores B's answer", () -> dbHelper.getChatMsgEntityListFromDB(db, a, b, 0).size() == 2);
		ChatActivity again = openChat(b);
		Waits.until("A's chat shows both", () -> rows(again).size() == 2);
		// The answer is row 1 because rows follow the order of the messages.
		assertEquals("你好呀", rows(again).get(1).getText());
		assertTrue(rows(again).get(1).isComMsg());
	}

	/** A text that only mentions a reply's code, and is no reply, is shown as typed. */
	@Test
	public void textNamingAReplyCodeIsShownAsTyped() {
		// Fresh accounts per test keep this chat's rows apart from other tests.
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		Accounts.befriend(a, PASSWORD, b, PASSWORD);
		logIn(a);
		ChatActivity chat = openChat(b);
		send(chat, "订单A3B0到了吗");
		// ListRows.row finds the row showing the exact text, so any change to the text fails the
		// lookup.
		assertNotNull(ListRows.row((ListView) chat.findViewById(R.id.listview), "订单A3B0到了吗"));
	}

	/** A's picture and voice note go up to the file store; B's app downloads them, keeps and shows them. */
	@Test
	public void pictureAndVoiceArriveAsFiles() throws Exception {
		// the phone's external storage, where the app keeps downloaded chat files
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app needs the storage mounted to keep downloaded files.
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		Accounts.befriend(a, PASSWORD, b, PASSWORD);
		// The bytes are not real pictures or audio; the test only compares them byte for byte
		// after download.
		byte[] picture = "JFIF picture of A".getBytes(StandardCharsets.UTF_8);
		byte[] voice = "#!AMR\nvoice of A".getBytes(StandardCharsets.UTF_8);
		String pictureUrl = upload("pic", a, picture);
		String voiceUrl = upload("voice", a, voice);
		assertEquals(403, uploadStatus("pic", "nobody", picture));

		logIn(b);
		// A sends as a raw XMPP peer while B's app runs.
		XmppPeers.Peer peerA = XmppPeers.logIn(a, PASSWORD);
		// Type "2" carries a picture URL as body.
		peerA.send(b, message("2", pictureUrl));
		// Type "1" carries a voice note as duration, "_and_", then URL; the duration 3 ends up in
		// timeMillis, as asserted below.
		peerA.send(b, message("1", "3_and_" + voiceUrl));
		Waits.until("B's app keeps both files", () -> dbHelper.getChatMsgEntityListFromDB(db, b, a, 0).size() == 2);
		peerA.close();
		List<ChatMsgEntity> stored = dbHelper.getChatMsgEntityListFromDB(db, b, a, 0);
		// The order of the stored rows is not assumed, so each row is picked by its type.
		ChatMsgEntity pictureRow = stored.get("2".equals(stored.get(0).getMsgType()) ? 0 : 1);
		ChatMsgEntity voiceRow = stored.get("2".equals(stored.get(0).getMsgType()) ? 1 : 0);
		// getNativePath names the downloaded file, whose bytes must match what was uploaded.
		assertArrayEquals(picture, Files.readAllBytes(new File(pictureRow.getNativePath()).toPath()));
		assertArrayEquals(voice, Files.readAllBytes(new File(voiceRow.getNativePath()).toPath()));
		assertEquals("3", voiceRow.getTimeMillis());
		// Both file messages count as unread.
		assertEquals(Integer.valueOf(2), dbHelper.getFriendInfoUnReadMsgMap(db, b).get(a));

		ChatActivity chat = openChat(a);
		Waits.until("B's chat shows both", () -> rows(chat).size() == 2);
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// populateItems builds the list's child views so getChildAt can reach them.
		shadowOf(list).populateItems();
		// The child index is taken from the row's position among the list's entities.
		View voiceView = list.getChildAt(rows(chat).indexOf(voiceRow));
		assertEquals("3", ((TextView) voiceView.findViewById(R.id.tv_time_long)).getText().toString());
		View pictureView = list.getChildAt(rows(chat).indexOf(pictureRow));
		assertEquals(View.VISIBLE, pictureView.findViewById(R.id.iv_content_pic).getVisibility());
	}

	/** The chat's details list its members; its settings clear the history, which the open chat then drops. */
	@Test
	public void chatDetailsAndClearingHistory() {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		Accounts.befriend(a, PASSWORD, b, PASSWORD);
		logIn(a);
		// The controller is kept so the chat can be stopped and restarted around the clearing.
		ActivityController<ChatActivity> controller = openChatController(b);
		ChatActivity chat = controller.get();
		send(chat, "第一句");
		send(chat, "第二句");
		assertEquals(2, dbHelper.getChatMsgEntityListFromDB(db, a, b, 0).size());

		// This title button opens the chat details.
		chat.findViewById(R.id.tv_common_comp).performClick();
		ChatDetail details = Robolectric.buildActivity(ChatDetail.class, shadowOf(chat).getNextStartedActivity()).setup()
				.get();
		// a one-to-one chat has no other members: the grid holds the cell that adds some
		assertEquals(1, ((GridView) details.findViewById(R.id.gridview)).getAdapter().getCount());

		// The more button opens the settings, with the friend's id in the "fid" extra.
		chat.findViewById(R.id.iv_common_more).performClick();
		Intent settingsIntent = shadowOf(chat).getNextStartedActivity();
		assertEquals(b, settingsIntent.getStringExtra("fid"));
		SingleChatSettingActivity settings = Robolectric.buildActivity(SingleChatSettingActivity.class, settingsIntent)
				.setup().get();
		// The chat is stopped while the settings clear its history; restarting it must then reload
		// an empty list.
		controller.pause().stop();
		settings.findViewById(R.id.singlechatsetting_relat4).performClick();
		// Confirms the clearing in the alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the delete and its toast on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除记录成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(dbHelper.getChatMsgEntityListFromDB(db, a, b, 0).isEmpty());
		// Restart and resume reload the chat from the now empty table.
		controller.restart().resume();
		assertEquals(0, rows(chat).size());
	}

	/** The chat details' add cell opens the contact picker, whose rows inflate against the app's theme. */
	@Test
	public void addingPeopleListsTheContacts() {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		Accounts.befriend(a, PASSWORD, b, PASSWORD);
		logIn(a);
		ChatActivity chat = openChat(b);
		chat.findViewById(R.id.tv_common_comp).performClick();
		ChatDetail details = Robolectric.buildActivity(ChatDetail.class, shadowOf(chat).getNextStartedActivity()).setup()
				.get();
		GridView grid = (GridView) details.findViewById(R.id.gridview);
		// Position 0 is the add cell, the only cell in a one-to-one chat.
		grid.performItemClick(null, 0, 0);
		ChatAddFriend picker = Robolectric.buildActivity(ChatAddFriend.class, shadowOf(details).getNextStartedActivity())
				.setup().get();
		ListView contacts = (ListView) picker.findViewById(R.id.home_sec3_listview);
		// Finding rows by the contacts' shown names needs their views to inflate.
		assertNotNull(ListRows.row(contacts, "李四"));
		assertNotNull(ListRows.row(contacts, "郑十"));
	}

	/**
	 * With the app in the background a friend's message posts the chat notification; tapping it
	 * opens the chat with that friend. A message without a type is taken as text.
	 */
	@Test
	public void messageInBackgroundNotifiesAndOpensChat() throws Exception {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		Accounts.befriend(a, PASSWORD, b, PASSWORD);
		logIn(b);
		SoftApplication app = SoftApplication.softApplication;
		// A cached process and a task whose top is the home screen make the app look as if it is
		// in the background.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app.getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// the app's task stays behind the screen the user went to
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, HomeFragmentActivity.class);
		ShadowActivityManager activities = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		activities.setProcesses(List.of(process));
		activities.setTasks(List.of(task));

		XmppPeers.Peer peerA = XmppPeers.logIn(a, PASSWORD);
		// A plain Message carries no message type property.
		Message plain = new Message();
		plain.setBody("在吗");
		peerA.send(b, plain);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for the notification the chat service posts under NOTIFY_TYPE_NEW_MSG.
		Waits.until("the chat notification", () -> shadowOf(notifications).getNotification(ChatService.NOTIFY_TYPE_NEW_MSG) != null);
		peerA.close();
		// The message without a type is stored as type "0", text.
		assertEquals("0", dbHelper.getChatMsgEntityListFromDB(db, b, a, 0).get(0).getMsgType());

		// Clears earlier starts so the next started activity is the one the notification opens.
		shadowOf(app).clearNextStartedActivities();
		// Sends the notification's PendingIntent, then idles so the start is recorded.
		shadowOf(notifications).getNotification(ChatService.NOTIFY_TYPE_NEW_MSG).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		// FRIENDID holds A's full JID from XmppPeers.jid, not the bare account id.
		assertEquals(XmppPeers.jid(a), open.getStringExtra("FRIENDID"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		Waits.until("the chat shows the message", () -> rows(chat).size() == 1);
		assertEquals("在吗", rows(chat).get(0).getText());
		// Opening the chat with that friend removes the notification.
		assertNull(shadowOf(notifications).getNotification(ChatService.NOTIFY_TYPE_NEW_MSG));
	}

	/**
	 * With the chat open, the chat screen takes the friend's messages (a type that is no number
	 * counts as text, a picture shows once downloaded) and each is kept once; another sender's
	 * message stays out of this chat and is kept as unread by the chat service.
	 */
	@Test
	public void openChatTakesOnlyItsFriendsMessages() throws Exception {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		String c = Accounts.newUser(PASSWORD);
		Accounts.befriend(a, PASSWORD, b, PASSWORD);
		// The picture download needs mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] picture = "JFIF another picture".getBytes(StandardCharsets.UTF_8);
		String pictureUrl = upload("pic", a, picture);
		logIn(b);
		// The chat with A is open before any message arrives, so it takes them live.
		ChatActivity chat = openChat(a);

		XmppPeers.Peer peerA = XmppPeers.logIn(a, PASSWORD);
		XmppPeers.Peer peerC = XmppPeers.logIn(c, PASSWORD);
		// A type that is no number, such as "text", is stored as "0".
		peerA.send(b, message("text", "第一"));
		// C is no friend of B, so C's message must not show in the chat with A.
		peerC.send(b, message("0", "你是谁"));
		peerA.send(b, message("2", pictureUrl));
		// Both waits are needed: the chat shows A's messages while C's goes only to the table.
		Waits.until("the chat shows A's two messages", () -> rows(chat).size() == 2);
		Waits.until("C's message is kept", () -> dbHelper.getChatMsgEntityListFromDB(db, b, c, 0).size() == 1);
		peerA.close();
		peerC.close();
		assertEquals("第一", rows(chat).get(0).getText());
		assertEquals("0", rows(chat).get(0).getMsgType());
		// The picture row's native path names the downloaded file.
		assertArrayEquals(picture, Files.readAllBytes(new File(rows(chat).get(1).getNativePath()).toPath()));
		List<ChatMsgEntity> stored = dbHelper.getChatMsgEntityListFromDB(db, b, a, 0);
		// Exactly two records show that each of A's messages was kept once.
		assertEquals(2, stored.size());
		// each row knows its record (for deleting it)
		assertEquals(stored.get(0).getSqliteDbId(), rows(chat).get(0).getSqliteDbId());
		assertEquals(stored.get(1).getSqliteDbId(), rows(chat).get(1).getSqliteDbId());
		// C's message stays unread, while A's count is 0 because the chat with A is open.
		assertEquals(Integer.valueOf(1), dbHelper.getFriendInfoUnReadMsgMap(db, b).get(c));
		assertEquals(Integer.valueOf(0), dbHelper.getFriendInfoUnReadMsgMap(db, b).get(a));
	}

	/** Logs in through the login screen and starts the chat service's work as the home screen does. */
	private void logIn(String account) {
		// Accounts.logIn goes through the login screen; runChat then starts the chat work the home
		// screen would.
		Accounts.logIn(account, PASSWORD);
		AppServices.runChat();
	}

	/** Opens the friend's details as the contact list does, and from there the chat. */
	private ChatActivity openChat(String friend) {
		return openChatController(friend).get();
	}

	/**
	 * Looks up the friend record for the logged-in user and fails with a message if absent; opens
	 * the friend's details with it, clicks send, and builds the chat from the started Intent.
	 * Returns the controller after setup so callers can drive the chat's lifecycle.
	 */
	private ActivityController<ChatActivity> openChatController(String friend) {
		String uid = SoftApplication.softApplication.getOpenFireUid();
		FriendInfo info = dbHelper.getFriendInfoByFid(db, friend, uid);
		assertNotNull(friend + " is a friend of " + uid, info);
		FriendInfoActivity details = Robolectric.buildActivity(FriendInfoActivity.class,
				new Intent().putExtra("FriendInfo", info)).setup().get();
		details.findViewById(R.id.tv_send).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		return Robolectric.buildActivity(ChatActivity.class, next).setup();
	}

	/**
	 * Types the text and clicks send, as a user would.
	 */
	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** A chat message as the app's chat screen builds it, of the given type. */
	private static Message message(String msgType, String body) {
		// Type and time go in as packet properties through PacketProperty, the time formatted with
		// DateUtil.yyyy_MM_dd_HHmmss.
		Message message = new Message();
		message.setBody(body);
		PacketProperty.setMsgType(message, msgType);
		PacketProperty.setMsgTime(message, DateUtil.yyyy_MM_dd_HHmmss.format(new Date()));
		return message;
	}

	/** Uploads a chat file of the account to the HTTP stand-in, as the app's uploads are sent; returns its URL. */
	private static String upload(String kind, String account, byte[] bytes) throws IOException {
		HttpURLConnection conn = post(kind, account, bytes);
		// The response body is JSON whose returnUrl is the file's URL.
		assertEquals(200, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("returnUrl");
		}
	}

	/**
	 * Returns the status only, for uploads that are expected to fail.
	 */
	private static int uploadStatus(String kind, String account, byte[] bytes) throws IOException {
		return post(kind, account, bytes).getResponseCode();
	}

	private static HttpURLConnection post(String kind, String account, byte[] bytes) throws IOException {
		// A fixed boundary; the body must not contain it.
		String boundary = "----chatfile";
		HttpURLConnection conn = (HttpURLConnection) new URL(StandIns.http().getBaseUrl() + "upload/chat/" + kind)
				.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// The Auth part names the uploading account as JSON with a username field.
		JSONObject auth = new JSONObject();
		auth.put("username", account);
		try (OutputStream out = conn.getOutputStream()) {
			// The Auth part, then the file part's header with filename set to kind; each header
			// ends with a blank line.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"Auth\"\r\n\r\n" + auth.toJSONString()
					+ "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + kind
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(bytes);
			// The closing boundary ends with "--".
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// The response is read by the caller through getResponseCode.
		return conn;
	}

	/**
	 * Reads the chat list's entities in the order the list holds them.
	 */
	@SuppressWarnings("unchecked")
	private static List<ChatMsgEntity> rows(ChatActivity chat) {
		return ListRows.entities((ListView) chat.findViewById(R.id.listview));
	}
}
