/* Stand-in for AMap's location client (com.amap.api.location.AMapLocationClient): reports the locations that Android's LocationManager has (its last known one first, then its updates), with the place names that the Geocoder gives for them (a test may hand in its own Geocoder); reports nothing while the device has no location. */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapLocationClient {
	/** Names the places: one for the app it was made on, unless a test set one. */
	private static Geocoder geocoder;
	private static Context geocoderOwner;

	private final Context context;
	private final LocationManager locationManager;
	/** Results reach the listeners on the looper of the thread that made the client. */
	private final Handler handler;
	private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<AMapLocationListener>();
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started = false;

	private final LocationListener systemListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		Looper looper = Looper.myLooper();
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	/** A new option takes effect at once when the client is running. */
	/** For tests: the Geocoder whose answers give the place names; null goes back to the device's. */
	public static synchronized void setGeocoder(Geocoder g) {
		geocoder = g;
		geocoderOwner = null;
	}

	private static synchronized Geocoder geocoder(Context context) {
		if (geocoder == null || (geocoderOwner != null && geocoderOwner != context)) {
			geocoder = new Geocoder(context, Locale.getDefault());
			geocoderOwner = context;
		}
		return geocoder;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option == null ? new AMapLocationClientOption() : option;
		if (started) {
			stopLocation();
			startLocation();
		}
	}

	public void setLocationListener(AMapLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void startLocation() {
		if (started || locationManager == null) {
			return;
		}
		started = true;
		final Location known = newestKnownLocation(locationManager);
		if (known != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					report(known);
				}
			});
			if (option.isOnceLocation()) {
				return;
			}
		}
		for (String provider : providers()) {
			try {
				locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, systemListener,
						handler.getLooper());
			} catch (SecurityException e) {
				// Without the location permission this provider gives nothing.
			} catch (IllegalArgumentException e) {
				// The provider does not exist on this device.
			}
		}
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacksAndMessages(null);
		if (locationManager != null) {
			locationManager.removeUpdates(systemListener);
		}
	}

	public void onDestroy() {
		stopLocation();
		listeners.clear();
	}

	private void report(Location location) {
		if (!started) {
			return;
		}
		AMapLocation result = toAMapLocation(location);
		if (option.isOnceLocation()) {
			stopLocation();
		}
		for (AMapLocationListener l : listeners) {
			l.onLocationChanged(result);
		}
	}

	private AMapLocation toAMapLocation(Location location) {
		AMapLocation result = new AMapLocation(location);
		if (option.isNeedAddress() && Geocoder.isPresent()) {
			try {
				List<Address> found = geocoder(context).getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					result.setAddressOf(found.get(0));
				}
			} catch (IOException e) {
				// No address service: the place names stay empty.
			} catch (IllegalArgumentException e) {
				// Coordinates out of range: no place names.
			}
		}
		return result;
	}

	/** The providers that the option's mode uses and that are switched on. */
	private List<String> providers() {
		List<String> wanted = new ArrayList<String>();
		AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
		if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
			wanted.add(LocationManager.GPS_PROVIDER);
		}
		if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
			wanted.add(LocationManager.NETWORK_PROVIDER);
		}
		List<String> enabled = new ArrayList<String>();
		for (String p : wanted) {
			try {
				if (locationManager.isProviderEnabled(p)) {
					enabled.add(p);
				}
			} catch (IllegalArgumentException e) {
				// Unknown provider on this device.
			}
		}
		return enabled;
	}

	/**
	 * The newest last known location of all the manager's providers, null when there is none
	 * (not a member of the library: the geofence stand-in reads the device the same way).
	 */
	public static Location newestKnownLocation(LocationManager locationManager) {
		if (locationManager == null) {
			return null;
		}
		Location best = null;
		for (String provider : locationManager.getAllProviders()) {
			try {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// Not allowed to read this provider.
			} catch (IllegalArgumentException e) {
				// Unknown provider.
			}
		}
		return best;
	}
}
