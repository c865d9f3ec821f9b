/*
 * Serializable holder for one device's ID and status, both kept as strings, with a toString that
 * prints them.
 */
package com.brameria.smartaircondition.home.been;

import java.io.Serializable;

/**
 * One device's status in a D9B0 answer.
 */
public class DevStatusBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String devID;
	private String devStatus;

	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public String getDevStatus() {
		return devStatus;
	}

	public void setDevStatus(String devStatus) {
		this.devStatus = devStatus;
	}

	@Override
	public String toString() {
		return "DevStatusBean [devID=" + devID + ", devStatus=" + devStatus + "]";
	}
}
