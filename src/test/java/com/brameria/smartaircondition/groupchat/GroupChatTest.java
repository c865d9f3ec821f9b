package com.brameria.smartaircondition.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.GroupChatActivity;
import com.brameria.smartaircondition.chat.bean.BoxinItem;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.groupchat.activity.FriendsListActivity;
import com.brameria.smartaircondition.groupchat.bean.CKRgroups;
import com.brameria.smartaircondition.groupchat.iq.GetUCgroups;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.xmppmanager.mpacket.PacketProperty;
import com.galdarix.uhome.ukong.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.XmppAccounts;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	private static final String PASSWORD = "abc123";

	private AppDataBaseHelper tables;
	private SQLiteDatabase db;
	private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();

	@Before
	public void setUp() {
		StandIns.pointAppAtStandIns();
		tables = AppDataBaseHelper.getInstance(SoftApplication.softApplication);
		db = tables.getWritableDatabase();
	}

	@After
	public void tearDown() {
		for (XMPPConnection peer : peers) {
			peer.disconnect();
		}
		Accounts.endSession();
	}

	/** A picks B and C from the friends and makes a group: each of them has it, and A's first words reach them. */
	@Test
	public void friendsMakeAGroup() {
		long t0 = System.currentTimeMillis();
		String a = newUser();
		String b = newUser();
		String c = newUser();
		Accounts.befriend(a, PASSWORD, b, PASSWORD);
		Accounts.befriend(a, PASSWORD, c, PASSWORD);
		System.out.println("setup " + (System.currentTimeMillis() - t0));
		Accounts.logIn(a, PASSWORD);
		System.out.println("login " + (System.currentTimeMillis() - t0));
		XMPPConnection peerB = peer(b);
		BlockingQueue<Message> toB = chats(peerB);

		// as the chat settings of friend B start it
		SoftApplication app = SoftApplication.softApplication;
		app.setGroupChatSelectPerson(new ArrayList<String>(Arrays.asList(b)));
		app.setJumptofriendlist("1");
		FriendsListActivity pick = Robolectric.buildActivity(FriendsListActivity.class,
				new Intent().putExtra("fid", b)).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.friendlistxml_lv);
		Waits.until("the friends are listed", () -> rows(list).size() == 2);
		row(list, c).findViewById(R.id.friendlist_item_bg).performClick();
		pick.findViewById(R.id.tv_common_comp).performClick();
		Waits.until("the group chat opens", () -> shadowOf(pick).peekNextStartedActivity() != null, 20000);
		Intent next = shadowOf(pick).getNextStartedActivity();
		assertEquals(GroupChatActivity.class.getName(), next.getComponent().getClassName());
		System.out.println("created " + (System.currentTimeMillis() - t0));

		String room = app.getGroupName2();
		List<CKRgroups> groupsOfB = query(peerB, groupsOf(b));
		assertEquals(1, groupsOfB.size());
		assertEquals(room + "@conference.localhost", groupsOfB.get(0).getGroupJid());
		assertEquals(b + "," + c + "_and_", groupsOfB.get(0).getNaturalName());

		GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, next).setup().get();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周末聚餐");
		chat.findViewById(R.id.btn_send).performClick();
		Message heard = next(toB);
		assertNotNull(heard);
		assertEquals("周末聚餐", heard.getBody());
		assertEquals(room + "@conference.localhost/" + a, heard.getFrom());
		assertEquals(b + "," + c + "_and_", PacketProperty.getNaturalname(heard));
		List<BoxinItem> conversations = tables.getGroupBoxinList(db, a);
		assertEquals(1, conversations.size());
		assertEquals("周末聚餐", conversations.get(0).lastMsg);
		System.out.println("done " + (System.currentTimeMillis() - t0));
	}

	private String newUser() {
		String account = Accounts.newAccount();
		Accounts.register(account, PASSWORD);
		return account;
	}

	private XMPPConnection peer(String account) {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", StandIns.xmppPort(),
				XmppAccounts.DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		try {
			connection.connect();
			connection.login(account, XmppAccounts.imPassword(PASSWORD), "peer");
		} catch (XMPPException e) {
			throw new AssertionError(e);
		}
		peers.add(connection);
		return connection;
	}

	private static BlockingQueue<Message> chats(XMPPConnection peer) {
		BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
		peer.addPacketListener(p -> queue.add((Message) p), new MessageTypeFilter(Message.Type.chat));
		return queue;
	}

	/** The next words a peer hears (the app's commands to the group's devices are passed over). */
	private static Message next(BlockingQueue<Message> queue) {
		try {
			Message message;
			do {
				message = queue.poll(20, TimeUnit.SECONDS);
			} while (message != null && message.getBody().contains("\"CMD\""));
			return message;
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static GetUCgroups groupsOf(String account) {
		GetUCgroups iq = new GetUCgroups();
		iq.setTtype(1);
		iq.setJid(account + "@localhost");
		return iq;
	}

	private static List<CKRgroups> query(XMPPConnection peer, GetUCgroups iq) {
		PacketCollector answers = peer.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		peer.sendPacket(iq);
		Object answer = answers.nextResult(10000);
		answers.cancel();
		assertTrue("answer " + answer, answer instanceof GetUCgroups);
		return ((GetUCgroups) answer).getUcgrouplist();
	}

	private static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<Object>();
		ListAdapter adapter = list.getAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i) != null) {
					rows.add(adapter.getItem(i));
				}
			}
		}
		return rows;
	}

	/** The row view of friend account in the list, as the list shows it. */
	private static View row(ListView list, String account) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof FriendInfo && account.equals(((FriendInfo) item).friendId)) {
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError(account + " is not listed");
	}
}
