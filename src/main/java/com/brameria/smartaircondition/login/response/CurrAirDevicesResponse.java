/*
 * Response wrapper that adds one CurrAirDevice, holding the current device list, to the shared
 * fields of BaseResponse.
 */
package com.brameria.smartaircondition.login.response;

import com.brameria.smartaircondition.framework.bean.BaseResponse;
import com.brameria.smartaircondition.login.bean.devices.CurrAirDevice;

public class CurrAirDevicesResponse extends BaseResponse {

	private static final long serialVersionUID = -6138805318248797805L;
	
	public CurrAirDevice devCurrInfo;

}
