/*
 * Robolectric tests drive login through UHomeLogin and Accounts. They check what a successful
 * login stores (user id, account, families, friends) and that its XMPP connection is authenticated
 * over TLS. They also cover the refusals, the version check's upgrade dialog, ChatService logging
 * in again after a drop, and a forced logout when the same resource signs in elsewhere. setUp
 * points the app with pointAppAtStandIns before each test; tearDown stops AppServices, which
 * runChat starts, and ends the session.
 */
package com.brameria.smartaircondition.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.login.activity.UHomeLogin;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.AppServices;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.testsupport.XmppPeers;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.R;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		StandIns.pointAppAtStandIns();
	}

	@After
	public void tearDown() {
		AppServices.stop();
		Accounts.endSession();
	}

	/** A registered user with a device: XMPP login, user id, families read, and home. */
	@Test
	public void registeredUserLogsInAndGoesHome() {
		String account = Accounts.newAccount();
		String userId = Accounts.register(account, "abc123");
		String friend = Accounts.newAccount();
		Accounts.register(friend, "abc123");
		Accounts.befriend(account, "abc123", friend, "abc123");
		State.Device device = Accounts.addFamilyDevice(userId, "客厅空调", "KGHW", "空调");
		// The friendship and the device are in place before the login, so both are read during it.
		Intent next = Accounts.logIn(account, "abc123");
		assertEquals(HomeFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(userId, SharedPrefHelper.getInstance().getUserId());
		assertEquals(userId, SoftApplication.softApplication.getUserInfo().user_id);
		assertEquals(account, SharedPrefHelper.getInstance().getCurrentAccount());
		// The device is the first device of the first family the login read.
		assertEquals(device.devID, SoftApplication.softApplication.getFamilyInfo().get(0).device.get(0).devID);
		assertTrue(XmppConnection.isAuthenticated());
		assertTrue(XmppConnection.getConnection(false).isUsingTLS());
		AppDataBaseHelper tables = AppDataBaseHelper.getInstance(SoftApplication.softApplication);
		// Friends are read from the local database for this account.
		List<FriendInfo> friends = tables.getFriendInfoList(tables.getWritableDatabase(), account, null);
		assertEquals(1, friends.size());
		assertEquals(friend, friends.get(0).getFriendId());
	}

	/** Refusals before and after the servers: empty fields, a wrong password, a business server that does not answer. */
	@Test
	public void loginFailures() {
		String account = Accounts.newAccount();
		Accounts.register(account, "abc123");
		// Each loginToast builds a fresh login screen. The empty fields are refused before any
		// request; the wrong password is refused after one.
		assertEquals("账号不能为空", loginToast("", "abc123"));
		assertEquals("密码不能为空", loginToast(account, ""));
		assertEquals("登录失败", loginToast(account, "abc124"));
		assertFalse(XmppConnection.isAuthenticated());

		// XMPP login works, the family query finds no server: reported as a timeout, no next screen
		StandIns.pointAppAtClosedServer();
		assertEquals("请求超时", loginToast(account, "abc123"));
		// The login flag stays off, matching the absence of a next screen.
		assertFalse(SoftApplication.softApplication.isLogin());
	}

	/** The version check (A5A0) of the login screen offers a newer release of the app's vendor. */
	@Test
	public void newerReleaseIsOffered() {
		State.Release release = new State.Release();
		release.versionCode = 2;
		// The release URL sits under the HTTP server's base URL.
		release.url = StandIns.http().getBaseUrl() + "app.apk";
		release.note = "修复若干问题";
		State state = StandIns.http().getState();
		synchronized (state) {
			// The release is keyed by the app's vendor, which is where the version check looks.
			// The finally block clears the map so later tests see no release.
			state.releases.put(SoftApplication.softApplication.getAppInfo().vendor, release);
		}
		try {
			// Only the screen's setup is needed; the check starts without any click.
			Robolectric.buildActivity(UHomeLogin.class).setup();
			Waits.until("the upgrade dialog", () -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.tv_show_update)).getText().toString());
		} finally {
			synchronized (state) {
				state.releases.clear();
			}
		}
	}

	/** After a dropped connection, ChatService logs the stored user in again (as account@IM address). */
	@Test
	public void reloginAfterDrop() {
		String account = Accounts.newAccount();
		Accounts.register(account, "abc123");
		Accounts.logIn(account, "abc123");
		// Disconnecting by hand makes the drop without going through the app.
		XmppConnection.getConnection(false).disconnect();
		assertFalse(XmppConnection.isConnected());

		// The service is created but not started, and doRelogin is called directly.
		ChatService service = Robolectric.buildService(ChatService.class).create().get();
		service.doRelogin();
		Waits.until("the relogin", XmppConnection::isAuthenticated);
		XMPPConnection connection = XmppConnection.getConnection(false);
		// The relogin uses the stored account at the localhost domain, followed by a resource.
		assertTrue(connection.getUser().startsWith(account + "@localhost/"));
		Waits.until("the reconnected toast", () -> "您已成功连接服务器".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The same account signing in on another phone logs the app out to the login screen, for good. */
	@Test
	public void signingInOnAnotherPhoneLogsOut() {
		String account = Accounts.newAccount();
		Accounts.register(account, "abc123");
		Accounts.logIn(account, "abc123");
		// A second session of the same account, used only to watch the app's presence through its
		// roster.
		XmppPeers.Peer watcher = XmppPeers.logIn(account, "abc123");
		XmppPeers.Peer otherPhone = null;
		try {
			// Starts the chat side, so the app is listening to its connection.
			AppServices.runChat();
			// the app goes available once it listens to its connection
			Waits.until("the app available", () -> watcher.connection.getRoster()
					.getPresenceResource(XmppPeers.jid(account) + "/Smack").isAvailable());
			// Logging in again with the app's own resource, "Smack", makes the server drop the
			// app's session for the new one.
			otherPhone = XmppPeers.logIn(account, "abc123", "Smack");
			Waits.until("the forced logout", () -> "您的帐号在其他地方登录，请重新登录或修改密码".equals(ShadowToast.getTextOfLatestToast()));
			// The login screen is started from the application, not from an activity.
			assertEquals(UHomeLogin.class.getName(),
					shadowOf(SoftApplication.softApplication).getNextStartedActivity().getComponent().getClassName());
			assertFalse(SoftApplication.softApplication.isLogin());
			// The new session stays logged in after the app has logged out.
			assertTrue(otherPhone.connection.isAuthenticated());
		} finally {
			// Both peers are closed in finally, so a failed wait leaves no session behind.
			watcher.close();
			if (otherPhone != null) {
				otherPhone.close();
			}
		}
	}

	/** Logs in through the screen and returns the toast it ends with (no next screen). */
	private static String loginToast(String account, String password) {
		UHomeLogin login = Robolectric.buildActivity(UHomeLogin.class).setup().get();
		RegisterTest.fill(login, R.id.et_phone, account);
		RegisterTest.fill(login, R.id.et_password, password);
		// The count is taken before the click so the wait ends only on a toast that this login
		// shows.
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.btn_login).performClick();
		Waits.until("the login's answer", () -> ShadowToast.shownToastCount() > toasts);
		// A refused login starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		return ShadowToast.getTextOfLatestToast();
	}
}
