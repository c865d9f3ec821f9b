/* Stand-in for AMap's location options (com.amap.api.location.AMapLocationClientOption): which providers to use, how often, once or continuously, and whether to look up the address. */
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		/** Network provider only. */
		Battery_Saving,
		/** GPS only. */
		Device_Sensors,
		/** GPS and network. */
		Hight_Accuracy
	}

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	private long interval = 2000L;
	private boolean onceLocation = false;
	private boolean needAddress = true;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		locationMode = mode;
		return this;
	}

	public AMapLocationMode getLocationMode() {
		return locationMode;
	}

	/** Milliseconds between two updates; at least 1000. */
	public AMapLocationClientOption setInterval(long ms) {
		interval = Math.max(1000L, ms);
		return this;
	}

	public long getInterval() {
		return interval;
	}

	public AMapLocationClientOption setOnceLocation(boolean once) {
		onceLocation = once;
		return this;
	}

	public boolean isOnceLocation() {
		return onceLocation;
	}

	public AMapLocationClientOption setNeedAddress(boolean need) {
		needAddress = need;
		return this;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}
}
