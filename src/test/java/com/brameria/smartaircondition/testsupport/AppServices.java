package com.brameria.smartaircondition.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.SmartConditionCoreService;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.service.util.CoreServiceHanlder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's bound services as the system runs them: Robolectric hands a bindService caller no
 * binder unless told which, so this creates ChatService and SmartConditionCoreService, gives their
 * binders to the app's later bindings, and connects the bindings the app already made (at its
 * start) as the system would. Call run() before the screen that uses them starts, and stop() when
 * the test ends (as the app's process would end), so that their threads and receivers stop.
 */
public final class AppServices {

	private static final List<ServiceController<? extends Service>> running = new ArrayList<ServiceController<? extends Service>>();

	private AppServices() {
	}

	/** Destroys the services run() created. */
	public static void stop() {
		for (ServiceController<? extends Service> service : running) {
			service.destroy();
		}
		running.clear();
	}

	public static void run() {
		IBinder chat = bind(ChatService.class);
		IBinder core = bind(SmartConditionCoreService.class);
		SoftApplication app = SoftApplication.softApplication;
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			Class<?> owner = connection.getClass().getEnclosingClass();
			if (owner == ChatServiceHandler.class) {
				connection.onServiceConnected(new ComponentName(app, ChatService.class), chat);
			} else if (owner == CoreServiceHanlder.class) {
				connection.onServiceConnected(new ComponentName(app, SmartConditionCoreService.class), core);
			}
		}
	}

	/** run(), then what home does once the chat service is bound: it starts hearing messages. */
	public static void runChat() {
		run();
		Waits.until("the chat service is bound", () -> ChatServiceHandler.getInstance().getBinder() != null);
		ChatServiceHandler.getInstance().getBinder().initWork();
	}

	private static IBinder bind(Class<? extends Service> type) {
		SoftApplication app = SoftApplication.softApplication;
		Intent intent = new Intent(app, type);
		ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
		running.add(service);
		IBinder binder = service.get().onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
		return binder;
	}
}
