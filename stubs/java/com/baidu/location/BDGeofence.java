/* Stand-in for Baidu's geofence description (com.baidu.location.BDGeofence): a circle with an id, a centre, a radius and an expiry time, built through its Builder. */
package com.baidu.location;

public class BDGeofence {
	/** Radius types that setCircularRegion takes: 100 m, 200 m and 300 m. */
	static final int RADIUS_TYPE_SMALL = 1;
	static final int RADIUS_TYPE_MIDDLE = 2;
	static final int RADIUS_TYPE_LARGE = 3;

	private final String geofenceId;
	private final double longitude;
	private final double latitude;
	private final int radiusType;
	private final long expiresAt;

	BDGeofence(String geofenceId, double longitude, double latitude, int radiusType, long expiresAt) {
		this.geofenceId = geofenceId;
		this.longitude = longitude;
		this.latitude = latitude;
		this.radiusType = radiusType;
		this.expiresAt = expiresAt;
	}

	String getGeofenceId() {
		return geofenceId;
	}

	double getLongitude() {
		return longitude;
	}

	double getLatitude() {
		return latitude;
	}

	int getRadiusType() {
		return radiusType;
	}

	/** The radius in metres that the radius type stands for. */
	float getRadius() {
		switch (radiusType) {
		case RADIUS_TYPE_MIDDLE:
			return 200f;
		case RADIUS_TYPE_LARGE:
			return 300f;
		default:
			return 100f;
		}
	}

	/** Expiry as System.currentTimeMillis time; 0 never expires. */
	long getExpiresAt() {
		return expiresAt;
	}

	boolean isExpired(long now) {
		return expiresAt > 0 && now >= expiresAt;
	}

	public static class Builder {
		private String geofenceId;
		private double longitude;
		private double latitude;
		private int radiusType = RADIUS_TYPE_SMALL;
		private long duration = 0;
		private boolean regionSet = false;

		public Builder setGeofenceId(String id) {
			geofenceId = id;
			return this;
		}

		public Builder setCircularRegion(double longitude, double latitude, int radiusType) {
			this.longitude = longitude;
			this.latitude = latitude;
			this.radiusType = radiusType;
			regionSet = true;
			return this;
		}

		/** How long the fence lives, in ms from build(); 0 or less never expires. */
		public Builder setExpirationDruation(long durationMillis) {
			duration = durationMillis;
			return this;
		}

		/** The frame of the centre; the fence is compared as the LocationManager reports, whatever it says. */
		public Builder setCoordType(String coordType) {
			return this;
		}

		public BDGeofence build() {
			if (geofenceId == null || geofenceId.length() == 0) {
				throw new IllegalArgumentException("geofence id not set");
			}
			if (!regionSet || radiusType < RADIUS_TYPE_SMALL || radiusType > RADIUS_TYPE_LARGE
					|| Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
				throw new IllegalArgumentException("invalid circular region");
			}
			long expiresAt = duration > 0 ? System.currentTimeMillis() + duration : 0;
			return new BDGeofence(geofenceId, longitude, latitude, radiusType, expiresAt);
		}
	}
}
