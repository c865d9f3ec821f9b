package com.brameria.smartaircondition.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.SmartConditionCoreService;
import com.brameria.smartaircondition.service.util.CoreServiceHanlder;
import com.brameria.smartaircondition.thirdplatform.location.GaodeLocationUtil;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The phone of the binding tests: on a Wi-Fi network (at this machine's address), Bluetooth on, located, its services running. */
public final class BindPhone {

	private BindPhone() {
	}

	/** Puts the phone on the Wi-Fi network of that name (quoted, as Android gives it), with Bluetooth on and a location. */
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
		// the app's location client outlives its Application in this JVM: set it up anew on this one
		GaodeLocationUtil.getInstance().stop();
		GaodeLocationUtil.getInstance().init(app);
	}

	/** Takes the phone off the Wi-Fi again: the app's WifiUtil keeps its WifiManager for the rest of the run. */
	public static void offWifi() {
		WifiManager wifi = (WifiManager) SoftApplication.softApplication.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		shadowOf(wifi).setScanResults(java.util.Collections.emptyList());
	}

	/**
	 * Runs ChatService and SmartConditionCoreService as the system would: Robolectric hands a
	 * bindService caller no binder unless told which, and the core service's handler binds once.
	 */
	public static void services() {
		bind(ChatService.class);
		bind(SmartConditionCoreService.class);
		CoreServiceHanlder.getInstance().removeBind();
		CoreServiceHanlder.getInstance().bindCoreBinder(SoftApplication.softApplication);
	}

	private static void bind(Class<? extends Service> type) {
		SoftApplication app = SoftApplication.softApplication;
		Intent intent = new Intent(app, type);
		Service service = Robolectric.buildService(type, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
	}

	/** Runs the main looper, its clock going on (delayed messages come due), until the condition holds. */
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
