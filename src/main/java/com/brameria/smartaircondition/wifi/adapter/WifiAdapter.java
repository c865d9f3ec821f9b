/*
 * Adapter that shows scan results as list rows, each with the network name, a signal icon level
 * and a status line. The row for the network the phone is connected to, matched by BSSID, shows
 * the connection state from the NetworkInfo given to setNetWorkInof. The other rows show a short
 * security label derived from the capabilities string. Callers replace the list with setItemList
 * and then refresh the view.
 */
package com.brameria.smartaircondition.wifi.adapter;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks in range (layout item_wifi): name, signal level (as the icon's image level,
 * 0 to 3) and, for the network the phone is on, its connection state (array wifi_status), for
 * the others how they are secured.
 */
public class WifiAdapter extends BaseAdapter {

	/**
	 * With 4 levels calculateSignalLevel returns 0 to 3, which becomes the icon's image level.
	 */
	private static final int SIGNAL_LEVELS = 4;

	private final Context context;
	private final LayoutInflater inflater;
	private final WifiManager wifiManager;
	private List<ScanResult> itemList = new ArrayList<ScanResult>();
	private NetworkInfo networkInfo;

	public WifiAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public List<ScanResult> getItemList() {
		return itemList;
	}

	public void setItemList(List<ScanResult> itemList) {
		// A null list becomes an empty one, so getCount does not fail. Nothing is notified here,
		// so callers call notifyDataSetChanged afterwards.
		this.itemList = itemList == null ? new ArrayList<ScanResult>() : itemList;
	}

	/** The state of the current connection, shown on its row. */
	public void setNetWorkInof(NetworkInfo networkInfo) {
		this.networkInfo = networkInfo;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate item_wifi and cache their views in the tag; recycled rows reuse them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_wifi, parent, false);
			holder = new ViewHolder();
			holder.iv_wifi = (ImageView) convertView.findViewById(R.id.iv_wifi);
			holder.tv_wifi = (TextView) convertView.findViewById(R.id.tv_wifi);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScanResult result = itemList.get(position);
		holder.tv_wifi.setText(result.SSID);
		holder.iv_wifi.setImageLevel(WifiManager.calculateSignalLevel(result.level, SIGNAL_LEVELS));
		if (isCurrent(result) && networkInfo != null) {
			String[] states = context.getResources().getStringArray(R.array.wifi_status);
			// The state's ordinal indexes wifi_status, and an ordinal past the end of the array
			// shows empty text; for example, ordinal 5 with 4 entries shows nothing.
			int index = networkInfo.getDetailedState().ordinal();
			holder.tv_state.setText(index < states.length ? states[index] : "");
		} else {
			holder.tv_state.setText(security(result.capabilities));
		}
		return convertView;
	}

	private boolean isCurrent(ScanResult result) {
		if (wifiManager == null) {
			return false;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		// BSSIDs are compared ignoring case, and a null BSSID on either side means the row is not
		// current. The connection is read again for each row.
		return info != null && result.BSSID != null && result.BSSID.equalsIgnoreCase(info.getBSSID());
	}

	/** The short description of how a network is secured, from its capabilities. */
	private String security(String capabilities) {
		String caps = capabilities == null ? "" : capabilities;
		int res;
		// Order matters: WPA2 is tested before WPA because "WPA2" contains "WPA". Example:
		// "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives wpa_wpa2, "[WPA2-PSK-CCMP]" gives wpa2 alone, and
		// "[ESS]" gives none.
		if (caps.contains("WPA2") && caps.contains("WPA-")) {
			res = R.string.wifi_security_short_wpa_wpa2;
		} else if (caps.contains("WPA2")) {
			res = R.string.wifi_security_short_wpa2;
		} else if (caps.contains("WPA")) {
			res = R.string.wifi_security_short_wpa;
		} else if (caps.contains("EAP")) {
			res = R.string.wifi_security_short_eap;
		} else if (caps.contains("WEP")) {
			res = R.string.wifi_security_short_wep;
		} else {
			res = R.string.wifi_security_none;
		}
		return context.getString(res);
	}

	private static class ViewHolder {
		ImageView iv_wifi;
		TextView tv_wifi;
		TextView tv_state;
	}
}
