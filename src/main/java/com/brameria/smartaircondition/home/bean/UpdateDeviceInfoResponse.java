package com.brameria.smartaircondition.home.bean;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

/**
 * toString lists every device field except version.
 */
public class UpdateDeviceInfoResponse extends BaseResponse {

	private static final long serialVersionUID = 3503248762594545398L;
	public String devType;
	public String infraType;
	public String infraName;
	public String brand;
	public String devName;
	public String devSerial;
	public String buyDay;
	public String model;
	public String version;

	@Override
	public String toString() {
		return "UpdateDeviceInfoResponse [devType=" + devType + ", infraType="
				+ infraType + ", infraName=" + infraName + ", brand=" + brand
				+ ", devName=" + devName + ", devSerial=" + devSerial
				+ ", buyDay=" + buyDay + ", model=" + model + "]";
	}
}
