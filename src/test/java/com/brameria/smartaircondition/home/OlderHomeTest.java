/*
 * Robolectric tests drive HomeActivity after a remembered login through
 * OlderLoginTest.logInRemembered, with accounts, family devices and friendships first set up
 * through Accounts. The order matters: the data goes in and pointAppAtStandIns runs before the
 * login, AppServices.run comes after the login, and HomeActivity is built last from the intent the
 * login started. The first test works through the contacts list, a message that a second XMPP peer
 * sends, the buttons, both popup drop-downs and the logout dialog. The second test writes a group
 * and its chat record straight into the AppDataBaseHelper tables before home is built. click,
 * dropDownItem and assertOpens each take the next started activity from the home's shadow, so each
 * check sees only the intent its own click produced.
 */
package com.brameria.smartaircondition.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatActivity;
import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.facservice.activity.FactoryService;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.friend.activity.AddFamily;
import com.brameria.smartaircondition.friend.activity.FriendInfoActivity;
import com.brameria.smartaircondition.home.activity.HomeActivity;
import com.brameria.smartaircondition.home.activity.StatisticalActivity;
import com.brameria.smartaircondition.home.activity.WarnActivity;
import com.brameria.smartaircondition.login.OlderLoginTest;
import com.brameria.smartaircondition.login.activity.UHomeLogin;
import com.brameria.smartaircondition.mainc_communicationlist.activity.ContactUsActivity;
import com.brameria.smartaircondition.setting.activity.AboutUs;
import com.brameria.smartaircondition.setting.activity.Setting;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.AppServices;
import com.brameria.smartaircondition.testsupport.ListRows;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.testsupport.XmppPeers;
import com.brameria.smartaircondition.wifi.activity.WifiSetting;
import com.brameria.smartaircondition.wx.activity.WxMessageActivity;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.R;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class OlderHomeTest {

	/**
	 * Kept in a field so tearDown can close it even when an assertion fails after the peer logs
	 * in. It stays null in the second test, which is why tearDown checks it.
	 */
	private XmppPeers.Peer friendPeer;

	@After
	public void tearDown() {
		// Runs the work still queued on the main looper before the services stop and the session
		// ends.
		shadowOf(Looper.getMainLooper()).idle();
		if (friendPeer != null) {
			friendPeer.close();
		}
		AppServices.stop();
		Accounts.endSession();
	}

	/**
	 * The older home after the older login: the family's device and the friend are listed and
	 * open the device chat and the friend's info, a friend's message is listed and opens the chat;
	 * the buttons and both drop-downs open their screens, and logging out returns to the login.
	 */
	@Test
	public void listsOpensChatsAndScreensAndLogsOut() {
		String account = Accounts.newAccount();
		String friend = Accounts.newAccount();
		// register returns the user id that addFamilyDevice needs, so the device joins the family
		// of this account.
		State.Device device = Accounts.addFamilyDevice(Accounts.register(account, "abc123"), "客厅空调", "KGHW", "空调");
		Accounts.register(friend, "abc123");
		// The friendship is made before the login so the login reads the friend into the contacts
		// list.
		Accounts.befriend(account, "abc123", friend, "abc123");
		StandIns.pointAppAtStandIns();
		// The intent is the one LoginActivity started, so home is built with whatever extras the
		// login put in it.
		Intent next = OlderLoginTest.logInRemembered(account, "abc123");
		AppServices.run();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();

		ListView contacts = (ListView) home.findViewById(R.id.home_sec3_listview);
		// Rows are matched by the text they show: the device by its name, the friend by its
		// account.
		Waits.until("the device and the friend", () -> ListRows.row(contacts, "客厅空调") != null && ListRows.row(contacts, friend) != null);
		Intent chat = click(home, contacts, "客厅空调");
		assertEquals(ChatDeviceActivity.class.getName(), chat.getComponent().getClassName());
		// The device row sends a FriendInfo whose friendId is the device's devID.
		assertEquals(device.devID, ((FriendInfo) chat.getSerializableExtra("FriendInfo")).friendId);
		assertEquals(FriendInfoActivity.class.getName(), click(home, contacts, friend).getComponent().getClassName());

		// The friend only logs in now, after the contacts checks, so the message below arrives
		// while home is already shown.
		friendPeer = XmppPeers.logIn(friend, "abc123");
		Message words = new Message();
		words.setBody("晚上回家吃饭");
		words.setProperty("msgType", "0");
		friendPeer.send(account, words);
		ListView messages = (ListView) home.findViewById(R.id.home_sec1_listview);
		// The message is listed by its body text in the first section's list, not in the contacts
		// list.
		Waits.until("the friend's message listed", () -> ListRows.row(messages, "晚上回家吃饭") != null);
		chat = click(home, messages, "晚上回家吃饭");
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat receives the sender as the JID that XmppPeers.jid builds, in the "user" extra.
		assertEquals(XmppPeers.jid(friend), chat.getStringExtra("user"));

		assertOpens(home, home.findViewById(R.id.ll_home_find), StatisticalActivity.class);
		assertOpens(home, home.findViewById(R.id.ll_home_warn), WarnActivity.class);
		assertOpens(home, home.findViewById(R.id.ll_home_add), WifiSetting.class);
		assertOpens(home, home.findViewById(R.id.tv_test_wx), WxMessageActivity.class);
		// Each dropDownItem call clicks its button again and reads the newest popup, so every item
		// comes from a fresh drop-down.
		assertOpens(home, dropDownItem(home, R.id.iv_add, R.id.tv_add_family), AddFamily.class);
		assertOpens(home, dropDownItem(home, R.id.iv_more, R.id.tv_info_and_password), Setting.class);
		assertOpens(home, dropDownItem(home, R.id.iv_more, R.id.tv_about_us), AboutUs.class);
		assertOpens(home, dropDownItem(home, R.id.iv_more, R.id.tv_service), FactoryService.class);
		assertOpens(home, dropDownItem(home, R.id.iv_more, R.id.tv_contact_us), ContactUsActivity.class);

		// Logging out only opens a confirmation dialog; the next line confirms it through tv_yes.
		dropDownItem(home, R.id.iv_more, R.id.tv_log_out).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
		// After confirmation, home starts UHomeLogin, finishes itself, clears the app's login flag
		// and drops the XMPP connection.
		assertEquals(UHomeLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertFalse(SoftApplication.softApplication.isLogin());
		assertFalse(XmppConnection.isConnected());
	}

	/** A user with no device and no friend yet: the stored group's last words are listed. */
	@Test
	public void listsAGroupWithoutDevicesOrFriends() {
		String account = Accounts.newAccount();
		Accounts.register(account, "abc123");
		StandIns.pointAppAtStandIns();
		Intent next = OlderLoginTest.logInRemembered(account, "abc123");
		// The uid is read only after the login has set it, so the rows written below belong to the
		// logged-in user.
		String uid = SoftApplication.softApplication.getOpenFireUid();
		AppDataBaseHelper tables = AppDataBaseHelper.getInstance(SoftApplication.softApplication);
		SQLiteDatabase db = tables.getWritableDatabase();
		tables.saveGroupInfo2(db, "dinner@conference.localhost", "dinner", uid, "周末饭局", "20");
		tables.saveGroupChatRecordInfo(db, "dinner", uid, "friend1", "0", "2026-01-01 18:00:00", "", "今晚聚餐",
				"1", "", System.currentTimeMillis() + "", "", "", "");
		// AppServices.run and the home screen come after the rows are written, so home finds the
		// group in the database.
		AppServices.run();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();

		ListView messages = (ListView) home.findViewById(R.id.home_sec1_listview);
		// The group row is recognised by the group's display name.
		Waits.until("the group listed", () -> ListRows.row(messages, "周末饭局") != null);
	}

	/** Clicks the list's row that shows the text; returns the screen it started. */
	private static Intent click(HomeActivity home, ListView list, String text) {
		// Returns null if no row shows the text, and the next line then fails on it.
		View row = ListRows.row(list, text);
		// getPositionForView gives the row's position in the adapter, so the list's item-click
		// listener sees the right item. The id is 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
		// getNextStartedActivity takes the intent off the shadow's queue, so the next check does
		// not see it again.
		return shadowOf(home).getNextStartedActivity();
	}

	/** The item of the drop-down that the button opens. */
	private static View dropDownItem(HomeActivity home, int button, int item) {
		home.findViewById(button).performClick();
		// The popup is looked up through the application's shadow, which records the latest
		// PopupWindow shown, and the item is found in its content view.
		return shadowOf(SoftApplication.softApplication).getLatestPopupWindow().getContentView().findViewById(item);
	}

	/**
	 * Clicks the view and checks that the class of the next activity started by home is screen.
	 */
	private static void assertOpens(HomeActivity home, View view, Class<?> screen) {
		view.performClick();
		assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
