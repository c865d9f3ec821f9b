package com.brameria.smartaircondition.newhome.response;

import com.brameria.smartaircondition.framework.bean.BaseResponse;
import com.brameria.smartaircondition.newhome.database.SystemMsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pushed messages of one poll, sorted by type: system messages (0), device statuses (1),
 * device messages (2) and health reports (3).
 */
public class GetSystemMsgResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	private List<SystemMsgBean> listSystemMsg = new ArrayList<SystemMsgBean>();
	private List<SystemMsgBean> listDevice = new ArrayList<SystemMsgBean>();
	private List<SystemMsgBean> listDeviceMsg = new ArrayList<SystemMsgBean>();
	private List<SystemMsgBean> listHealths = new ArrayList<SystemMsgBean>();

	public List<SystemMsgBean> getListSystemMsg() {
		return listSystemMsg;
	}

	public List<SystemMsgBean> getListDevice() {
		return listDevice;
	}

	public List<SystemMsgBean> getListDeviceMsg() {
		return listDeviceMsg;
	}

	public List<SystemMsgBean> getListHealths() {
		return listHealths;
	}

	public boolean isSystemMsgNotNull() {
		return !listSystemMsg.isEmpty();
	}

	public boolean isDeviceNotNull() {
		return !listDevice.isEmpty();
	}

	public boolean isDeviceMsgNotNull() {
		return !listDeviceMsg.isEmpty();
	}

	/**
	 * Despite its name, true when health reports came in: the caller then stores them and tells
	 * the user about a new report.
	 */
	public boolean isHealthMsgNull() {
		return !listHealths.isEmpty();
	}
}
