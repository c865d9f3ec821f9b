package com.brameria.smartaircondition.thirdplatform.location;

import java.io.Serializable;

/**
 * A geofence round one device: its position, the radius (m) inside which the user counts as at
 * home, the outer radius beyond which he counts as away, and statues, the zones (A away, B
 * between, C home) passed through since the last event.
 */
public class FenceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String devId;
	private double latitude;
	private double lontitude;
	private long fenceRadius;
	/** 0 means twice fenceRadius. */
	private long outLineFenceRadius;
	private String statues = "";

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public double getLatitude() {
		return latitude;
	}

	/** Takes the text the family data keeps; text that is no number counts as 0. */
	public void setLatitude(String latitude) {
		this.latitude = parse(latitude);
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLontitude() {
		return lontitude;
	}

	public void setLontitude(String lontitude) {
		this.lontitude = parse(lontitude);
	}

	public void setLontitude(double lontitude) {
		this.lontitude = lontitude;
	}

	public long getFenceRadius() {
		return fenceRadius;
	}

	public void setFenceRadius(long fenceRadius) {
		this.fenceRadius = fenceRadius;
	}

	public long getOutLineFenceRadius() {
		return outLineFenceRadius > 0 ? outLineFenceRadius : fenceRadius * 2;
	}

	public void setOutLineFenceRadius(long outLineFenceRadius) {
		this.outLineFenceRadius = outLineFenceRadius;
	}

	public String getStatues() {
		return statues;
	}

	public void setStatues(String statues) {
		this.statues = statues == null ? "" : statues;
	}

	private static double parse(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public String toString() {
		return "FenceBean [devId=" + devId + ", latitude=" + latitude + ", lontitude=" + lontitude + ", fenceRadius="
				+ fenceRadius + ", statues=" + statues + "]";
	}
}
