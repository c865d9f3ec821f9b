package com.brameria.smartaircondition.home.bean;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

/**
 * toString lists the device fields except version and the power fields.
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
	/** Inverter or fixed frequency, and the rated and peak power inputs (W), as the server sends them. */
	public String frequency;
	public String coolingRatedPowerInput;
	public String heatingRatedPowerInput;
	public String coolingMaxPower;
	public String heatingMaxPowerInput;

	@Override
	public String toString() {
		return "UpdateDeviceInfoResponse [devType=" + devType + ", infraType="
				+ infraType + ", infraName=" + infraName + ", brand=" + brand
				+ ", devName=" + devName + ", devSerial=" + devSerial
				+ ", buyDay=" + buyDay + ", model=" + model + "]";
	}
}
