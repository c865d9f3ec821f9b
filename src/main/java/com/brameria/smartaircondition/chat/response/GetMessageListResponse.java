package com.brameria.smartaircondition.chat.response;

import com.brameria.smartaircondition.chat.bean.MessageBean;
import com.brameria.smartaircondition.framework.bean.BaseResponse;

import java.util.List;

/**
 * A list of private messages, read from the answer's "data" when it reports success.
 */
public class GetMessageListResponse extends BaseResponse {

	private static final long serialVersionUID = 8852036641729514403L;
	public List<MessageBean> msgList;

	@Override
	public String toString() {
		return "GetMessageListResponse [msgList=" + msgList + "]";
	}
}
