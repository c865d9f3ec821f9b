package com.brameria.smartaircondition.service.util;

import android.os.IBinder;

/**
 * Callback registered on a service handler; it is told the binder once the service is bound.
 * param is handed back unchanged to bindSucced.
 */
public abstract class BinderListener {
	public String param;

	public BinderListener() {
	}

	public BinderListener(String param) {
		this.param = param;
	}

	public abstract void bindSucced(IBinder binder, String param);
}
