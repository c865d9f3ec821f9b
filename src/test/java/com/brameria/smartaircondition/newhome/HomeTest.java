/*
 * Robolectric tests of the home screen reached through login. They cover the tabs, the device and
 * friend list, the upload of actions when the screen goes to the background, and the stored login
 * from the welcome screen. They also cover the power figures, incoming chats, settings, the
 * version check, a family emptied of its device, and failed requests. openHome logs in through
 * Accounts.logIn, calls AppServices.run, and builds HomeFragmentActivity from the intent the login
 * screen started. Tests change server data through StandIns.http().getState(), and they always
 * hold that State's lock while reading or changing it. XMPP sessions opened for friends are
 * collected so tearDown can disconnect them before stopping AppServices and ending the session.
 */
package com.brameria.smartaircondition.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.smartaircondition.action.ActionMapUtil;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatActivity;
import com.brameria.smartaircondition.chat.bean.BoxinItem;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.login.activity.UHomeLogin;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.newhome.activity.SystemMsgActivity;
import com.brameria.smartaircondition.newhome.activity.WebActivity;
import com.brameria.smartaircondition.newhome.fragment.HomeListFragment;
import com.brameria.smartaircondition.newhome.fragment.HomeTalkFragment;
import com.brameria.smartaircondition.setting.activity.SettingActivity;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.AppServices;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.testsupport.XmppPeers;
import com.brameria.smartaircondition.util.AppInfoUtil;
import com.brameria.smartaircondition.welcome.activity.WelcomeActivityForUhome;
import com.galdarix.uhome.ukong.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ActionModule;
import standin.PowerUse;
import standin.State;
import standin.SystemMessageModule;
import standin.WebPageModule;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Every account in these tests registers and logs in with this password.
	 */
	static final String PASSWORD = "abc123";
	/**
	 * One hour in milliseconds is 60 × 60 × 1000.
	 */
	private static final long HOUR = 3600000L;

	/**
	 * Every connection opened by connect is listed here, so tearDown disconnects it even when a
	 * test fails.
	 */
	private final List<XMPPConnection> friends = new ArrayList<XMPPConnection>();

	@After
	public void tearDown() {
		// runs what the screens left queued, such as re-enabling the click debouncer all screens share
		shadowOf(Looper.getMainLooper()).idle();
		for (XMPPConnection friend : friends) {
			friend.disconnect();
		}
		// AppServices.stop comes after the friends disconnect and before the session ends.
		AppServices.stop();
		Accounts.endSession();
	}

	/** Logs the account in through the login screen and opens the home screen it starts. */
	static ActivityController<HomeFragmentActivity> openHome(String account) {
		Intent next = Accounts.logIn(account, PASSWORD);
		// The login screen must have started the home screen; any other screen fails the test
		// here.
		assertEquals(HomeFragmentActivity.class.getName(), next.getComponent().getClassName());
		AppServices.run();
		// setup drives the activity through create, start and resume with the login's intent.
		return Robolectric.buildActivity(HomeFragmentActivity.class, next).setup();
	}

	static HomeFragmentActivity logInHome(String account) {
		return openHome(account).get();
	}

	/** A registered user whose family holds an air conditioner; returns the device. */
	static State.Device userWithDevice(String account, String devName) {
		return Accounts.addFamilyDevice(Accounts.register(account, PASSWORD), devName, "KGHW", "空调");
	}

	/** The account's own XMPP session (as another phone would hold it). */
	private XMPPConnection connect(String account) {
		// The connection is registered for disconnection before being returned, so a later failure
		// in the test cannot leak it.
		XMPPConnection connection = XmppPeers.logIn(account, PASSWORD).connection;
		friends.add(connection);
		return connection;
	}

	static HomeListFragment listTab(HomeFragmentActivity home) {
		// The result is null until the fragment has been added, which is why callers check it for
		// null before using it.
		return (HomeListFragment) home.getSupportFragmentManager().findFragmentByTag("HomeListFragment");
	}

	private static List<String> listedNames(HomeFragmentActivity home) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < listTab(home).getAdapter().getCount(); i++) {
			FriendInfo info = (FriendInfo) listTab(home).getAdapter().getItem(i);
			// Device rows are named by their nickname and friend rows by their friendId, so the
			// list compares as plain strings.
			names.add(info.getType() == FriendInfo.FRIEND_TYPE_DEVICE ? info.nickname : info.friendId);
		}
		return names;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void loginLandsOnHomeListingDevicesAndFriendsAndTheTabsSwitch() throws Exception {
		String account = Accounts.newAccount();
		String friend = Accounts.newAccount();
		userWithDevice(account, "客厅空调");
		Accounts.register(friend, PASSWORD);
		Accounts.befriend(account, PASSWORD, friend, PASSWORD);
		HomeFragmentActivity home = logInHome(account);

		home.findViewById(R.id.rl_list).performClick();
		// The count of 2 is one device and one friend; the order check below expects the device
		// first.
		Waits.until("the list tab", () -> listTab(home) != null && listTab(home).getAdapter().getCount() == 2);
		assertEquals(List.of("客厅空调", friend), listedNames(home));

		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager);
		// Per these assertions, the tab buttons map to pages as rl_talk 0, rl_list 1, rl_power 2
		// and rl_mime 3.
		assertEquals(1, pager.getCurrentItem());
		home.findViewById(R.id.rl_power).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_top_2).getVisibility());
		home.findViewById(R.id.rl_mime).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals("我的", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(home.findViewById(R.id.iv_mime).isSelected());
		home.findViewById(R.id.rl_talk).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertFalse(home.findViewById(R.id.iv_mime).isSelected());
	}

	/** Home going to the background uploads what the user did (the login screen's start among it), kept under the user. */
	@Test
	public void homeGoingToTheBackgroundUploadsTheActions() {
		String account = Accounts.newAccount();
		userWithDevice(account, "客厅空调");
		HomeFragmentActivity home = logInHome(account);
		// The expected record starts with "1", then the page code that ActionMapUtil gives for
		// UHomeLogin, then ":".
		String loginStart = "1" + ActionMapUtil.getInstance().actionPageMap.get("UHomeLogin") + ":";
		// Pressing the back key sends home to the background, which triggers the upload.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		State state = StandIns.http().getState();
		// The server updates State on its own threads, so each check reads the per-sender map
		// under the State lock.
		Waits.until("the actions kept", () -> {
			synchronized (state) {
				List<String> kept = state.part(ActionModule.Actions.class).bySender.get(Accounts.user(account).userId);
				return kept != null && kept.stream().anyMatch(action -> action.startsWith(loginStart));
			}
		});
	}

	@Test
	public void storedLoginGoesFromWelcomeToHome() {
		String account = Accounts.newAccount();
		userWithDevice(account, "卧室空调");
		StandIns.pointAppAtStandIns();
		UHomeLogin login = Robolectric.buildActivity(UHomeLogin.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
		// Clicking rl_checkbox before logging in makes the login remembered, which the welcome
		// screen later relies on.
		login.findViewById(R.id.rl_checkbox).performClick();
		login.findViewById(R.id.btn_login).performClick();
		Waits.until("the login", () -> shadowOf(login).peekNextStartedActivity() != null, 40000);
		shadowOf(login).getNextStartedActivity();
		// Ending the session leaves only what was stored, so the welcome screen has to restore the
		// login by itself.
		Accounts.endSession();

		AppServices.run();
		WelcomeActivityForUhome welcome = Robolectric.buildActivity(WelcomeActivityForUhome.class).setup().get();
		// Advancing the main looper's clock by 10 seconds runs the welcome screen's delayed steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Waits.until("the stored login", () -> shadowOf(welcome).peekNextStartedActivity() != null, 40000);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(HomeFragmentActivity.class.getName(), next.getComponent().getClassName());
		// A home screen started from the stored login carries isNeedFlush set to true.
		assertTrue(next.getBooleanExtra("isNeedFlush", false));
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
		home.findViewById(R.id.rl_list).performClick();
		Waits.until("the device", () -> listTab(home).getAdapter().getCount() == 1);
		assertEquals(List.of("卧室空调"), listedNames(home));
	}

	@Test
	public void powerTabShowsTheFiguresOfTheFamilysDevices() {
		String account = Accounts.newAccount();
		State.Device device = userWithDevice(account, "书房空调");
		// the air conditioner (1 kW) was on for the three whole hours before this one, and for
		// five hours on the first of last month
		PowerUse use = StandIns.http().getState().part(PowerUse.class);
		// The clock is cut to the start of the current hour. At 14:37, for example, this gives
		// 14:00, and the use below runs from 11:00 to 14:00.
		Calendar hour = Calendar.getInstance();
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 0);
		hour.set(Calendar.MILLISECOND, 0);
		use.addUse(device.devID, hour.getTimeInMillis() - 3 * HOUR, hour.getTimeInMillis());
		// This moves to 10:00 on the first day of last month, with a use of five hours until
		// 15:00.
		hour.add(Calendar.MONTH, -1);
		hour.set(Calendar.DAY_OF_MONTH, 1);
		hour.set(Calendar.HOUR_OF_DAY, 10);
		use.addUse(device.devID, hour.getTimeInMillis(), hour.getTimeInMillis() + 5 * HOUR);
		// The expected figures come from PowerUse.month with month offsets 0 and -1, so they match
		// however the hours fall in the calendar.
		float thisMonth = (float) use.month(device, 0, System.currentTimeMillis());
		float lastMonth = (float) use.month(device, -1, System.currentTimeMillis());
		State state = StandIns.http().getState();
		String report = state.part(WebPageModule.Pages.class).publish(StandIns.http(), "week-" + account, "本周体检", "用电平稳");
		// The published page's address goes into the user's inbox as a report, which the power tab
		// lists.
		state.part(SystemMessageModule.Inbox.class).report(state, account, "本周体检报告", report);
		HomeFragmentActivity home = logInHome(account);

		home.findViewById(R.id.rl_power).performClick();
		// the header row with the two months, then the chart of all devices and one of each device
		Waits.until("the power figures", () -> home.findViewById(R.id.statistical_7_listview) != null
				&& ((ListView) home.findViewById(R.id.statistical_7_listview)).getCount() == 3);
		ListView seven = (ListView) home.findViewById(R.id.statistical_7_listview);
		ViewGroup months = (ViewGroup) seven.getChildAt(0);
		// With thisMonth at 3.0, for example, the text reads "本月用电3.00度" and the cost below reads
		// 0.35 × 3.0 = "1.05元".
		assertEquals(String.format("本月用电%.2f度", thisMonth), text(months.getChildAt(0), R.id.tv_bottom));
		assertEquals(String.format("%.2f元", 0.35f * thisMonth), text(months.getChildAt(0), R.id.tv_center));
		assertEquals(String.format("上月用电%.2f度", lastMonth), text(months.getChildAt(1), R.id.tv_bottom));

		// the second section: the health reports the stand-in holds, each opening its page
		home.findViewById(R.id.ll_section_two).performClick();
		Waits.until("the health report", () -> ((ListView) home.findViewById(R.id.listview_health_report)).getCount() == 1);
		// Clicking the only report must start WebActivity with the report's address as EXTRA_URL.
		shadowOf((ListView) home.findViewById(R.id.listview_health_report)).performItemClick(0);
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(report, page.getStringExtra(WebActivity.EXTRA_URL));
	}

	@Test
	public void conversationsTabListsAChatThatCameAndOpensIt() throws Exception {
		String account = Accounts.newAccount();
		String friend = Accounts.newAccount();
		userWithDevice(account, "餐厅空调");
		Accounts.register(friend, PASSWORD);
		Accounts.befriend(account, PASSWORD, friend, PASSWORD);
		HomeFragmentActivity home = logInHome(account);
		XMPPConnection theirs = connect(friend);
		// Messages are only sent once the friend's roster sees the account's "@localhost" address
		// as available.
		Waits.until("the user online", () -> theirs.getRoster().getPresence(account + "@localhost").isAvailable());

		Message message = new Message(account + "@localhost", Message.Type.chat);
		message.setBody("晚上回家吃饭");
		// The message is sent with its msgType property set to "0".
		message.setProperty("msgType", "0");
		theirs.sendPacket(message);
		HomeTalkFragment talk = (HomeTalkFragment) home.getSupportFragmentManager().findFragmentByTag("HomeTalkFragment");
		// A row is listed before its friendInfo is filled in, so the wait also requires friendInfo
		// to be set.
		Waits.until("the chat listed", () -> talk.getAdapter() != null && talk.getAdapter().getCount() > 0
				&& ((BoxinItem) talk.getAdapter().getItem(0)).friendInfo != null);
		BoxinItem chat = (BoxinItem) talk.getAdapter().getItem(0);
		assertEquals(friend, chat.friendInfo.friendId);
		assertEquals("晚上回家吃饭", chat.lastMsg);

		ListView list = (ListView) talk.getView().findViewById(R.id.home_talk_listview);
		Thread.sleep(900); // a list row opens a screen once per 0.8 s
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(friend + "@localhost", opened.getStringExtra("FRIENDID"));
	}

	@Test
	public void meTabOpensSettingsAndSystemMessagesAndOffersANewerVersion() throws Exception {
		String account = Accounts.newAccount();
		userWithDevice(account, "客厅灯");
		HomeFragmentActivity home = logInHome(account);
		home.findViewById(R.id.rl_mime).performClick();
		assertEquals(account, ((TextView) home.findViewById(R.id.tv_nickname)).getText().toString());

		home.findViewById(R.id.tv_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Idling the looper runs the work the settings click queued before the next click.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(900); // a list row opens a screen once per 0.8 s
		home.findViewById(R.id.ll_item).performClick();
		assertEquals(SystemMsgActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();

		State state = StandIns.http().getState();
		String vendor = SoftApplication.softApplication.getAppInfo().vendor;
		State.Release release = new State.Release();
		// Setting the release one above the installed version code makes the check find a newer
		// version.
		release.versionCode = AppInfoUtil.getAppVersionCode(SoftApplication.softApplication) + 1;
		release.url = StandIns.http().getBaseUrl() + "app.apk";
		release.note = "修正了若干问题";
		synchronized (state) {
			state.releases.put(vendor, release);
		}
		// The release is removed in finally, so later tests never see a newer version.
		try {
			home.findViewById(R.id.ll_check_version).performClick();
			// the "检查版本" progress dialog shows first; the upgrade dialog is the one with the note
			Waits.until("the upgrade dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_update) != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("修正了若干问题", ((TextView) dialog.findViewById(R.id.tv_show_update)).getText().toString());
		} finally {
			synchronized (state) {
				state.releases.remove(vendor);
			}
		}
	}

	@Test
	public void anEmptiedFamilyLeavesNoDeviceOnTheListAndNoPowerToShow() {
		String account = Accounts.newAccount();
		String friend = Accounts.newAccount();
		State.Device device = userWithDevice(account, "阳台灯");
		Intent next = Accounts.logIn(account, PASSWORD);
		State state = StandIns.http().getState();
		synchronized (state) {
			// The device leaves its family on the server after login but before the home screen is
			// built.
			state.familyOfDevice(device.devID).deviceIDs.remove(device.devID);
		}
		AppServices.run();
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
		home.findViewById(R.id.rl_list).performClick();
		// the family query on resume answers the family without the device
		Waits.until("the device gone", () -> listTab(home).getAdapter().getCount() == 0);

		home.findViewById(R.id.rl_power).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Waits.until("the power tab", () -> home.findViewById(R.id.statistical_7_listview) != null);
		// With no device left, the power list holds only its header row.
		assertEquals(1, ((ListView) home.findViewById(R.id.statistical_7_listview)).getCount());
	}

	@Test
	public void versionCheckSaysUpToDateWithoutANewerRelease() {
		String account = Accounts.newAccount();
		userWithDevice(account, "客厅空调");
		HomeFragmentActivity home = logInHome(account);
		home.findViewById(R.id.rl_mime).performClick();
		State state = StandIns.http().getState();
		String vendor = SoftApplication.softApplication.getAppInfo().vendor;

		// no release known: A5B2
		home.findViewById(R.id.ll_check_version).performClick();
		Waits.until("the answer", () -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// Resetting the toasts means the second wait needs a fresh answer, not the one left by the
		// first check.
		ShadowToast.reset();
		State.Release same = new State.Release();
		// A release with the installed version code counts as no newer version.
		same.versionCode = AppInfoUtil.getAppVersionCode(SoftApplication.softApplication);
		same.url = StandIns.http().getBaseUrl() + "app.apk";
		synchronized (state) {
			state.releases.put(vendor, same);
		}
		try {
			// Idling runs the queued work left by the first click before the button is clicked
			// again.
			shadowOf(Looper.getMainLooper()).idle();
			home.findViewById(R.id.ll_check_version).performClick();
			Waits.until("the answer", () -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
			Dialog latest = ShadowDialog.getLatestDialog();
			// Either no dialog was shown or the latest dialog is not the upgrade dialog with its
			// note.
			assertTrue(latest == null || latest.findViewById(R.id.tv_show_update) == null);
		} finally {
			synchronized (state) {
				state.releases.remove(vendor);
			}
		}
	}

	@Test
	public void failedRequestsEndTheWaiting() throws Exception {
		String account = Accounts.newAccount();
		userWithDevice(account, "客厅空调");
		HomeFragmentActivity home = logInHome(account);
		// From here on the app's requests go to a closed server, so each one fails.
		StandIns.pointAppAtClosedServer();

		home.findViewById(R.id.rl_mime).performClick();
		home.findViewById(R.id.ll_check_version).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog must have appeared with its "检查版本" message before the request
		// failed.
		assertEquals("检查版本", shadowOf((ProgressDialog) progress).getMessage().toString());
		Waits.until("the check given up", () -> !progress.isShowing());
		// A failed check must end the progress dialog without showing any toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		// the health report that cannot be fetched leaves its empty view, not the loading one
		home.findViewById(R.id.rl_power).performClick();
		Waits.until("the report given up", () -> {
			ListView reports = (ListView) home.findViewById(R.id.listview_health_report);
			return reports != null && reports.getEmptyView().getVisibility() == View.VISIBLE;
		});
		// The progress bar sits in the report list's grandparent, so it is looked up from there.
		View group = (View) home.findViewById(R.id.listview_health_report).getParent().getParent();
		assertEquals(View.GONE, group.findViewById(R.id.progressbar).getVisibility());
	}
}
