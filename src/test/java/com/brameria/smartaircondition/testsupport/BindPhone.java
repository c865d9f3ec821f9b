package com.brameria.smartaircondition.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.brameria.smartaircondition.application.SoftApplication;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The phone of the binding tests: on the Wi-Fi network (this machine's address), Bluetooth on, located. */
public final class BindPhone {

	private BindPhone() {
	}

	/** Puts the phone on the Wi-Fi network of that name, with Bluetooth on and a location. */
	public static void onWifi(String ssid) throws Exception {
		SoftApplication app = SoftApplication.softApplication;
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	// TODO replace with testsupport.Accounts once it lands
	public static String logIn(String account) {
		SoftApplication app = SoftApplication.softApplication;
		String userId = "U" + account;
		app.getUserInfo().user_id = userId;
		app.getUserInfo().user_name = account;
		com.brameria.smartaircondition.framework.spfs.SharedPrefHelper.getInstance().setUserId(userId);
		com.brameria.smartaircondition.framework.spfs.SharedPrefHelper.getInstance().setCurrentAccount(account);
		app.setLoginStatus(true);
		return userId;
	}

	// TODO use testsupport.AppServices once it lands
	public static void services() {
		bind(com.brameria.smartaircondition.service.ChatService.class);
		bind(com.brameria.smartaircondition.service.SmartConditionCoreService.class);
		com.brameria.smartaircondition.service.util.CoreServiceHanlder.getInstance().removeBind();
		com.brameria.smartaircondition.service.util.CoreServiceHanlder.getInstance().bindCoreBinder(SoftApplication.softApplication);
	}

	private static void bind(Class<? extends android.app.Service> type) {
		SoftApplication app = SoftApplication.softApplication;
		android.content.Intent intent = new android.content.Intent(app, type);
		android.app.Service service = org.robolectric.Robolectric.buildService(type, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new android.content.ComponentName(app, type),
				service.onBind(intent));
	}

	/** Runs the main looper, letting its clock go on, until the condition holds. */
	public static void until(String what, BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
