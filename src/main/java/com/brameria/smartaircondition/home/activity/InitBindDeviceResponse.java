/*
 * Response bean that carries a family ID and a family name, and whose toString prints both fields.
 */
package com.brameria.smartaircondition.home.activity;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

public class InitBindDeviceResponse extends BaseResponse{
	public String familyID;
	public String familyName;
	@Override
	public String toString() {
		return "InitBindDeviceResponse [familyID=" + familyID
				+ ", familyName=" + familyName + "]";
	}
	
	
}
