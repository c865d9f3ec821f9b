/*
 * Tests the path from the Wi-Fi setting screen into the binding screen. setUp points the app at
 * the local servers, puts the phone on a network named Lab and runs BindPhone's services. tearDown
 * destroys the binding activity and stops the WifiDeviceStandIn only when a test made them, then
 * ends the session and takes the phone off Wi-Fi. The first test picks a scanned network, types
 * its key, and lets the binding screen bind a device recorded in the HTTP state. It then checks
 * that the result flows back. The second test checks that the typed key is stored unchanged.
 */
package com.brameria.smartaircondition.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.bluetooth.BluetoothActivity;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.BindPhone;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.wifi.activity.WifiSetting;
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

import standin.State;
import standin.WifiDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeBindingTest {

	private WifiDeviceStandIn device;
	private ActivityController<BluetoothActivity> binding;

	@Before
	public void setUp() throws Exception {
		StandIns.pointAppAtStandIns();
		// The SSID is quoted, in the form Android reports for the connected network.
		BindPhone.onWifi("\"Lab\"");
		BindPhone.services();
	}

	@After
	public void tearDown() {
		// The null checks let keyIsPassedOnAsTyped, which creates neither object, share this
		// teardown.
		if (binding != null) {
			binding.destroy();
		}
		if (device != null) {
			device.stop();
		}
		Accounts.endSession();
		BindPhone.offWifi();
	}

	/** From home: the Wi-Fi setting lists the networks seen, the user picks one and types its key, and the binding screen binds the device on it. */
	@Test
	public void wifiSettingBindsDevice() throws Exception {
		String account = Accounts.newAccount();
		String userId = Accounts.register(account, "abc123");
		Accounts.logIn(account, "abc123");
		WifiManager wifi = (WifiManager) SoftApplication.softApplication.getSystemService(Context.WIFI_SERVICE);
		// Two scan results are set up; the screen starts on Lab, the network the phone is on.
		shadowOf(wifi).setScanResults(List.of(network("Lab", "[WPA2-PSK-CCMP][ESS]"), network("Office", "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]")));
		WifiSetting setting = Robolectric.buildActivity(WifiSetting.class).setup().get();
		TextView name = setting.findViewById(R.id.tv_air_brand);
		assertEquals("Lab", name.getText().toString());

		name.performClick();
		ListView networks = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals(2, networks.getAdapter().getCount());
		// getView with a null convertView builds a fresh row, so position 1 is read without laying
		// out the list.
		TextView officeRow = networks.getAdapter().getView(1, null, networks).findViewById(R.id.tv_wifi);
		assertEquals("Office", officeRow.getText().toString());
		// Clicking position 1 chooses Office, which replaces the name shown.
		networks.performItemClick(officeRow, 1, 1);
		assertEquals("Office", name.getText().toString());
		((EditText) setting.findViewById(R.id.et_pwd)).setText("office-key");
		setting.findViewById(R.id.btn_next).performClick();
		Intent toBinding = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothActivity.class.getName(), toBinding.getComponent().getClassName());

		// The device is started only now, with the SSID and key that were typed; its id is the one
		// that the user's family must then hold.
		device = new WifiDeviceStandIn(StandIns.http(), "860000000000201", "Office", "office-key").start();
		binding = Robolectric.buildActivity(BluetoothActivity.class, toBinding).setup();
		// Binding runs in the background, so up to 60 seconds are allowed for the activity to
		// finish.
		BindPhone.until("the binding screen done", () -> binding.get().isFinishing(), 60000);
		assertEquals(Activity.RESULT_OK, shadowOf(binding.get()).getResultCode());
		assertTrue(device.bound());
		State state = StandIns.http().getState();
		synchronized (state) {
			assertEquals(List.of("860000000000201"), state.familiesOf(userId).get(0).deviceIDs);
		}

		// Feeding RESULT_OK back shows that the setting screen passes success on and closes.
		shadowOf(setting).receiveResult(toBinding, Activity.RESULT_OK, new Intent());
		assertTrue(setting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
	}

	/** A key with a space at its end goes on to the binding as typed. */
	@Test
	public void keyIsPassedOnAsTyped() {
		WifiSetting setting = Robolectric.buildActivity(WifiSetting.class).setup().get();
		((EditText) setting.findViewById(R.id.et_pwd)).setText("lab key ");
		setting.findViewById(R.id.btn_next).performClick();
		assertEquals(BluetoothActivity.class.getName(), shadowOf(setting).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals("lab key ", SoftApplication.softApplication.getWifipw());
	}

	private static ScanResult network(String ssid, String capabilities) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		// The BSSID's last digit is the SSID's length, so Lab and Office get 3 and 6 and stay
		// distinct.
		result.BSSID = "02:00:00:00:01:0" + ssid.length();
		result.capabilities = capabilities;
		result.level = -50;
		return result;
	}
}
