/*
 * Relays connectivity broadcasts to one static listener, along with a flag. The flag is true
 * whenever the action is CONNECTIVITY_ACTION, whether the network came up or went down. With no
 * listener registered, the broadcast is only logged.
 */
package com.galdarix.uhome.ukong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdarix.uhome.ukong.util.LogUtil;

/**
 * 网络监听者，用于APP网络状态变化处理
 */
public class NetReceiver extends BroadcastReceiver {
	private static OnNetWorkchangedListener listener;

	public static void setListener(OnNetWorkchangedListener listener) {
		NetReceiver.listener = listener;
	}

	// 网络监听
	@Override
	public void onReceive(Context context, Intent intent) {
		Boolean ischange = connectChanged(context, intent);
		// This line logs every broadcast, before the listener is called.
		LogUtil.log(NetReceiver.class.getSimpleName() + " - 网络发生变化");
		if (listener != null) {
			// 网络改变，进行回调
			listener.OnNetWorkchanged(context, intent, ischange);
		}
	}

	/**
	 * 处理网络状态变化
	 * 
	 * @param context
	 * @param intent
	 * @return 收到网络变化广播时为true
	 */
	private Boolean connectChanged(Context context, Intent intent) {
		Boolean isactive = false;
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取网络连接对象
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			// The flag is set outside the availability check, so losing the network also yields
			// true.
			isactive = true;
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				activeNetInfo.getTypeName();// 连接的网络类型，如WIFI或者“移动”
			}
		}
		return isactive;
	}

	/** 判断网络状态变化的类型，暂时没有用上 */
	private String isWifiOrMobile(Context context, Intent intent) {
		// Returns "wifi", "mobile" or "others" from the active network's type. It returns an empty
		// string when there is no active network or the action is not CONNECTIVITY_ACTION.
		String istogglemobile = "";
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取网络连接对象
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					istogglemobile = "wifi";
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					istogglemobile = "mobile";
				} else {
					istogglemobile = "others";
				}

			}
		}
		return istogglemobile;
	}

	/** 声明网络变化的处理接口 */
	public interface OnNetWorkchangedListener {
		/**
		 * ischange carries only the connectChanged result, so listeners have to query connectivity
		 * themselves to learn the new state.
		 */
		public abstract void OnNetWorkchanged(Context context, Intent intent,
				Boolean ischange);
	}

}
