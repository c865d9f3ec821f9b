/*
 * Reports each broadcast it receives to one static listener, passing the raw context and intent
 * along with a change flag; setListener replaces any earlier listener, and with none set nothing
 * is reported.
 */
package com.brameria.smartaircondition.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络改变的广播接收者
 * 
 */
public class NetReceiver extends BroadcastReceiver {

	private static OnNetWorkchangedListener listener;

	public static void setListener(OnNetWorkchangedListener listener) {
		NetReceiver.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Boolean ischange = connectChanged(context, intent);
		if (listener != null) {
			listener.OnNetWorkchanged(context, intent, ischange);
		}
	}

	/**
	 * Returns true for every CONNECTIVITY_ACTION broadcast, whether or not a network is available,
	 * and false for any other action.
	 */
	private Boolean connectChanged(Context context, Intent intent) {
		Boolean ischange = false;
		// 获得网络连接服务
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			ischange = true;
			if (info != null && info.isAvailable()) {
			}
		}
		return ischange;
	}

	public interface OnNetWorkchangedListener {
		public void OnNetWorkchanged(Context context, Intent intent, Boolean isChange);
	}

}
