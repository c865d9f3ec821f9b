/*
 * Result of TimingOrderParser: on code "D8B0" the device id and its non-silent timed commands in
 * sorted order, otherwise the msg text.
 */
package com.brameria.smartaircondition.login.response;

import com.brameria.smartaircondition.framework.bean.BaseResponse;
import com.brameria.smartaircondition.login.bean.TimeOrderBean;

import java.util.List;

public class TimingOrderResponse extends BaseResponse {
	private static final long serialVersionUID = 8676910644197529769L;
	public  String devID;
	public List<TimeOrderBean> CMDList;
	public String RTN;
	public String msg;
 
}
