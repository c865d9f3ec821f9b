package com.brameria.smartaircondition.thirdplatform.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Locates the phone for whoever listens: locating runs while at least one LocationListener is
 * registered, with a fix (and its place names) every LOCATION_INTERVAL ms, and stops when the
 * last one leaves. The app shares one instance (getInstance, set up by init); a service may keep
 * its own (new, gaodeinit, stop).
 */
public class GaodeLocationUtil implements AMapLocationListener {

	/** Hears each location fix. */
	public interface LocationListener {
		void locationFinish(AMapLocation amapLocation);
	}

	/** Time between fixes while someone listens. */
	public static final long LOCATION_INTERVAL = 60 * 1000L;

	private static GaodeLocationUtil instance;

	private AMapLocationClient locationClient;
	private final List<LocationListener> listeners = new CopyOnWriteArrayList<LocationListener>();

	public static synchronized GaodeLocationUtil getInstance() {
		if (instance == null) {
			instance = new GaodeLocationUtil();
		}
		return instance;
	}

	/** Sets up the shared instance; listeners that came first start locating now. */
	public void init(Context context) {
		gaodeinit(context);
	}

	/** Sets up this instance's location client. */
	public synchronized void gaodeinit(Context context) {
		if (locationClient != null) {
			return;
		}
		locationClient = new AMapLocationClient(context.getApplicationContext() != null ? context
				.getApplicationContext() : context);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setInterval(LOCATION_INTERVAL);
		option.setNeedAddress(true);
		option.setOnceLocation(false);
		locationClient.setLocationOption(option);
		locationClient.setLocationListener(this);
		if (!listeners.isEmpty()) {
			locationClient.startLocation();
		}
	}

	/** Adds a listener (once) and starts locating if it was idle. */
	public synchronized void registLocationListener(LocationListener listener) {
		if (listener == null) {
			return;
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		if (locationClient != null && !locationClient.isStarted()) {
			locationClient.startLocation();
		}
	}

	/** Removes a listener; locating stops with the last one. */
	public synchronized void unregistLocationListener(LocationListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty() && locationClient != null) {
			locationClient.stopLocation();
		}
	}

	/** Stops locating and drops the client and all listeners; gaodeinit sets it up again. */
	public synchronized void stop() {
		listeners.clear();
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation == null || amapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
			return;
		}
		// The list may change under way: listeners often unregister after their first fix.
		for (LocationListener listener : listeners) {
			listener.locationFinish(amapLocation);
		}
	}
}
