/*
 * Exercises group chat between the app and other accounts' XMPP clients: making a group from the
 * friend picker, talking in an open group, the owner's settings, the group list, a group that
 * includes an air conditioner, unread counts, and being taken out. Groups made outside the app go
 * through makeGroup, which creates and configures a persistent multi-user room and then sends the
 * server's GetUCgroups IQ to invite members. query sends any GetUCgroups and parses the answer
 * with the app's own packet providers. Screens are opened the way the app's flows open them,
 * partly by setting fields on SoftApplication before the activity is built. names links each room
 * made here to the natural name that say attaches. Peers opened with peer are closed in tearDown.
 */
package com.brameria.smartaircondition.groupchat;

import static com.brameria.smartaircondition.testsupport.DeviceScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.GroupChatActivity;
import com.brameria.smartaircondition.chat.activity.GroupInfoActivity;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.chat.bean.BoxinItem;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.friend.activity.ChatAddGroup;
import com.brameria.smartaircondition.groupchat.activity.FriendsListActivity;
import com.brameria.smartaircondition.groupchat.activity.GroupChatSettingActivity;
import com.brameria.smartaircondition.groupchat.bean.CKRgroups;
import com.brameria.smartaircondition.groupchat.iq.GetUCgroups;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.newhome.fragment.HomeTalkFragment;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.AppServices;
import com.brameria.smartaircondition.testsupport.DeviceScreens;
import com.brameria.smartaircondition.testsupport.ListRows;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.testsupport.XmppPeers;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.mpacket.PacketProperty;
import com.brameria.smartaircondition.xmppmanager.mpacket.PacketProviders;
import com.galdarix.uhome.ukong.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GroupDeviceXmpp;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	private static final String PASSWORD = "abc123";

	private AppDataBaseHelper tables;
	private SQLiteDatabase db;
	/**
	 * Every peer opened by peer(), closed after each test.
	 */
	private final List<XmppPeers.Peer> peers = new ArrayList<XmppPeers.Peer>();
	/** the names of the groups made by makeGroup */
	private final Map<String, String> names = new HashMap<String, String>();

	@Before
	public void setUp() {
		StandIns.pointAppAtStandIns();
		tables = AppDataBaseHelper.getInstance(SoftApplication.softApplication);
		db = tables.getWritableDatabase();
	}

	@After
	public void tearDown() {
		for (XmppPeers.Peer peer : peers) {
			peer.close();
		}
		AppServices.stop();
		Accounts.endSession();
	}

	/** A picks B and C from the friends and makes a group: each of them has it, and A's first words reach them. */
	@Test
	public void friendsMakeAGroup() {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		String c = Accounts.newUser(PASSWORD);
		Accounts.befriend(a, PASSWORD, b, PASSWORD);
		Accounts.befriend(a, PASSWORD, c, PASSWORD);
		logIn(a);
		XMPPConnection peerB = peer(b);
		BlockingQueue<Message> toB = chats(peerB);

		// as the chat settings of friend B start it
		SoftApplication app = SoftApplication.softApplication;
		// B is preselected and jumptofriendlist is set through the application, as the friend's
		// chat settings leave them before the picker opens.
		app.setGroupChatSelectPerson(new ArrayList<String>(Arrays.asList(b)));
		app.setJumptofriendlist("1");
		FriendsListActivity pick = Robolectric.buildActivity(FriendsListActivity.class,
				new Intent().putExtra("fid", b)).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.friendlistxml_lv);
		// The picker lists A's two friends, B and C.
		Waits.until("the friends are listed", () -> rows(list).size() == 2);
		row(list, c).findViewById(R.id.friendlist_item_bg).performClick();
		pick.findViewById(R.id.tv_common_comp).performClick();
		// Making the group takes several server round trips, so this wait is given 20000 instead
		// of the usual limit.
		Waits.until("the group chat opens", () -> shadowOf(pick).peekNextStartedActivity() != null, 20000);
		Intent next = shadowOf(pick).getNextStartedActivity();
		assertEquals(GroupChatActivity.class.getName(), next.getComponent().getClassName());

		// The app keeps the new room's name in getGroupName2.
		String room = app.getGroupName2();
		// Each of A, B and C sees exactly this group. Its natural name is the invited accounts
		// joined by commas, then _and_ and the device kind, empty here, e.g. b,c_and_.
		for (String member : new String[] { a, b, c }) {
			List<CKRgroups> groups = query(peerB, groupsOf(member));
			assertEquals(1, groups.size());
			assertEquals(room + "@conference.localhost", groups.get(0).getGroupJid());
			assertEquals(b + "," + c + "_and_", groups.get(0).getNaturalName());
		}

		GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, next).setup().get();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周末聚餐");
		chat.findViewById(R.id.btn_send).performClick();
		// next skips bodies starting with {, so only words are returned.
		Message heard = next(toB);
		assertNotNull(heard);
		assertEquals("周末聚餐", heard.getBody());
		// The sender is the room jid with A's account as occupant nickname.
		assertEquals(room + "@conference.localhost/" + a, heard.getFrom());
		// The natural name travels as a packet property on each group message.
		assertEquals(b + "," + c + "_and_", PacketProperty.getNaturalname(heard));
		// A's conversation list holds one group entry, and its last message is the one just sent.
		List<BoxinItem> conversations = tables.getGroupBoxinList(db, a);
		assertEquals(1, conversations.size());
		assertEquals("周末聚餐", conversations.get(0).lastMsg);
	}

	/** A writes to the group, B's open group chat shows it and answers, C hears both; the group's air conditioner reports it is on. */
	@Test
	public void membersTalkInTheGroup() {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		String c = Accounts.newUser(PASSWORD);
		// The air conditioner is added to A's family with DevStatus A004 and started as its own
		// XMPP client, so it is a member of the group.
		State.Device aircon = Accounts.addFamilyDevice(Accounts.user(a).userId, "客厅空调", "KGHW", "空调");
		aircon.DevStatus = "A004";
		startDevice(aircon);
		XMPPConnection peerA = peer(a);
		XMPPConnection peerC = peer(c);
		BlockingQueue<Message> toA = chats(peerA);
		BlockingQueue<Message> toC = chats(peerC);
		// The device joins under its GroupDeviceXmpp account, and the natural name ends in
		// _and_空调.
		String room = makeGroup(peerA, a + "," + b + "," + c + "_and_空调", b, c, GroupDeviceXmpp.account(aircon.devID));

		logIn(b);
		GroupChatActivity chat = openGroup(room);
		TextView power = (TextView) chat.findViewById(R.id.tv_switch_on);
		// The power label turns primary_green once the device's status arrives.
		Waits.until("the air conditioner's status", () -> power.getCurrentTextColor()
				== chat.getResources().getColor(R.color.primary_green));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.grouprl_all).getVisibility());
		assertEquals("空调", ((TextView) chat.findViewById(R.id.tv_device_name)).getText().toString());

		say(peerA, room, "今晚开空调");
		// B's open screen shows A's words with A as sender and marks them incoming with isComMsg.
		Waits.until("B sees A's words", () -> shown(chat).size() == 1);
		assertEquals("今晚开空调", shown(chat).get(0).getText());
		assertEquals(a, shown(chat).get(0).getFid());
		assertTrue(shown(chat).get(0).isComMsg());
		assertEquals("今晚开空调", next(toC).getBody());

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("好的");
		chat.findViewById(R.id.btn_send).performClick();
		Message heardByA = next(toA);
		assertEquals("好的", heardByA.getBody());
		assertEquals(room + "@conference.localhost/" + b, heardByA.getFrom());
		assertEquals("好的", next(toC).getBody());
		// B's table keeps both messages in order: A's words first, then B's reply.
		List<ChatMsgEntity> stored = tables.getGroupChatMsgEntityListFromDB(db, b, room);
		assertEquals(2, stored.size());
		assertEquals("今晚开空调", stored.get(0).getText());
		assertEquals("好的", stored.get(1).getText());
	}

	/** Words that happen to hold "A0", as a building's name, show in the open group like any others. */
	@Test
	public void wordsWithA0AreShown() {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		XMPPConnection peerA = peer(a);
		String room = makeGroup(peerA, "周末饭局_and_", b);
		logIn(b);
		GroupChatActivity chat = openGroup(room);
		// The text contains A0, yet it must be shown as ordinary words.
		say(peerA, room, "A0栋门口见");
		Waits.until("B sees A's words", () -> shown(chat).size() == 1);
		assertEquals("A0栋门口见", shown(chat).get(0).getText());
	}

	/** The owner's group settings: the members, a new name, D added, C taken out, and leaving. */
	@Test
	public void ownerChangesTheGroup() {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		String c = Accounts.newUser(PASSWORD);
		String d = Accounts.newUser(PASSWORD);
		for (String friend : new String[] { b, c, d }) {
			Accounts.befriend(a, PASSWORD, friend, PASSWORD);
		}
		XMPPConnection peerB = peer(b);
		XMPPConnection peerC = peer(c);
		BlockingQueue<Message> noticesToC = new LinkedBlockingQueue<Message>();
		// C's normal-type messages are gathered in a separate queue, because the notice of C's
		// removal arrives as one.
		peerC.addPacketListener(p -> noticesToC.add((Message) p), new MessageTypeFilter(Message.Type.normal));
		String room = makeGroup(peer(a), a + "," + b + "," + c + "_and_", b, c);
		logIn(a);
		GroupChatActivity chat = openGroup(room);
		chat.findViewById(R.id.ll_common_more).performClick();
		// The controller is kept so the settings screen can be paused and resumed around the
		// friend picker.
		ActivityController<GroupChatSettingActivity> screen = Robolectric.buildActivity(GroupChatSettingActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup();
		GroupChatSettingActivity settings = screen.get();
		GridView grid = (GridView) settings.findViewById(R.id.groupchatsetting_mygv);
		// The grid first shows A, B and C.
		Waits.until("the members are shown", () -> members(grid).size() == 3);
		// The group name row shows the natural name without its _and_ suffix.
		assertEquals(a + "," + b + "," + c, text(settings, R.id.groupchatsetting_groupname2));

		settings.findViewById(R.id.groupchatsetting_relative_gname).performClick();
		// Renaming goes through an alert dialog with a yujian_edite field.
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.yujian_edite)).setText("周末饭局");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until("the new name", () -> "周末饭局".equals(text(settings, R.id.groupchatsetting_groupname2)));
		// The server stores the new name with _and_ added, as B's group list shows.
		assertEquals("周末饭局_and_", query(peerB, groupsOf(b)).get(0).getNaturalName());

		// The cell right after the last member is the add button, at position
		// members(grid).size().
		cell(grid, members(grid).size()).findViewById(R.id.grouppersons_item_image).performClick();
		// The settings screen is paused while the picker is in front and resumed afterwards, and
		// it then reloads its members.
		screen.pause();
		FriendsListActivity pick = Robolectric.buildActivity(FriendsListActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView friends = (ListView) pick.findViewById(R.id.friendlistxml_lv);
		// The picker lists all three of A's friends.
		Waits.until("the friends are listed", () -> rows(friends).size() == 3);
		row(friends, d).findViewById(R.id.friendlist_item_bg).performClick();
		pick.findViewById(R.id.tv_common_comp).performClick();
		// The picker finishes once the invitation has succeeded.
		Waits.until("D is invited", () -> pick.isFinishing());
		assertEquals("邀请成功！", ShadowToast.getTextOfLatestToast());
		screen.resume();
		Waits.until("D is a member", () -> members(grid).contains(d + "@localhost"));

		// The next cell, at size() + 1, turns on the delete marks; C's cell then has a delete icon
		// that removes C.
		cell(grid, members(grid).size() + 1).findViewById(R.id.grouppersons_item_image).performClick();
		cell(grid, members(grid).indexOf(c + "@localhost")).findViewById(R.id.grouppersons_item_shanchu).performClick();
		Waits.until("C is taken out", () -> members(grid).size() == 3 && !members(grid).contains(c + "@localhost"));
		assertEquals("删除群组成员成功", ShadowToast.getTextOfLatestToast());
		// C is told with a notice whose JSON body names A in doJid.
		assertNotNull(next(noticesToC, m -> m.getBody() != null && m.getBody().contains("\"doJid\":\"" + a + "@localhost\"")));

		settings.findViewById(R.id.groupchatsetting_relative_tuichu).performClick();
		// Leaving finishes both the settings screen and the group chat under it.
		Waits.until("A has left", () -> settings.isFinishing());
		assertEquals("退出群成功", ShadowToast.getTextOfLatestToast());
		assertTrue(chat.isFinishing());
		// A has no groups left, and the room keeps only B and D.
		assertEquals(0, query(peerB, groupsOf(a)).size());
		List<String> left = new ArrayList<String>();
		for (CKRgroups member : query(peerB, membersOf(room))) {
			left.add(member.getJid());
		}
		assertEquals(new HashSet<String>(Arrays.asList(b + "@localhost", d + "@localhost")), new HashSet<String>(left));
	}

	/** The group card shows the group it is opened for. */
	@Test
	public void groupCardShowsTheGroup() {
		// No login is needed here: the card shows the groupName extra and closes on back.
		GroupInfoActivity card = Robolectric.buildActivity(GroupInfoActivity.class,
				new Intent().putExtra("groupName", "周末饭局")).setup().get();
		assertEquals("周末饭局", text(card, R.id.tv_group_name));
		card.findViewById(R.id.btn_go_back).performClick();
		assertTrue(card.isFinishing());
	}

	/** B's group list holds the groups B belongs to, by name; the chosen one opens. */
	@Test
	public void chooseAGroupToChatIn() {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		String c = Accounts.newUser(PASSWORD);
		XMPPConnection peerA = peer(a);
		// B belongs to two of the three groups; the third has only A and C.
		String family = makeGroup(peerA, a + "," + b + "_and_", b);
		String dinner = makeGroup(peerA, "周末饭局_and_", b, c);
		makeGroup(peer(c), a + "," + c + "_and_", a);
		logIn(b);
		ChatAddGroup groups = Robolectric.buildActivity(ChatAddGroup.class).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.listview);
		Waits.until("B's groups are listed", () -> rows(list).size() == 2);
		List<String> names = new ArrayList<String>();
		int chosen = -1;
		// Only rows that have a tv_name view are counted as groups, and the dinner group's
		// position is noted for the click.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.tv_name) != null) {
				names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
				if (dinner.equals(((CKRgroups) list.getAdapter().getItem(i)).getGroupName())) {
					chosen = i;
				}
			}
		}
		// Names are shown without the _and_ suffix, so the family group shows as a,b.
		assertEquals(new HashSet<String>(Arrays.asList(a + "," + b, "周末饭局")), new HashSet<String>(names));
		assertEquals("周末饭局_and_", tables.getOneGroupInfo2(db, b, dinner).getNaturalName());
		assertEquals(family + "@conference.localhost", tables.getOneGroupInfo2(db, b, family).getGroupJid());

		// The click goes through the list's item-click path at the noted position.
		list.performItemClick(null, chosen, chosen);
		Intent next = shadowOf(groups).getNextStartedActivity();
		assertEquals(GroupChatActivity.class.getName(), next.getComponent().getClassName());
		GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, next).setup().get();
		assertEquals("周末饭局", text(chat, R.id.tv_common_title));
		// Opening sets the application's current group to the room name.
		assertEquals(dinner, SoftApplication.softApplication.getCurrentGroupName());
	}

	/**
	 * A group started from the air conditioner's settings: the device stays chosen, a device of
	 * another kind is refused, the name tells the kind, the device joins under its device account
	 * and name; the members grid names it so and shows the user's group nickname once asked.
	 */
	@Test
	public void aGroupWithAnAirConditioner() {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		Accounts.befriend(a, PASSWORD, b, PASSWORD);
		String userId = Accounts.user(a).userId;
		State.Device aircon = Accounts.addFamilyDevice(userId, "客厅空调", "KGHW", "空调");
		State.Device lamp = Accounts.addFamilyDevice(userId, "台灯", "KG", "台灯");
		logIn(a);
		DeviceScreens.open(lamp);
		DeviceScreens.open(aircon);

		// as the device's chat settings start it
		SoftApplication app = SoftApplication.softApplication;
		// The air conditioner is preselected by its devID.
		app.setGroupChatSelectPerson(new ArrayList<String>(Arrays.asList(aircon.devID)));
		app.setJumptofriendlist("1");
		FriendsListActivity pick = Robolectric.buildActivity(FriendsListActivity.class,
				new Intent().putExtra("fid", aircon.devID)).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.friendlistxml_lv);
		// Three rows: friend B and both of A's devices.
		Waits.until("friends and devices are listed", () -> rows(list).size() == 3);
		// B is listed under the 家人 sort label.
		assertEquals("家人", ((TextView) row(list, b).findViewById(R.id.friendlist_item_sort)).getText().toString());
		// Tapping the preselected air conditioner keeps it chosen; the lamp, of a different kind,
		// is refused with a toast.
		row(list, aircon.devID).findViewById(R.id.friendlist_item_bg).performClick();
		row(list, lamp.devID).findViewById(R.id.friendlist_item_bg).performClick();
		assertEquals("一个群只能加入同一类设备", ShadowToast.getTextOfLatestToast());
		row(list, b).findViewById(R.id.friendlist_item_bg).performClick();
		// The choice is read from each FriendInfo item's ischencked flag.
		List<String> chosen = new ArrayList<String>();
		for (Object info : rows(list)) {
			if (Boolean.TRUE.equals(((FriendInfo) info).getIschencked())) {
				chosen.add(((FriendInfo) info).friendId);
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList(b, aircon.devID)), new HashSet<String>(chosen));
		pick.findViewById(R.id.tv_common_comp).performClick();
		Waits.until("the group chat opens", () -> shadowOf(pick).peekNextStartedActivity() != null);
		String room = app.getGroupName2();
		// The room name begins and ends with A's account.
		assertTrue(room.startsWith(a) && room.endsWith(a));
		// The natural name lists the device by its name, then B, with the device kind after _and_.
		assertEquals("客厅空调," + b + "_and_空调", app.getNaturalname());
		XMPPConnection peerB = peer(b);
		// the server keeps account names in lower case
		String device = GroupDeviceXmpp.account(aircon.devID).toLowerCase(Locale.ROOT) + "@localhost";
		// In the group, the device's nickname is its device name.
		Waits.until("the device has its name in the group", () -> "客厅空调".equals(nicknames(peerB, room).get(device)));
		// This group's maximum member count reads 30.
		assertEquals("30", query(peerB, groupsOf(b)).get(0).getMaxUsers());

		GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class,
				shadowOf(pick).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.grouprl_all).getVisibility());
		chat.findViewById(R.id.ll_common_more).performClick();
		GroupChatSettingActivity settings = Robolectric.buildActivity(GroupChatSettingActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) settings.findViewById(R.id.groupchatsetting_mygv);
		Waits.until("the members are shown", () -> members(grid).size() == 3);
		// The grid names the device by its nickname and shows A by account until nicknames are
		// turned on.
		assertEquals("客厅空调", name(grid, device));
		assertEquals(a, name(grid, a + "@localhost"));

		// A sets a group nickname through the myname dialog.
		settings.findViewById(R.id.groupchatsetting_relative_myname).performClick();
		AlertDialog nickname = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) nickname.findViewById(R.id.yujian_edite)).setText("老王");
		nickname.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until("the new nickname", () -> "老王".equals(nicknames(peerB, room).get(a + "@localhost")));
		Waits.until("the nickname is shown", () -> "老王".equals(text(settings, R.id.groupchatsetting_groupmyname)));
		// The grid still shows A's account, because the show-nicknames box is not yet ticked.
		assertEquals(a, name(grid, a + "@localhost"));
		settings.findViewById(R.id.groupchatsetting_xianshinicheng_checkbox).performClick();
		Waits.until("nicknames are shown", () -> "老王".equals(name(grid, a + "@localhost")));
		// Ticking the box stores 1 in A's group chat settings for this room.
		assertEquals("1", tables.getGroupChatSetting(db, room + "@conference.localhost", a).getGshownumbernickname());
	}

	/**
	 * Words to a group that is not open (sent while B was away) are kept and counted for the
	 * conversation list, commands are not; opening the group reads them.
	 */
	@Test
	public void unreadGroupWordsAreCounted() throws Exception {
		String a = Accounts.newUser(PASSWORD);
		// a user with a device lands on home, whose conversations tab lists the group
		String b = Accounts.newAccount();
		// Registering directly gives the user id the device is added under, so B has a device.
		Accounts.addFamilyDevice(Accounts.register(b, PASSWORD), "客厅空调", "KGHW", "空调");
		XMPPConnection peerA = peer(a);
		String room = makeGroup(peerA, "周末饭局_and_", b);
		say(peerA, room, "七点见");
		// A command, message type 9 with a JSON body, is sent between two words; only the words
		// may be stored or counted.
		Message command = new Message(room + "@conference.localhost", Message.Type.chat);
		command.setBody("{\"CMD\":\"D8A0\",\"devID\":\"\",\"return\":\"DevStatus\"}");
		command.setSubject(room);
		PacketProperty.setMsgType(command, "9");
		peerA.sendPacket(command);
		say(peerA, room, "别迟到");
		// B logs in after all three were sent, so they arrive for a group that is not open.
		Intent next = Accounts.logIn(b, PASSWORD);
		AppServices.run();
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
		Waits.until("B's app keeps A's words", () -> tables.getGroupChatMsgEntityListFromDB(db, b, room).size() == 2);
		// The unread count is 2, so the command was not counted.
		assertEquals(Integer.valueOf(2), tables.getGroupInfoUnReadMsgMap(db, b).get(room));
		HomeTalkFragment talk = (HomeTalkFragment) home.getSupportFragmentManager().findFragmentByTag("HomeTalkFragment");
		// Home's conversations tab shows one group row with the latest words.
		Waits.until("home lists the group's words", () -> talk.getAdapter() != null && talk.getAdapter().getCount() == 1
				&& "别迟到".equals(((BoxinItem) talk.getAdapter().getItem(0)).lastMsg));
		BoxinItem row = (BoxinItem) talk.getAdapter().getItem(0);
		assertEquals("周末饭局_and_", row.groupnickname);
		assertEquals(2, row.groupUnReadMsgCount);

		Thread.sleep(900); // a list row opens a screen once per 0.8 s
		shadowOf((ListView) talk.getView().findViewById(R.id.home_talk_listview)).performItemClick(0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(GroupChatActivity.class.getName(), opened.getComponent().getClassName());
		GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, opened).setup().get();
		Waits.until("the group shows both", () -> shown(chat).size() == 2);
		assertEquals("七点见", shown(chat).get(0).getText());
		// Opening the group sets its unread count to 0, and words arriving while it is open keep
		// it at 0.
		assertEquals(Integer.valueOf(0), tables.getGroupInfoUnReadMsgMap(db, b).get(room));
		say(peerA, room, "到了");
		Waits.until("the open group shows the new words", () -> shown(chat).size() == 3);
		assertEquals(Integer.valueOf(0), tables.getGroupInfoUnReadMsgMap(db, b).get(room));
		// Three words are stored in all.
		assertEquals(3, tables.getGroupChatMsgEntityListFromDB(db, b, room).size());
	}

	/** A member who is not the owner cannot take others out; taken out by the owner, the open group says so and forgets its words. */
	@Test
	public void memberIsTakenOut() {
		String a = Accounts.newUser(PASSWORD);
		String b = Accounts.newUser(PASSWORD);
		String c = Accounts.newUser(PASSWORD);
		XMPPConnection peerA = peer(a);
		String room = makeGroup(peerA, "周末饭局_and_", b, c);
		logIn(b);
		GroupChatActivity chat = openGroup(room);
		say(peerA, room, "七点见");
		Waits.until("B sees A's words", () -> shown(chat).size() == 1);
		chat.findViewById(R.id.ll_common_more).performClick();
		GroupChatSettingActivity settings = Robolectric.buildActivity(GroupChatSettingActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) settings.findViewById(R.id.groupchatsetting_mygv);
		Waits.until("the members are shown", () -> members(grid).size() == 3);
		// B, who is not the owner, turns on the delete marks and tries to take C out.
		cell(grid, members(grid).size() + 1).findViewById(R.id.grouppersons_item_image).performClick();
		cell(grid, members(grid).indexOf(c + "@localhost")).findViewById(R.id.grouppersons_item_shanchu).performClick();
		Waits.until("the refusal", () -> "删除群组成员失败".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal leaves all three members on the server.
		assertEquals(3, query(peerA, membersOf(room)).size());

		// A's client sends the take-out IQ, ttype 6, for B directly.
		GetUCgroups takeOut = new GetUCgroups();
		takeOut.setTtype(6);
		takeOut.setGname(room);
		takeOut.setDeletejid(b + "@localhost");
		query(peerA, takeOut);
		// The toast names the group by its natural name without _and_.
		Waits.until("B's group is told", () -> "您已被请出“周末饭局”群！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(chat.isFinishing());
		// B's stored words for the room are removed.
		assertEquals(0, tables.getGroupChatMsgEntityListFromDB(db, b, room).size());
	}

	/** Logs in through the login screen and starts the chat service's work as the home screen does. */
	private static void logIn(String account) {
		Accounts.logIn(account, PASSWORD);
		AppServices.runChat();
	}

	/** Another member's client, logged in and available. */
	private XMPPConnection peer(String account) {
		XmppPeers.Peer peer = XmppPeers.logIn(account, PASSWORD);
		// The peer is recorded so tearDown can close it.
		peers.add(peer);
		return peer.connection;
	}

	/** A group made by owner's client as the app makes one: the room, its name, the members invited. */
	private String makeGroup(XMPPConnection owner, String naturalName, String... members) {
		// The room name is the owner's account followed by the current time in ms, e.g. u1 at
		// 1700000000000 gives u11700000000000.
		String room = StringUtils.parseName(owner.getUser()) + System.currentTimeMillis();
		// Recorded so say can attach the natural name.
		names.put(room, naturalName);
		try {
			MultiUserChat muc = new MultiUserChat(owner, room + "@conference.localhost");
			// The owner joins under its account name; a newly created room stays locked until the
			// configuration form is sent.
			muc.create(StringUtils.parseName(owner.getUser()));
			Form form = muc.getConfigurationForm().createAnswerForm();
			form.setAnswer("muc#roomconfig_roomname", naturalName);
			// The room is made persistent so it outlives its occupants.
			form.setAnswer("muc#roomconfig_persistentroom", true);
			muc.sendConfigurationForm(form);
		} catch (XMPPException e) {
			throw new AssertionError(e);
		}
		GetUCgroups invite = new GetUCgroups();
		// ttype 4 asks the server to invite the listed jids into the room.
		invite.setTtype(4);
		invite.setGname(room + "@conference.localhost");
		// The jids are comma-separated, e.g. b@localhost,c@localhost.
		StringBuilder jids = new StringBuilder();
		for (String member : members) {
			jids.append(jids.length() == 0 ? "" : ",").append(member).append("@localhost");
		}
		invite.setInviterjids(jids.toString());
		// The answer is awaited, so the members are in before the room is returned.
		query(owner, invite);
		return room;
	}

	/** Words to the group as the app's group chat sends them. */
	private void say(XMPPConnection peer, String room, String text) {
		// Addressed to the room jid as a chat message, with the room as subject, message type 0
		// and the natural name, the fields the app's group messages carry.
		Message message = new Message(room + "@conference.localhost", Message.Type.chat);
		message.setBody(text);
		message.setSubject(room);
		PacketProperty.setMsgType(message, "0");
		PacketProperty.setNaturalname(message, names.get(room));
		peer.sendPacket(message);
	}

	private static void startDevice(State.Device device) {
		try {
			GroupDeviceXmpp.start(StandIns.http(), "127.0.0.1", StandIns.xmppPort(), device.devID);
		} catch (XMPPException e) {
			throw new AssertionError(e);
		}
	}

	/** The app's group chat of room, opened as the group list opens it (ChatAddGroup). */
	private GroupChatActivity openGroup(String room) {
		CKRgroups group = null;
		// The group is looked up on the server through the app's own connection, so its jid,
		// natural name and maximum come from the same source the group list uses.
		for (CKRgroups g : query(XmppConnection.getConnection(false), groupsOf(SoftApplication.softApplication.getOpenFireUid()))) {
			if (room.equals(g.getGroupName())) {
				group = g;
			}
		}
		assertNotNull(room + " is a group of the user", group);
		SoftApplication app = SoftApplication.softApplication;
		// GroupChatActivity reads its group from these application fields and not from an intent.
		app.setGroupName2(group.getGroupName());
		app.setJumptogroupchat("2");
		app.setGroupjid(group.getGroupJid());
		app.setNaturalname(group.getNaturalName());
		app.setGroupmaxnumbers(group.getMaxUsers());
		return Robolectric.buildActivity(GroupChatActivity.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static List<ChatMsgEntity> shown(GroupChatActivity chat) {
		return ListRows.entities((ListView) chat.findViewById(R.id.listview));
	}

	private static BlockingQueue<Message> chats(XMPPConnection peer) {
		BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
		// Only chat-type messages are queued; the listener runs on the connection's thread, so a
		// blocking queue is used.
		peer.addPacketListener(p -> queue.add((Message) p), new MessageTypeFilter(Message.Type.chat));
		return queue;
	}

	/** The next words a peer hears (commands to the group's devices and their answers are passed over). */
	private static Message next(BlockingQueue<Message> queue) {
		return next(queue, m -> m.getBody() != null && !m.getBody().startsWith("{"));
	}

	/**
	 * Each poll waits up to 20 s, and unwanted messages are dropped.
	 */
	private static Message next(BlockingQueue<Message> queue, Predicate<Message> wanted) {
		try {
			Message message;
			do {
				// null means nothing at all arrived within 20 s after the last message.
				message = queue.poll(20, TimeUnit.SECONDS);
			} while (message != null && !wanted.test(message));
			return message;
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static GetUCgroups groupsOf(String account) {
		GetUCgroups iq = new GetUCgroups();
		// ttype 1 lists the groups that account belongs to.
		iq.setTtype(1);
		iq.setJid(account + "@localhost");
		return iq;
	}

	private static List<CKRgroups> query(XMPPConnection peer, GetUCgroups iq) {
		// the answers are read as the app reads them
		PacketProviders.register();
		// The collector is made before the IQ is sent, so an answer that comes fast is not lost;
		// it matches on the IQ's packet id.
		PacketCollector answers = peer.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		peer.sendPacket(iq);
		// Waits up to 10 s; a null or other answer fails the check below, with its value in the
		// message.
		Object answer = answers.nextResult(10000);
		answers.cancel();
		assertTrue("answer " + answer, answer instanceof GetUCgroups);
		return ((GetUCgroups) answer).getUcgrouplist();
	}

	private static GetUCgroups membersOf(String room) {
		GetUCgroups iq = new GetUCgroups();
		// ttype 2 lists the room's members.
		iq.setTtype(2);
		iq.setGname(room);
		return iq;
	}

	/** The group nicknames of room's members, by jid. */
	private static Map<String, String> nicknames(XMPPConnection peer, String room) {
		// The map is keyed by member jid.
		Map<String, String> names = new HashMap<String, String>();
		for (CKRgroups member : query(peer, membersOf(room))) {
			names.put(member.getJid(), member.getNickname());
		}
		return names;
	}

	/** The name under the member's picture in the settings grid. */
	private static String name(GridView grid, String jid) {
		View cell = cell(grid, members(grid).indexOf(jid));
		return ((TextView) cell.findViewById(R.id.grouppersons_item_nickname)).getText().toString();
	}

	/** The jids of the members the settings grid shows. */
	private static List<String> members(GridView grid) {
		List<String> jids = new ArrayList<String>();
		// Positions without an item are skipped, so the list holds only member jids.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item != null) {
				jids.add(((CKRgroups) item).getJid());
			}
		}
		return jids;
	}

	private static View cell(GridView grid, int position) {
		// Builds a fresh view for the position from the adapter, passing no view to reuse.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<Object>();
		ListAdapter adapter = list.getAdapter();
		// An adapter that is not set yet gives an empty list, so waits on its size keep polling.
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
			// Only FriendInfo items are compared; rows of other kinds are passed over.
			if (item instanceof FriendInfo && account.equals(((FriendInfo) item).friendId)) {
				return adapter.getView(i, null, list);
			}
		}
		// An account that is missing fails the test with its name.
		throw new AssertionError(account + " is not listed");
	}
}
