/* Stand-in for Baidu's geofence client (com.baidu.location.GeofenceClient): keeps the fences that are added (for the whole app, saved in its own preferences file until they expire or are removed), follows the device's location once started (Android's LocationManager updates, at the interval set), and reports entering and leaving each fence to the registered trigger listener. Fence centres are compared with the device's coordinates as the LocationManager gives them, the same frame the location stand-in reports. */
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofenceClient {
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_ERROR = 1;
	public static final int STATUS_ID_EXISTS = 2;
	public static final int STATUS_ID_UNKNOWN = 3;

	public interface OnGeofenceTriggerListener {
		/** The device came into the fence. */
		void onGeofenceTrigger(String geofenceId);

		/** The device left the fence. */
		void onGeofenceExit(String geofenceId);
	}

	public interface OnAddBDGeofencesResultListener {
		void onAddBDGeofencesResult(int statusCode, String geofenceId);
	}

	public interface OnRemoveBDGeofencesResultListener {
		void onRemoveBDGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);
	}

	private static final String PREFS = "geofence_client";
	private static final String KEY_FENCES = "fences";
	private static final long UPDATE_INTERVAL_MILLIS = 60000L;

	/** Fences of the whole app by id, loaded from the preferences file of the app they belong to. */
	private static Map<String, BDGeofence> fences;
	private static Context fencesOwner;

	private final Context context;
	private final LocationManager locationManager;
	private final Handler handler;
	private OnGeofenceTriggerListener triggerListener;
	private long interval = UPDATE_INTERVAL_MILLIS;
	private boolean scanning = false;
	/** Whether the device was inside each fence at the last fix; absent before the first. */
	private final Map<String, Boolean> inside = new HashMap<String, Boolean>();

	private final LocationListener systemListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			check(location);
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

	public GeofenceClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		handler = new Handler(Looper.getMainLooper());
		synchronized (GeofenceClient.class) {
			if (fences == null || fencesOwner != this.context) {
				fences = load(this.context);
				fencesOwner = this.context;
			}
		}
	}

	public void registerGeofenceTriggerListener(OnGeofenceTriggerListener listener) {
		triggerListener = listener;
	}

	/** Milliseconds between two location updates; takes effect when scanning starts. */
	public void setInterval(long ms) {
		interval = ms > 0 ? ms : UPDATE_INTERVAL_MILLIS;
	}

	/** Starts following the device's location. */
	public void startGeofenceScann() {
		if (scanning || locationManager == null) {
			return;
		}
		scanning = true;
		for (String provider : locationManager.getProviders(true)) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				continue;
			}
			try {
				locationManager.requestLocationUpdates(provider, interval, 0f, systemListener, handler.getLooper());
			} catch (SecurityException e) {
				// Without the location permission this provider gives nothing.
			} catch (IllegalArgumentException e) {
				// The provider went away.
			}
		}
	}

	/** Stops following the device's location; the fences stay. */
	public void stop() {
		if (scanning && locationManager != null) {
			locationManager.removeUpdates(systemListener);
		}
		scanning = false;
	}

	/** Starts the scan if needed and judges the fences against the newest known location now. */
	public void start() {
		startGeofenceScann();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Location known = AMapLocationClient.newestKnownLocation(locationManager);
				if (known != null) {
					check(known);
				}
			}
		});
	}

	public void addBDGeofence(BDGeofence fence, final OnAddBDGeofencesResultListener listener) {
		final int status;
		final String id = fence == null ? null : fence.getGeofenceId();
		synchronized (GeofenceClient.class) {
			if (fence == null) {
				status = STATUS_ERROR;
			} else if (fences.containsKey(id) && !fences.get(id).isExpired(System.currentTimeMillis())) {
				status = STATUS_ID_EXISTS;
			} else {
				fences.put(id, fence);
				save();
				status = STATUS_SUCCESS;
			}
		}
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onAddBDGeofencesResult(status, id);
				}
			});
		}
	}

	/** Removes the fences with these ids; the status is an error when any id was not kept. */
	public void removeBDGeofences(List<String> ids, final OnRemoveBDGeofencesResultListener listener) {
		final List<String> removed = new ArrayList<String>();
		int result = STATUS_SUCCESS;
		synchronized (GeofenceClient.class) {
			if (ids == null || ids.isEmpty()) {
				result = STATUS_ERROR;
			} else {
				for (String id : ids) {
					if (fences.remove(id) != null) {
						removed.add(id);
						inside.remove(id);
					} else {
						result = STATUS_ID_UNKNOWN;
					}
				}
				save();
			}
		}
		final int status = result;
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onRemoveBDGeofencesByRequestIdsResult(status, removed.toArray(new String[0]));
				}
			});
		}
	}

	/** Judges every live fence against one fix and reports each change of side. */
	private void check(Location location) {
		if (!scanning) {
			return;
		}
		List<BDGeofence> live = new ArrayList<BDGeofence>();
		long now = System.currentTimeMillis();
		synchronized (GeofenceClient.class) {
			boolean changed = false;
			for (BDGeofence f : new ArrayList<BDGeofence>(fences.values())) {
				if (f.isExpired(now)) {
					fences.remove(f.getGeofenceId());
					inside.remove(f.getGeofenceId());
					changed = true;
				} else {
					live.add(f);
				}
			}
			if (changed) {
				save();
			}
		}
		float[] distance = new float[1];
		for (BDGeofence f : live) {
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), f.getLatitude(),
					f.getLongitude(), distance);
			boolean in = distance[0] <= f.getRadius();
			Boolean before = inside.put(f.getGeofenceId(), in);
			if (triggerListener == null) {
				continue;
			}
			if (in && !Boolean.TRUE.equals(before)) {
				triggerListener.onGeofenceTrigger(f.getGeofenceId());
			} else if (!in && Boolean.TRUE.equals(before)) {
				triggerListener.onGeofenceExit(f.getGeofenceId());
			}
		}
	}

	private static Map<String, BDGeofence> load(Context context) {
		Map<String, BDGeofence> map = new LinkedHashMap<String, BDGeofence>();
		String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_FENCES, "[]");
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				BDGeofence f = new BDGeofence(o.getString("id"), o.getDouble("lng"), o.getDouble("lat"),
						o.getInt("radius"), o.getLong("expires"));
				map.put(f.getGeofenceId(), f);
			}
		} catch (JSONException e) {
			// A damaged list starts empty.
		}
		return map;
	}

	/** Called with the class lock held. */
	private void save() {
		JSONArray arr = new JSONArray();
		try {
			for (BDGeofence f : fences.values()) {
				JSONObject o = new JSONObject();
				o.put("id", f.getGeofenceId());
				o.put("lng", f.getLongitude());
				o.put("lat", f.getLatitude());
				o.put("radius", f.getRadiusType());
				o.put("expires", f.getExpiresAt());
				arr.put(o);
			}
		} catch (JSONException e) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		sp.edit().putString(KEY_FENCES, arr.toString()).apply();
	}
}
