/*
 * Checks SetServerIPActivity, which edits the HTTP server's address and port and the XMPP host and
 * port. One test fills all four fields with the test servers and saves. It then proves the
 * settings took effect by sending a real request through HttpRequestUtil and opening a fresh XMPP
 * connection. The other test shows that a save with an empty field stores nothing and that the
 * clear button empties the settings. The account session is ended after each test.
 */
package com.brameria.smartaircondition.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.R;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {

	@After
	public void tearDown() {
		Accounts.endSession();
	}

	/** The screen stores both servers; the next request and XMPP connection go there. */
	@Test
	public void savedServersAreUsed() {
		SetServerIPActivity screen = Robolectric.buildActivity(SetServerIPActivity.class).setup().get();
		fill(screen, R.id.et_server, "127.0.0.1");
		fill(screen, R.id.et_server_port, String.valueOf(StandIns.http().getPort()));
		fill(screen, R.id.et_server_im, "localhost");
		fill(screen, R.id.et_server_im_port, String.valueOf(StandIns.xmppPort()));
		screen.findViewById(R.id.btn_save).performClick();
		// The toast is posted to the main looper, so the looper is idled before the latest toast
		// is read.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(StandIns.http().getBaseUrl(), SoftApplication.softApplication.getAppInfo().serverAddress);
		assertEquals(StandIns.xmppPort(), SharedPrefHelper.getInstance().getIMAddressPort());

		JSONObject query = new JSONObject();
		query.put("CMD", "A0A0");
		query.put("userID", "nobody");
		// Only the configured server can answer this query, so an RTN of "A0B0" shows the request
		// went where the settings point.
		assertEquals("A0B0", JSONObject.parseObject(HttpRequestUtil.requestPost(query.toJSONString())).getString("RTN"));
		// Closing first makes getConnection open a new connection with the saved host and port
		// instead of returning an existing one.
		XmppConnection.closeConnection();
		XMPPConnection connection = XmppConnection.getConnection(false);
		assertTrue(connection.isConnected());
		assertEquals(StandIns.xmppPort(), connection.getPort());
	}

	/** Nothing is stored while a field is empty; clearing empties the settings. */
	@Test
	public void emptyFieldRefusedAndClear() {
		SharedPrefHelper settings = SharedPrefHelper.getInstance();
		// A preset address lets the test show that the refused save left it untouched.
		settings.setServerAddress("127.0.0.2");
		SetServerIPActivity screen = Robolectric.buildActivity(SetServerIPActivity.class).setup().get();
		fill(screen, R.id.et_server, "127.0.0.1");
		// The IM port field is left empty, which is why this save is refused.
		fill(screen, R.id.et_server_port, "8090");
		fill(screen, R.id.et_server_im, "localhost");
		screen.findViewById(R.id.btn_save).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请确认所有信息都都已经填写", ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.2", settings.getServerAddress());

		screen.findViewById(R.id.btn_clear).performClick();
		// Clearing sets both addresses to the empty string and the IM port to -1.
		assertEquals("", settings.getServerAddress());
		assertEquals("", settings.getIMAddress());
		assertEquals(-1, settings.getIMAddressPort());
	}

	private static void fill(SetServerIPActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
