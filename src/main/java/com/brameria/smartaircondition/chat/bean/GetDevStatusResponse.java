/*
 * Adds the device's connection status code to the common BaseResponse fields; toString prints only
 * that code.
 */
package com.brameria.smartaircondition.chat.bean;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

/** 获取主机链接时心跳返回的数据集合 */
public class GetDevStatusResponse extends BaseResponse {

	public String DevStatus;  // 	主机链接中心的状态A003 设备在线  A007 设备离线

	@Override
	public String toString() {
		return "GetDevStatusResponse [DevStatus=" + DevStatus + "]";
	}
}
