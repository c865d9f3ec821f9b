package com.brameria.smartaircondition.mainc_communicationlist.been;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

/**
 * Reply to A7A0 (a message sent to the service); word, the service's answer, is set only on A7B0.
 */
public class SendMsgResponse extends BaseResponse {

	private static final long serialVersionUID = -1360911853408236297L;
	public String word;

	@Override
	public String toString() {
		return "SendMsgResponse [word=" + word + "]";
	}
}
