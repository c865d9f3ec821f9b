/*
 * Carries one power-usage record as a BaseResponse payload, and its toString embeds the record's
 * own string form.
 */
package com.brameria.smartaircondition.home.been;

import com.brameria.smartaircondition.framework.bean.BaseResponse;
import com.brameria.smartaircondition.home.bean.UserPowerInfoBean;

public class UserPowerInfoResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	/**
	 * One record per response; it is not a list.
	 */
	public UserPowerInfoBean bean;

	/**
	 * Delegates to UserPowerInfoBean.toString. A null bean prints "bean=null".
	 */
	@Override
	public String toString() {
		return "UserPowerInfoResponse [bean=" + bean + "]";
	}

}
