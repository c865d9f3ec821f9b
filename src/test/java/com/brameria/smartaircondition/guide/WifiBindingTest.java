package com.brameria.smartaircondition.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.guide.activity.GuideActivityFir;
import com.brameria.smartaircondition.guide.activity.GuideActivityFor;
import com.brameria.smartaircondition.guide.activity.GuideActivityS;
import com.brameria.smartaircondition.guide.activity.GuideActivityT;
import com.brameria.smartaircondition.login.bean.FamilyInfo;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.BindPhone;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.galdarix.uhome.ukong.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ChatWordingModule;
import standin.State;

import standin.WifiDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class WifiBindingTest {

	private WifiDeviceStandIn device;
	/**
	 * Kept so tearDown can destroy the binding page even when an assertion fails first.
	 */
	private ActivityController<GuideActivityT> binding;

	@Before
	public void setUp() throws Exception {
		StandIns.pointAppAtStandIns();
		// The network name is given in quotes; the Wi-Fi step is later expected to show it as
		// plain Lab.
		BindPhone.onWifi("\"Lab\"");
		BindPhone.services();
	}

	@After
	public void tearDown() {
		// Each test uses at most some of these pieces, so each one is checked for null before it
		// is stopped.
		if (binding != null) {
			binding.destroy();
		}
		if (device != null) {
			device.stop();
		}
		// The session is ended and Wi-Fi dropped so the next test starts logged out; setUp
		// reconnects it.
		Accounts.endSession();
		BindPhone.offWifi();
	}

	/** A new user's guide: its pages, the key typed, the device takes it from the packets and is bound. */
	@Test
	public void guideBindsDeviceOverWifi() throws Exception {
		String account = Accounts.newAccount();
		String userId = Accounts.register(account, "abc123");
		Intent toGuide = Accounts.logIn(account, "abc123");
		// A freshly registered account is sent straight to the first guide page.
		assertEquals(GuideActivityFir.class.getName(), toGuide.getComponent().getClassName());
		GuideActivityFir first = Robolectric.buildActivity(GuideActivityFir.class, toGuide).setup().get();
		first.findViewById(R.id.guide_button_1).performClick();
		// getNextStartedActivity consumes the intent, and the next page is built from it.
		Intent toS = shadowOf(first).getNextStartedActivity();
		assertEquals(GuideActivityS.class.getName(), toS.getComponent().getClassName());

		GuideActivityS wifiStep = Robolectric.buildActivity(GuideActivityS.class, toS).setup().get();
		assertEquals("Lab", ((TextView) wifiStep.findViewById(R.id.guide_tv_2_ssid)).getText().toString());
		// The button is enabled because the phone is on Wi-Fi.
		assertTrue(wifiStep.findViewById(R.id.guide_button_2).isEnabled());
		((EditText) wifiStep.findViewById(R.id.guide_et_2_pwd)).setText("pw123456");
		wifiStep.findViewById(R.id.guide_button_2).performClick();
		Intent toT = shadowOf(wifiStep).getNextStartedActivity();

		// The device is started before the binding page is built, so it is already listening when
		// the key goes out; start() returns the device itself.
		device = new WifiDeviceStandIn(StandIns.http(), "860000000000101", "Lab", "pw123456").start();
		binding = Robolectric.buildActivity(GuideActivityT.class, toT).setup();
		// peek does not consume the intent, which leaves it for the next line; the wait allows up
		// to 60000 ms.
		BindPhone.until("the guide going on", () -> shadowOf(binding.get()).peekNextStartedActivity() != null, 60000);
		Intent toFor = shadowOf(binding.get()).getNextStartedActivity();
		assertEquals(GuideActivityFor.class.getName(), toFor.getComponent().getClassName());
		WifiDeviceStandIn.Heard heard = device.heard().get(0);
		// The device heard the name and key exactly as typed, plus the phone's address, which is
		// loopback in this test.
		assertEquals(List.of("Lab", "pw123456", "127.0.0.1"), List.of(heard.name, heard.key, heard.phoneAddress));
		assertTrue(device.bound());
		// The server's family for the user now holds exactly this one device.
		assertEquals(List.of("860000000000101"), family(userId).deviceIDs);

		GuideActivityFor last = Robolectric.buildActivity(GuideActivityFor.class, toFor).setup().get();
		ListView styles = last.findViewById(R.id.guide_listview);
		// Style list position 1 (id 1) is stored as "7" further down; the concise test shows that
		// position 2 maps to "0".
		styles.performItemClick(styles.getAdapter().getView(1, null, styles), 1, 1);
		last.findViewById(R.id.guide_button_4).performClick();
		assertEquals(HomeFragmentActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
		// Storing happens after the page moves on, so the test polls for up to 10000 ms.
		BindPhone.until("the talk style stored", () -> "7".equals(talkStyle(userId)), 10000);
		BindPhone.until("the device in the app's families", () -> appHasDevice("860000000000101"), 10000);
	}

	/** The concise style chosen on the guide's last page is stored for the user. */
	@Test
	public void conciseStyleIsStored() {
		String userId = logIn();
		// Built without an intent: choosing the style does not need the earlier pages.
		GuideActivityFor last = Robolectric.buildActivity(GuideActivityFor.class).setup().get();
		ListView styles = last.findViewById(R.id.guide_listview);
		styles.performItemClick(styles.getAdapter().getView(2, null, styles), 2, 2);
		last.findViewById(R.id.guide_button_4).performClick();
		BindPhone.until("the talk style stored", () -> "0".equals(talkStyle(userId)), 10000);
	}

	/** A wrong key reaches the device as typed; it stays off the Wi-Fi and silent, and the app shows its notice when the search ends. */
	@Test
	public void wrongKeyGetsNoAnswer() throws Exception {
		String userId = logIn();
		device = new WifiDeviceStandIn(StandIns.http(), "860000000000102", "Lab", "pw123456").start();
		// The key is one character short of the "pw123456" the device expects.
		binding = Robolectric.buildActivity(GuideActivityT.class, guideIntent("pw12345")).setup();
		BindPhone.until("the device hearing the key", () -> !device.heard().isEmpty(), 30000);
		assertEquals("pw12345", device.heard().get(0).key);

		assertEquals("未发现设备", noticeAfterSearch());
		// With no seed, no next page and an empty family, nothing is bound anywhere.
		assertNull(device.seed());
		assertNull(shadowOf(binding.get()).getNextStartedActivity());
		assertTrue(family(userId).deviceIDs.isEmpty());
	}

	/** A device that another family holds takes the seed to the server but stays with that family; the app never sees it bound. */
	@Test
	public void deviceBoundElsewhereStaysThere() throws Exception {
		State state = StandIns.http().getState();
		State.Family theirs;
		// The other family is set up under the state's lock before the app runs; System.nanoTime
		// keeps its user id distinct from every other user in the shared state.
		synchronized (state) {
			theirs = state.addFamily("邻居的家庭", "Uneighbour" + System.nanoTime());
			state.addDevice(theirs, "860000000000103", "邻居的插座", "KG", "插座");
		}
		String userId = logIn();
		device = new WifiDeviceStandIn(StandIns.http(), "860000000000103", "Lab", "pw123456").start();
		binding = Robolectric.buildActivity(GuideActivityT.class, guideIntent("pw123456")).setup();
		// Here the device does get a seed, which sets this case apart from the wrong-key test.
		BindPhone.until("the device taking the seed", () -> device.seed() != null, 30000);

		assertEquals("未发现设备", noticeAfterSearch());
		assertFalse(device.bound());
		assertNull(shadowOf(binding.get()).getNextStartedActivity());
		assertTrue(family(userId).deviceIDs.isEmpty());
		// Ownership on the server still points at the neighbour's family.
		assertEquals(theirs, state.familyOfDevice("860000000000103"));
	}

	/** A new user, logged in. */
	private static String logIn() {
		String account = Accounts.newAccount();
		String userId = Accounts.register(account, "abc123");
		Accounts.logIn(account, "abc123");
		return userId;
	}

	/** The intent GuideActivityS sends for the network "Lab" and the key typed. */
	private static Intent guideIntent(String key) {
		return new Intent(SoftApplication.softApplication, GuideActivityT.class).putExtra("ssid", "Lab").putExtra("pwd", key);
	}

	/** The system's Bluetooth search ends three times without the device; returns the title of the notice the app shows. */
	private String noticeAfterSearch() {
		// Each broadcast is handled only when the main looper idles, so each search end is
		// processed before the next one is sent.
		for (int i = 0; i < 3; i++) {
			SoftApplication.softApplication.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// This takes the most recent dialog and requires it to still be showing.
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		return ((TextView) notice.findViewById(R.id.tv_title)).getText().toString();
	}

	/**
	 * Takes the user's first family; get(0) throws if the user has none.
	 */
	private static State.Family family(String userId) {
		State state = StandIns.http().getState();
		synchronized (state) {
			return state.familiesOf(userId).get(0);
		}
	}

	/**
	 * Returns null until a style is stored, which is why callers compare with "7".equals(...) and
	 * not the other way round.
	 */
	private static String talkStyle(String userId) {
		State state = StandIns.http().getState();
		synchronized (state) {
			return state.part(ChatWordingModule.Wordings.class).byUser.get(userId);
		}
	}

	private static boolean appHasDevice(String devID) {
		List<FamilyInfo> families = SoftApplication.softApplication.getFamilyInfo();
		// Both the family list and each family's device list may be null, and either is treated as
		// holding no device.
		return families != null && families.stream().anyMatch(f -> f.device != null && f.device.stream().anyMatch(d -> devID.equals(d.devID)));
	}
}
