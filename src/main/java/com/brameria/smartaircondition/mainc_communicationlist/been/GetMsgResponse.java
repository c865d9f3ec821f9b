package com.brameria.smartaircondition.mainc_communicationlist.been;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

import java.util.List;

/**
 * Reply to A3A0 (the service's messages for the user); the list is set only on A3B0.
 */
public class GetMsgResponse extends BaseResponse {

	private static final long serialVersionUID = 3174012650327735614L;
	public String userID;
	public String dateTime;
	public List<ChatToChaKongeMsg> chattochakongemsglist;

	@Override
	public String toString() {
		return "GetMsgResponse [userID=" + userID + ", dateTime=" + dateTime + ", chattochakongemsglist="
				+ chattochakongemsglist + "]";
	}
}
