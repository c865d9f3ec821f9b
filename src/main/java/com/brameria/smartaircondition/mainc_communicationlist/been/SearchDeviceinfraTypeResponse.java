package com.brameria.smartaircondition.mainc_communicationlist.been;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

import java.util.List;

/**
 * The list stays null unless RTN is "A9B0". Each entry holds one name.
 */
public class SearchDeviceinfraTypeResponse extends BaseResponse{

	public List<AddDeviceinfraTypeBeen> adddeviceinfratypelist;

	@Override
	public String toString() {
		return "SearchDeviceinfraTypeResponse [adddeviceinfratypelist=" + adddeviceinfratypelist + "]";
	}



}
