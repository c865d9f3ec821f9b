package com.galdarix.uhome.ukong.home.been;

import com.galdarix.uhome.ukong.framework.bean.BaseResponse;

import java.util.List;

public class GetAllDevStatusResponse extends BaseResponse {

	public List<DevStatusBean> devstatusbean;

	/**
	 * Relies on the list's toString. A null list prints as "null".
	 */
	@Override
	public String toString() {
		return "GetAllDevStatusResponse [devstatusbean=" + devstatusbean + "]";
	}
    
}
