/*
 * Keeps one shared binding to ChatService and passes its binder to dispatchSucced from the base
 * handler. bindChatBinder stores the context and starts the bind; when the system connects, the
 * binder is cached and dispatched, and later calls redispatch the cached binder instead of binding
 * again. removeBind unbinds with the stored context and resets all three fields, so the next call
 * binds anew.
 */
package com.brameria.smartaircondition.service.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.util.LogUtil;

public class ChatServiceHandler extends BaseServiceHandler {
	private ServiceConnection chatServiceConnect = null;
	private ChatService.ChatBinder mChatBinder = null;
	/**
	 * Result of Context.bindService; it is true as soon as a bind has been requested, even before
	 * onServiceConnected has delivered the binder.
	 */
	private boolean bindService;
	private Context context;
	private static ChatServiceHandler instance = null;

	private ChatServiceHandler() {
	}

	public static synchronized ChatServiceHandler getInstance() {
		if (instance == null) {
			instance = new ChatServiceHandler();
		}
		return instance;
	}

	/**
	 * Reuses the context from the last bindChatBinder call; the result stays null until the
	 * connection callback has run.
	 */
	public ChatService.ChatBinder getBinder() {
		bindChatBinder(context);
		if (mChatBinder != null) {
			mChatBinder.initBackGetThread(false);
		}
		return mChatBinder;
	}

	public void bindChatBinder(Context context) {
		this.context = context;
		if (bindService) {
			// Already bound: the registered listeners get the binder at once
			if (mChatBinder != null) {
				dispatchSucced(mChatBinder);
			}
		} else {
			chatServiceConnect = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {
					mChatBinder = null;
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					LogUtil.log("Chat服务绑定成功");
					mChatBinder = (ChatService.ChatBinder) service;
					dispatchSucced(service);
				}
			};
			Intent intent = new Intent(context, ChatService.class);
			bindService = context.bindService(intent, chatServiceConnect,
					Context.BIND_AUTO_CREATE);
		}
	}

	public void removeBind() {
		if (chatServiceConnect != null) {
			context.unbindService(chatServiceConnect);
			mChatBinder = null;
			chatServiceConnect = null;
			bindService = false;
		}
	}

}
