/*
 * Plain holder of two strings, each set and read through its own accessor pair; DeviceTypeAdapter
 * shows only the name as each row's label.
 */
package com.brameria.smartaircondition.mainc_communicationlist.been;

/**
 * One entry of the "devType" array, holding its typeName and bigType as strings.
 */
public class DeviceTypeBeen {
	public String getDevicetypename() {
		return devicetypename;
	}
	public void setDevicetypename(String devicetypename) {
		this.devicetypename = devicetypename;
	}
	public String getDevicetype_bigtype() {
		return devicetype_bigtype;
	}
	public void setDevicetype_bigtype(String devicetype_bigtype) {
		this.devicetype_bigtype = devicetype_bigtype;
	}
	private String devicetypename;
    private String devicetype_bigtype;
	/**
	 * Prints both fields, and a field never set appears as null.
	 */
	@Override
	public String toString() {
		return "DeviceTypeBeen [devicetypename=" + devicetypename
				+ ", devicetype_bigtype=" + devicetype_bigtype + "]";
	}

    
}
