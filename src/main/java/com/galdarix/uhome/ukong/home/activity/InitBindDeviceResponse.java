/*
 * Response bean carrying a family ID and name on top of BaseResponse; toString lists both fields.
 */
package com.galdarix.uhome.ukong.home.activity;

import com.galdarix.uhome.ukong.framework.bean.BaseResponse;

public class InitBindDeviceResponse extends BaseResponse
{
	public String familyID;
	public String familyName;

	@Override
	public String toString()
	{
		return "InitBindDeviceResponse [familyID=" + familyID + ", familyName=" + familyName + "]";
	}
}
