/*
 * Forwards each received broadcast to one static listener, so the listener set last through
 * setListener gets the new-message callback. When no listener is set, broadcasts are dropped.
 */
package com.galdarix.uhome.ukong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 来新消息的广播
 */
public class BoxinReceiver extends BroadcastReceiver {
	private static OnReceiveNewMessageListener listener;

	public static void setListener(OnReceiveNewMessageListener listener) {
		BoxinReceiver.listener = listener;
	}

	/** 
	 * 来新消息回调
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			// 回调处理
			listener.onReceiveNewMessage();
		}
	}

	/** 声明来新消息的处理接口 */
	public interface OnReceiveNewMessageListener {
		public abstract void onReceiveNewMessage();
	}
}
