/*
 * Wraps a server reply that lists per-device status entries in one public list.
 */
package com.brameria.smartaircondition.home.been;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

import java.util.List;

public class GetAllDevStatusResponse extends BaseResponse {

	public List<DevStatusBean> devstatusbean;

	/**
	 * Element text comes from each DevStatusBean's own toString, through the list.
	 */
	@Override
	public String toString() {
		return "GetAllDevStatusResponse [devstatusbean=" + devstatusbean + "]";
	}
    
}
