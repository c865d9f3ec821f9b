/*
 * Carries the infrared-type names of a search reply on top of the base response fields. One flat
 * list holds the names, and three more lists hold them split by category.
 */
package com.brameria.smartaircondition.mainc_communicationlist.been;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

import java.util.List;

public class SearchDeviceinfraTypeResponse extends BaseResponse{

	public List<AddDeviceinfraTypeBeen> adddeviceinfratypelist;
	// infraType2 的名称，按大类分开：红外、空净、电视
	public List<AddDeviceinfraTypeBeen> infraTypeHw;
	public List<AddDeviceinfraTypeBeen> infraTypeKj;
	public List<AddDeviceinfraTypeBeen> infraTypeTv;

	@Override
	public String toString() {
		// Only the flat list is printed; the three category lists are left out.
		return "SearchDeviceinfraTypeResponse [adddeviceinfratypelist=" + adddeviceinfratypelist + "]";
	}



}
