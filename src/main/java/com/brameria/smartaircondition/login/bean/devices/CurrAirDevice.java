/*
 * Groups a list of air devices under one record id; CurrAirDevicesResponse carries one as
 * devCurrInfo.
 */
package com.brameria.smartaircondition.login.bean.devices;

import java.io.Serializable;
import java.util.List;

public class CurrAirDevice implements Serializable {

	private static final long serialVersionUID = 4851921592048439930L;
	public String _id;
	
	public List<AirDevice> device;

}
