/*
 * Tests the device share screen QRcodeShareActivity and the share switch in
 * SigleChatDeviceSettingActivity against the server state from StandIns.http(). Each test starts
 * with a fresh logged-in account that owns one family device. The URL the screen loads into its
 * WebView is probed over HTTP: 200 while its secret is current, 410 once the secret is renewed.
 * The share secret the server holds under the user id must match what SharedPrefHelper stores for
 * the account. tearDown resets WXAPIFactory's installed flag and handed-over list before ending
 * the session.
 */
package com.brameria.smartaircondition.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brameria.smartaircondition.chat.activity2.SigleChatDeviceSettingActivity;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.share.activity.QRcodeShareActivity;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.galdarix.uhome.ukong.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.ShareModule;
import standin.State;

/** Sharing a device by its share code, from the device's settings. */
@RunWith(RobolectricTestRunner.class)
public class ShareDeviceTest {

	private String account;
	private String userId;
	/**
	 * The family device created at login; its id, name and types fill the intents that open both
	 * screens.
	 */
	private State.Device device;

	@Before
	public void logIn() {
		account = Accounts.newAccount();
		userId = Accounts.register(account, "pass1234");
		device = Accounts.addFamilyDevice(userId, "客厅空调", "KG", "KG");
		Accounts.logIn(account, "pass1234");
	}

	@After
	public void endSession() {
		// These WXAPIFactory settings are static, so they are reset here to keep one test's
		// handed-over requests out of the next.
		WXAPIFactory.setWXAppInstalled(false);
		WXAPIFactory.clearHandedOver();
		Accounts.endSession();
	}

	/** The intent the device settings (SigleChatDeviceSettingActivity) open this screen with. */
	private Intent fromDeviceSettings() {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), QRcodeShareActivity.class);
		intent.putExtra("fid", device.devID);
		intent.putExtra("devName", device.devName);
		return intent;
	}

	/** The device's settings, as its chat opens them. */
	private SigleChatDeviceSettingActivity settings() {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SigleChatDeviceSettingActivity.class);
		intent.putExtra("fid", device.devID);
		intent.putExtra("fname", device.devName);
		intent.putExtra("devtype", device.devType);
		intent.putExtra("bigtype", device.bigType);
		return Robolectric.buildActivity(SigleChatDeviceSettingActivity.class, intent).setup().get();
	}

	private static String shown(QRcodeShareActivity screen) {
		// Null until the screen has loaded its share page, which is why the tests poll on it.
		return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private String secret() {
		State state = StandIns.http().getState();
		synchronized (state) {
			// The server's share secret for this user, read under the state lock; null if none was
			// issued.
			return state.part(ShareModule.Shares.class).secrets.get(userId);
		}
	}

	private static int status(String url) throws Exception {
		// Only the status code is used: 200 for a live share URL, 410 for a retired one.
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	@Test
	public void shareShowsTheCodeRenewsItSoEarlierCodesStopAndHandsItToWeChat() throws Exception {
		QRcodeShareActivity screen = Robolectric.buildActivity(QRcodeShareActivity.class, fromDeviceSettings()).setup().get();
		Waits.until("the share page", () -> shown(screen) != null);
		String first = shown(screen);
		// The secret the screen got is stored locally under the account and equals the server's.
		assertEquals(secret(), SharedPrefHelper.getInstance().getShareSecret(account));
		assertEquals(200, status(first));
		ImageView code = screen.findViewById(R.id.iv_qrcode);
		// the image loader batches its results on a delayed message
		Waits.until("the QR code", () -> {
			// Each poll advances the looper by 250 ms so the batched delivery can set the
			// drawable.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return code.getDrawable() != null;
		});

		screen.findViewById(R.id.tv_refresh).performClick();
		// Renewing asks for confirmation. After yes the screen loads a new URL, the old URL
		// answers 410, and the local secret follows the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
		Waits.until("the renewed share page", () -> shown(screen) != null && !first.equals(shown(screen)));
		String renewed = shown(screen);
		assertEquals(410, status(first));
		assertEquals(200, status(renewed));
		assertEquals(secret(), SharedPrefHelper.getInstance().getShareSecret(account));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the app reported installed and storage mounted, the click hands over a
		// SendMessageToWX request that carries the renewed URL and the device name as its title.
		WXAPIFactory.setWXAppInstalled(true);
		screen.findViewById(R.id.send_to_wx).performClick();
		Waits.until("the share handed to WeChat", () -> !WXAPIFactory.getHandedOver().isEmpty());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getHandedOver().get(0);
		assertEquals(renewed, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("客厅空调", req.message.title);
	}

	/** The settings' share switch is kept on the device: reopened, they show it on, with the share entry. */
	@Test
	public void shareSwitchIsKept() {
		SigleChatDeviceSettingActivity first = settings();
		// Turning the switch on shows the share entry, and a second settings screen then reads the
		// switch back as on.
		first.findViewById(R.id.iv_share).performClick();
		Waits.until("the share entry", () -> first.findViewById(R.id.tv_share).getVisibility() == View.VISIBLE);
		SigleChatDeviceSettingActivity reopened = settings();
		Waits.until("the switch read back on", () -> reopened.findViewById(R.id.iv_share).isSelected());
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.tv_share).getVisibility());
	}

	@Test
	public void aSecretRenewedElsewhereIsReadBackAndAnUnreachableServerCanBeRetried() throws Exception {
		// this phone still holds a secret that the server no longer takes
		SharedPrefHelper.getInstance().setShareSecret(account, "stale123");
		State state = StandIns.http().getState();
		synchronized (state) {
			state.part(ShareModule.Shares.class).secrets.put(userId, "current1");
		}
		QRcodeShareActivity screen = Robolectric.buildActivity(QRcodeShareActivity.class, fromDeviceSettings()).setup().get();
		Waits.until("the share page", () -> shown(screen) != null);
		// Opening the screen replaces the stale local secret with the server's current one and
		// leaves the server's secret unchanged.
		assertEquals("current1", SharedPrefHelper.getInstance().getShareSecret(account));
		assertEquals("current1", secret());

		// With the app pointed at a closed server, the screen shows its error view and keeps the
		// QR image from showing.
		StandIns.pointAppAtClosedServer();
		QRcodeShareActivity offline = Robolectric.buildActivity(QRcodeShareActivity.class, fromDeviceSettings()).setup().get();
		View error = offline.findViewById(R.id.error_view);
		Waits.until("the error view", () -> error.getVisibility() == View.VISIBLE);
		assertNotEquals(View.VISIBLE, offline.findViewById(R.id.iv_qrcode).getVisibility());

		StandIns.pointAppAtStandIns();
		// Once the app points back at the working server, the reload button retries, and after the
		// page loads the error view is GONE.
		offline.findViewById(R.id.iv_reload).performClick();
		Waits.until("the share page after the retry", () -> shown(offline) != null);
		assertEquals(View.GONE, error.getVisibility());
	}
}
