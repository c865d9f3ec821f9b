/*
 * Tests relayed chat through the IM server, with the app logged in and its chat service running.
 * The first test signs a relayed contact in directly with Smack and has it send to the app's own
 * connection. It then follows the message into the list, opens the chat screen and answers, and
 * checks both the answer the contact receives and the two records WxDao keeps. The second test
 * drives WxRelayXmpp: the list screen's right-hand button signs the user in, a relayed message is
 * listed, the title signs out, and a later message is refused and not stored. endSession
 * disconnects the contact's connection if one was made, then stops the services and ends the
 * session.
 */
package com.brameria.smartaircondition.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatForWxActivity;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.AppServices;
import com.brameria.smartaircondition.testsupport.ListRows;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.wx.activity.WxMessageActivity;
import com.brameria.smartaircondition.wx.database.WxDao;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.R;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WxRelayXmpp;

/** WeChat messages relayed over the IM server: listed, opened, answered. */
@RunWith(RobolectricTestRunner.class)
public class WxMessageTest {

	/**
	 * Set only by the first test and closed in endSession.
	 */
	private XMPPConnection wechat;

	@After
	public void endSession() {
		if (wechat != null) {
			wechat.disconnect();
		}
		AppServices.stop();
		Accounts.endSession();
	}

	/** Signs in the relayed WeChat contact: account ckrlvwx_<id>, its WeChat nickname as resource. */
	private XMPPConnection wechatContact(String account, String nickname) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", StandIns.xmppPort(), "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		// Creates the contact's account, then reconnects and logs in under it with the nickname as
		// the resource.
		new AccountManager(conn).createAccount(account, "wx");
		conn.disconnect();
		conn.connect();
		conn.login(account, "wx", nickname);
		return conn;
	}

	@Test
	public void aRelayedMessageIsListedOpenedAndAnswered() throws Exception {
		String account = Accounts.newUser("pass1234");
		Accounts.logIn(account, "pass1234");
		// Waits for the app's XMPP login before the chat service starts and before
		// getConnection(true) supplies the address below.
		Waits.until("the IM login", XmppConnection::isAuthenticated);
		AppServices.runChat();
		String me = SoftApplication.softApplication.getOpenFireUid();
		WxMessageActivity list = Robolectric.buildActivity(WxMessageActivity.class).setup().get();

		// The contact's account is the user's account with the ckrlvwx_ prefix, the id under which
		// WxDao later files the records.
		String contact = "ckrlvwx_" + account;
		wechat = wechatContact(contact, "Wendy");
		LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
		// The listener is added before the app can answer, so the reply is queued and not missed.
		wechat.addPacketListener(p -> received.add((Message) p), new MessageTypeFilter(Message.Type.chat));
		// Addressed to the app connection's full JID, including its resource.
		Message hello = new Message(XmppConnection.getConnection(true).getUser(), Message.Type.chat);
		hello.setBody("周末一起吃饭吗");
		wechat.sendPacket(hello);

		ListView rows = list.findViewById(R.id.home_sec1_listview);
		Waits.until("the relayed message's row", () -> ListRows.row(rows, "周末一起吃饭吗") != null);
		View row = ListRows.row(rows, "周末一起吃饭吗");
		// performItemClick needs the adapter position, so the visible child index is offset by the
		// first visible position.
		rows.performItemClick(row, rows.indexOfChild(row) + rows.getFirstVisiblePosition(), 0);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatForWxActivity.class.getName(), opened.getComponent().getClassName());

		ChatForWxActivity chat = Robolectric.buildActivity(ChatForWxActivity.class, opened).setup().get();
		ListView messages = chat.findViewById(R.id.listview);
		Waits.until("the message in the chat", () -> ListRows.shows(messages, "周末一起吃饭吗"));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("好，周六中午");
		chat.findViewById(R.id.btn_send).performClick();

		// If no reply comes within 10 seconds, poll returns null and the next line fails.
		Message answer = received.poll(10, TimeUnit.SECONDS);
		assertEquals("好，周六中午", answer.getBody());
		List<ChatMsgEntity> kept = new WxDao(SoftApplication.softApplication).getChatMsgEntityListFromDB(me, contact);
		// The incoming message comes first, then the answer.
		assertEquals(2, kept.size());
		assertTrue(kept.get(0).isComMsg());
		assertEquals("好，周六中午", kept.get(1).getText());
	}

	/** The relay's sign-in (right-hand button), a contact's message listed, sign-out (title), then none handed on. */
	@Test
	public void theRelayHandsMessagesOnOnlyWhileSignedIn() throws Exception {
		String account = Accounts.newUser("pass1234");
		Accounts.logIn(account, "pass1234");
		AppServices.runChat();
		WxRelayXmpp relay = WxRelayXmpp.start("127.0.0.1", StandIns.xmppPort());
		WxMessageActivity list = Robolectric.buildActivity(WxMessageActivity.class).setup().get();
		// The right-hand title button signs the user in at the relay.
		list.findViewById(R.id.tv_common_comp).performClick();
		Waits.until("the sign-in", () -> relay.isSignedIn(account));
		// fromWechat returns true here because the user is signed in and the message is handed on.
		assertTrue(relay.fromWechat("c" + account, "Amy", account, "明天见"));
		ListView rows = list.findViewById(R.id.home_sec1_listview);
		Waits.until("the relayed message's row", () -> ListRows.row(rows, "明天见") != null);

		list.findViewById(R.id.tv_common_title).performClick();
		Waits.until("the sign-out", () -> !relay.isSignedIn(account));
		// After sign-out the relay refuses the message, so only the first one is kept under the
		// ckrlvwx_ id.
		assertFalse(relay.fromWechat("c" + account, "Amy", account, "还在吗"));
		String me = SoftApplication.softApplication.getOpenFireUid();
		assertEquals(1, new WxDao(SoftApplication.softApplication).getChatMsgEntityListFromDB(me, "ckrlvwx_c" + account).size());
	}
}
