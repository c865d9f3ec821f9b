package com.galdarix.uhome.ukong.mainb_find.been;

import com.galdarix.uhome.ukong.framework.bean.BaseResponse;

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
