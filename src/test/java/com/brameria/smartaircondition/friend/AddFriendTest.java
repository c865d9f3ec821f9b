/*
 * Checks friend requests between fresh accounts: the app's search and add screens, the NewFriend
 * list, and what the app stores and broadcasts when requests and answers come from other clients.
 * A test logs in with Accounts, then AppServices.runChat starts the chat service's work so
 * incoming presences are handled. XmppPeers logs other accounts in as plain clients that send
 * packets directly. Request state is read with getVerificationIsAgreeStatus(other, owner), and
 * roster state is read from the app's own connection. tearDown stops the services before it ends
 * the session.
 */
package com.brameria.smartaircondition.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.friend.activity.AddFamily;
import com.brameria.smartaircondition.friend.activity.AddFamilyList;
import com.brameria.smartaircondition.friend.activity.NewFriend;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.AppServices;
import com.brameria.smartaircondition.testsupport.ListRows;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.testsupport.XmppPeers;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.mpacket.PacketProperty;
import com.galdarix.uhome.ukong.R;

import java.util.stream.Stream;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

	/**
	 * Every account in this class is created and logged in with this password.
	 */
	private static final String PASSWORD = "abc123";

	private AppDataBaseHelper dbHelper;
	/**
	 * A single writable handle is used by all of the tests' table lookups, across the several
	 * logins a test makes.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		StandIns.pointAppAtStandIns();
		dbHelper = AppDataBaseHelper.getInstance(SoftApplication.softApplication);
		db = dbHelper.getWritableDatabase();
	}

	@After
	public void tearDown() {
		// Stops what logIn started before the session is ended.
		AppServices.stop();
		Accounts.endSession();
	}

	/** A finds B by account and asks; B accepts in NewFriend; both rosters and friend lists hold the other. */
	@Test
	public void friendFoundByAccountAcceptsRequest() {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);

		logIn(a);
		AddFamily search = Robolectric.buildActivity(AddFamily.class).setup().get();
		// the user's own account is no one to add
		((EditText) search.findViewById(R.id.et_num)).setText(a);
		// Searching for the user's own account must answer 未找到好友.
		search.findViewById(R.id.tv_search).performClick();
		Waits.until("the search answers", () -> "未找到好友".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) search.findViewById(R.id.et_num)).setText(b);
		search.findViewById(R.id.tv_search).performClick();
		// The search answers asynchronously; peekNextStartedActivity waits without taking the
		// intent, which getNextStartedActivity then takes to build AddFamilyList.
		Waits.until("the search answers", () -> shadowOf(search).peekNextStartedActivity() != null);
		AddFamilyList found = Robolectric.buildActivity(AddFamilyList.class, shadowOf(search).getNextStartedActivity())
				.setup().get();
		ListView results = (ListView) found.findViewById(R.id.listview);
		// The search for B's account finds exactly one result.
		assertEquals(1, results.getAdapter().getCount());
		ListRows.row(results, b).findViewById(R.id.tv_add).performClick();
		assertEquals("添加好友发送成功", ShadowToast.getTextOfLatestToast());
		// Status codes as this test sees them: 1 on the asker's side once sent, 0 on the
		// receiver's side when stored, 3 once the receiver accepts, 2 when the asker learns of the
		// acceptance.
		Waits.until("A keeps the request", () -> "1".equals(dbHelper.getVerificationIsAgreeStatus(db, b, a)));
		// Sending the request leaves A's roster entry for B at none, because nothing is granted
		// until B answers.
		assertEquals(RosterPacket.ItemType.none, rosterEntryType(b));
		// The same app and database then log in as B, so both accounts' rows share one table.
		Accounts.endSession();

		logIn(b);
		// B's app stores the request it is handed at login with status 0.
		Waits.until("B's app stores A's request", () -> "0".equals(dbHelper.getVerificationIsAgreeStatus(db, a, b)));
		NewFriend requests = Robolectric.buildActivity(NewFriend.class).setup().get();
		View row = ListRows.row((ListView) requests.findViewById(R.id.listview), a);
		assertEquals(a + "请求添加您为好友", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
		row.findViewById(R.id.tv_add).performClick();
		// Accepting sets 3 at once, before the roster change arrives.
		assertEquals("3", dbHelper.getVerificationIsAgreeStatus(db, a, b));
		// B's entry for A becomes from: A receives B's presence.
		Waits.until("B's roster holds A", () -> rosterEntryType(a) == RosterPacket.ItemType.from);
		Accounts.endSession();

		// A's next login reads the roster into its friends and NewFriend shows the answer
		logIn(a);
		// On A's next login its entry for B is to, the other half of the subscription.
		assertEquals(RosterPacket.ItemType.to, rosterEntryType(b));
		assertNotNull(dbHelper.getFriendInfoByFid(db, b, a));
		NewFriend answers = Robolectric.buildActivity(NewFriend.class).setup().get();
		View answer = ListRows.row((ListView) answers.findViewById(R.id.listview), b);
		assertEquals(b + "同意了您的添加请求", ((TextView) answer.findViewById(R.id.tv_desc)).getText().toString());
		assertEquals("2", dbHelper.getVerificationIsAgreeStatus(db, b, a));
		// each account keeps its own requests
		assertEquals("3", dbHelper.getVerificationIsAgreeStatus(db, a, b));
	}

	/**
	 * A request counts only with its sending time (the app's own requests carry it), and the same
	 * request, which the server hands over again at each login until it is answered, is kept and
	 * announced once.
	 */
	@Test
	public void requestWithoutTimeIgnoredAndRepeatedRequestCountedOnce() {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		String c = Accounts.newUser(PASSWORD);
		logIn(b);
		XmppPeers.Peer peerA = XmppPeers.logIn(a, PASSWORD);
		// This request carries no timestamp property.
		peerA.connection.sendPacket(subscribe(b, null));
		// The marker is sent after the request; once B's app has stored it, the request before it
		// has been handled, so the null below means the request was ignored and not just still
		// unseen.
		sendMarker(peerA, b, "一");
		peerA.close();
		assertNull(dbHelper.getVerificationIsAgreeStatus(db, a, b));

		XmppPeers.Peer peerC = XmppPeers.logIn(c, PASSWORD);
		// C's request carries a timestamp and is stored with status 0.
		peerC.connection.sendPacket(subscribe(b, "1700000000000"));
		Waits.until("B's app stores C's request", () -> "0".equals(dbHelper.getVerificationIsAgreeStatus(db, c, b)));
		Accounts.endSession();
		// Logging out and in again makes the server hand C's unanswered request over a second
		// time.
		logIn(b);
		// The marker comes after the repeated request, so the count below is taken only after the
		// repeat is handled.
		sendMarker(peerC, b, "二");
		peerC.close();
		assertNull(dbHelper.getVerificationIsAgreeStatus(db, a, b));
		// Across both logins there is one add-new-friend broadcast, so the repeat was not
		// announced again.
		assertEquals(1, broadcasts(ChatService.COM_BROADCAST_ADD_NEW_FRIEND).count());
	}

	/** With A's app online, B's acceptance is kept and announced at once, and B's leaving announces the deletion. */
	@Test
	public void answerAndLeavingWhileOnline() throws Exception {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		XmppPeers.Peer asking = XmppPeers.logIn(a, PASSWORD);
		// A's own client creates the roster entry for B, which sends the request, then closes so
		// the app can log in as A.
		asking.connection.getRoster().createEntry(XmppPeers.jid(b), b, null);
		asking.close();
		logIn(a);
		XmppPeers.Peer peerB = XmppPeers.logIn(b, PASSWORD);
		Presence subscribed = new Presence(Presence.Type.subscribed);
		subscribed.setTo(XmppPeers.jid(a));
		// B's client answers with a subscribed presence while A's app is online.
		peerB.connection.sendPacket(subscribed);
		Waits.until("A's app keeps the answer", () -> "2".equals(dbHelper.getVerificationIsAgreeStatus(db, b, a)));
		// The friend list is told through a needFlushFriendList broadcast whose friendId is B.
		Waits.until("the friend list is told", () -> broadcasts("com.action.needFlushFriendList").anyMatch(
				i -> b.equals(i.getStringExtra("friendId"))));

		// Removing A from B's roster is what leads to the deletion broadcast.
		peerB.connection.getRoster().removeEntry(peerB.connection.getRoster().getEntry(XmppPeers.jid(a)));
		// The deletion broadcast carries a FriendInfo whose friendId is B.
		Waits.until("the deletion is told", () -> broadcasts("com.action.deleteFriendSucc").anyMatch(
				i -> b.equals(((FriendInfo) i.getSerializableExtra("FriendInfo")).friendId)));
		peerB.close();
	}

	private void logIn(String account) {
		Accounts.logIn(account, PASSWORD);
		AppServices.runChat();
	}

	/**
	 * Filters all broadcasts the application has sent, as Robolectric records them, by action.
	 */
	private static Stream<Intent> broadcasts(String action) {
		return shadowOf(SoftApplication.softApplication).getBroadcastIntents().stream()
				.filter(i -> action.equals(i.getAction()));
	}

	/** A subscription request to account, with the sending time the app's requests carry (none: null). */
	private static Presence subscribe(String account, String time) {
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(XmppPeers.jid(account));
		// Without a time the presence goes out with no timestamp, which the second test expects
		// the app to ignore.
		if (time != null) {
			PacketProperty.setTimestamp(subscribe, time);
		}
		return subscribe;
	}

	/** Sends a chat message and waits until the app kept it: what the peer sent before has been handled. */
	private void sendMarker(XmppPeers.Peer peer, String account, String text) {
		Message marker = new Message();
		marker.setBody(text);
		peer.send(account, marker);
		// The sender's bare account name is taken from its full jid, because the app's chat rows
		// are keyed by account.
		String from = StringUtils.parseName(peer.connection.getUser());
		Waits.until("the app keeps " + text, () -> dbHelper.getChatMsgEntityListFromDB(db, account, from, 0).stream()
				.anyMatch(m -> text.equals(m.getText())));
	}

	/** The subscription of the logged-in user's roster entry for account, as the app's connection holds it. */
	private static RosterPacket.ItemType rosterEntryType(String account) {
		org.jivesoftware.smack.RosterEntry entry = XmppConnection.getConnection(true).getRoster()
				.getEntry(XmppPeers.jid(account));
		// Returns null when the app's roster has no entry for account.
		return entry == null ? null : entry.getType();
	}
}
