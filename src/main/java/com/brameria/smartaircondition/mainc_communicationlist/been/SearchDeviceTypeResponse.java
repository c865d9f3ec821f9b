/*
 * Carries a device type search result: the inherited BaseResponse fields plus a public
 * DeviceTypeBeen list with no accessors, which toString prints through the list's own toString.
 */
package com.brameria.smartaircondition.mainc_communicationlist.been;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

import java.util.List;

/**
 * devicetypelist stays null unless the parser saw RTN "A9B0".
 */
public class SearchDeviceTypeResponse extends BaseResponse{
	private static final long serialVersionUID = 7283554023938891781L;

	public List<DeviceTypeBeen> devicetypelist;

	@Override
	public String toString() {
		return "SearchDeviceTypeResponse [devicetypelist=" + devicetypelist
				+ "]";
	}

}
