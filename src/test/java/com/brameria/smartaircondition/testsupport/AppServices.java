package com.brameria.smartaircondition.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.SmartConditionCoreService;

import org.robolectric.Robolectric;

/**
 * The app's bound services as the system runs them: Robolectric hands a bindService caller no
 * binder unless told which, so this creates ChatService and SmartConditionCoreService and gives
 * their binders to the app's connections. Call it before the screen that binds them starts.
 */
public final class AppServices {

	private AppServices() {
	}

	public static void run() {
		bind(ChatService.class);
		bind(SmartConditionCoreService.class);
	}

	private static void bind(Class<? extends Service> type) {
		SoftApplication app = SoftApplication.softApplication;
		Intent intent = new Intent(app, type);
		Service service = Robolectric.buildService(type, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
				service.onBind(intent));
	}
}
