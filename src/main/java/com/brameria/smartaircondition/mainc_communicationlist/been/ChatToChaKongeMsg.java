package com.brameria.smartaircondition.mainc_communicationlist.been;

import java.io.Serializable;

/**
 * One entry of the "CMDList" of an A3A0 reply: a message the service sent to the user.
 */
public class ChatToChaKongeMsg implements Serializable {

	private static final long serialVersionUID = -5513380972913042715L;
	private String actionID;
	private String delay;
	private String msg;

	public String getActionID() {
		return actionID;
	}

	public void setActionID(String actionID) {
		this.actionID = actionID;
	}

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "ChatToChaKongeMsg [actionID=" + actionID + ", delay=" + delay + ", msg=" + msg + "]";
	}
}
