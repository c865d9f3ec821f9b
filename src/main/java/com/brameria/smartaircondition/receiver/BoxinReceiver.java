/*
 * Passes every broadcast it receives to one static listener without reading the intent;
 * setListener replaces any earlier listener, and with none set the broadcast is dropped.
 */
package com.brameria.smartaircondition.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收推送消息的广播接收者
 * 
 */
public class BoxinReceiver extends BroadcastReceiver {

	private static OnReceiveNewMessageListener listener;


	public static void setListener(OnReceiveNewMessageListener listener) {
		BoxinReceiver.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onReceiveNewMessage();
		}
	}

	public interface OnReceiveNewMessageListener {
		public void onReceiveNewMessage();
	}
}
