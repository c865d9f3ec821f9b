/* Stand-in for AMap's location result (com.amap.api.location.AMapLocation): an android Location with the city and district that the Geocoder gives for it (empty when it gives none). */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
	public static final int LOCATION_SUCCESS = 0;

	private String city = "";
	private String district = "";

	public AMapLocation(Location location) {
		super(location);
	}

	/** Takes the place names of a geocoded address. */
	void setAddressOf(Address a) {
		city = nonNull(a.getLocality());
		if (city.length() == 0) {
			// Municipalities may carry the city only as the admin area.
			city = nonNull(a.getSubAdminArea()).length() > 0 ? a.getSubAdminArea() : nonNull(a.getAdminArea());
		}
		district = nonNull(a.getSubLocality());
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	/** Only successful fixes are reported here, so this is always LOCATION_SUCCESS. */
	public int getErrorCode() {
		return LOCATION_SUCCESS;
	}
}
