/*
 * A BaseResponse that adds one public field, mInfraConfig, which stays null until a caller assigns
 * it.
 */
package com.brameria.smartaircondition.chat.response;

import com.brameria.smartaircondition.chat.bean.InfraConfig;
import com.brameria.smartaircondition.framework.bean.BaseResponse;

/**
 * 获取指令配置信息的response
 *
 */
public class InfraConfigResponse extends BaseResponse{

	private static final long serialVersionUID = 4920483721525959685L;
	/**
	 * 指令配置信息
	 */
	public InfraConfig mInfraConfig;
}
