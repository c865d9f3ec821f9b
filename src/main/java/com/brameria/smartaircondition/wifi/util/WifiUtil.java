package com.brameria.smartaircondition.wifi.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.util.EncryptionUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: switch it on, read the networks seen, and keep SoftApplication's Wi-Fi MAC,
 * network name and saved password up to date.
 */
public class WifiUtil {

	private static WifiUtil instance;
	private final Context context;
	private final WifiManager wifiManager;

	private WifiUtil(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized WifiUtil getInstance(Context context) {
		if (instance == null) {
			instance = new WifiUtil(context);
		}
		return instance;
	}

	/** Switches Wi-Fi on when it is off. */
	public void openWifi() {
		if (wifiManager != null && !wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/** The networks of the last scan (a new scan is started for next time); empty when none. */
	public List<ScanResult> getWifiList() {
		List<ScanResult> list = new ArrayList<ScanResult>();
		if (wifiManager == null) {
			return list;
		}
		wifiManager.startScan();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				// Hidden networks have no name to show.
				if (!StringUtil.isNullOrEmpty(result.SSID)) {
					list.add(result);
				}
			}
		}
		return list;
	}

	/**
	 * Reads the current connection into SoftApplication: the Wi-Fi MAC sent with every request,
	 * and, while no network was chosen yet, the network's name and saved password for the device
	 * binding. Returns the connection, or null without Wi-Fi.
	 */
	public WifiInfo getwifiinfo() {
		if (wifiManager == null) {
			return null;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		SoftApplication app = SoftApplication.softApplication;
		if (info == null || app == null) {
			return info;
		}
		if (!StringUtil.isNullOrEmpty(info.getMacAddress())) {
			app.setWifimac(info.getMacAddress());
		}
		String ssid = info.getSSID();
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		// "<unknown ssid>" and "0x" stand for no network.
		if (StringUtil.isNullOrEmpty(app.getWifiitem()) && !StringUtil.isNullOrEmpty(ssid) && !ssid.startsWith("<")
				&& !"0x".equals(ssid)) {
			app.setWifiitem(ssid);
			AppDataBaseHelper dbHelper = AppDataBaseHelper.getInstance(context);
			String saved = dbHelper.getWifiPwd(dbHelper.getWritableDatabase(), ssid);
			if (!StringUtil.isNullOrEmpty(saved)) {
				try {
					app.setWifipw(EncryptionUtil.decode(saved));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return info;
	}
}
