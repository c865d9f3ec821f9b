/*
 * Holds a device's answer in a group chat. RTN and Content come from BaseResponse, and
 * GroupChatParser sets the three public fields directly.
 */
package com.brameria.smartaircondition.groupchat.parser;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

/** 群聊中设备执行指令后的回复: 返回码, 显示的文字, 设备及其状态 */
public class GroupChatResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	// 设备id
	public String devID;
	// 设备状态
	public String DevStatus;
	// 设备类型
	public String devType;

	@Override
	public String toString() {
		return "GroupChatResponse [RTN=" + RTN + ", Content=" + Content + ", devID=" + devID + ", DevStatus="
				+ DevStatus + ", devType=" + devType + "]";
	}
}
