/*
 * Checks two broadcast paths. Once a screen is open, a connectivity-change broadcast makes the app
 * re-read the current Wi-Fi name and MAC address into SoftApplication. A "com.broadcast.boxin"
 * broadcast reaches whatever listener BoxinReceiver holds, and nothing reaches a null listener.
 * Each send is followed by idling the main looper, where the receivers run.
 */
package com.brameria.smartaircondition.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.receiver.BoxinReceiver;
import com.brameria.smartaircondition.setting.activity.AboutUs;
import com.brameria.smartaircondition.wifi.util.WifiUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/** The app's receivers of network changes and of new-message broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	@Test
	public void networkChangeRereadsTheWifiAnOpenScreenUses() throws Exception {
		SoftApplication app = SoftApplication.softApplication;
		// Empties the stored Wi-Fi name so the later equality check can pass only if the broadcast
		// refreshed it.
		app.setWifiitem("");
		Robolectric.buildActivity(AboutUs.class).setup();
		// the Wi-Fi the phone joins after the screen opened
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("家里的网络");
		shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
		// The connection info is set after the screen opened, and the next assertion shows that
		// opening it alone read nothing yet.
		shadowOf(wifiManagerOf(WifiUtil.getInstance(app))).setConnectionInfo(info);
		assertEquals("", app.getWifiitem());

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Delivery happens on the main looper; without idling it the receiver has not run and the
		// name stays empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("家里的网络", app.getWifiitem());
		assertEquals("0a:1b:2c:3d:4e:5f", app.getWifimac());
	}

	@Test
	public void newMessageBroadcastTellsTheScreenThatListens() {
		SoftApplication app = SoftApplication.softApplication;
		int[] told = new int[1];
		// The one-element array lets the lambda bump a counter, so each delivery can be counted
		// exactly.
		BoxinReceiver.setListener(() -> told[0]++);
		app.sendBroadcast(new Intent("com.broadcast.boxin"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, told[0]);
		// once no screen listens the broadcast is dropped
		BoxinReceiver.setListener(null);
		app.sendBroadcast(new Intent("com.broadcast.boxin"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, told[0]);
	}

	/** The WifiManager the app's WifiUtil reads (made once, with the first application of the run). */
	private static WifiManager wifiManagerOf(WifiUtil util) throws ReflectiveOperationException {
		// Reads WifiUtil's private wifiManager field so the shadowed connection info is set on the
		// very instance the app queries.
		Field field = WifiUtil.class.getDeclaredField("wifiManager");
		field.setAccessible(true);
		return (WifiManager) field.get(util);
	}
}
