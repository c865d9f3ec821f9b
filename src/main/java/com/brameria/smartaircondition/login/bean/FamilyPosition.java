package com.brameria.smartaircondition.login.bean;

import java.io.Serializable;

/**
 * Location of a family or of a device. All coordinates and times are kept as the strings
 * received.
 */
public class FamilyPosition implements Serializable {
	private static final long serialVersionUID = 4127381690357112546L;

	public String lng;
	public String area;
	public String lat;
	public String upTime;
	public String city;
	public String fence;
	public String wifiMAC;
}
