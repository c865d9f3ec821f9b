/*
 * Holds one pushed message as plain fields with a getter and setter for each. Every field starts
 * unset: the strings are null and type is 0 until its setter runs. The class is Serializable, so a
 * whole message can be written to and read from an object stream.
 */
package com.brameria.smartaircondition.newhome.database;

import java.io.Serializable;

/**
 * A message pushed by the server (system_message table): type 0 system message, 1 device status,
 * 2 device message, 3 health report. status "1" read, "2" unread.
 */
public class SystemMsgBean implements Serializable {

	/**
	 * Fixes the stream version, so saved messages still read back as long as the fields keep their
	 * form.
	 */
	private static final long serialVersionUID = 1L;

	private String msgId;
	private String devId;
	private String content;
	private String desc;
	/**
	 * Kept as text, so checks must use equals("1") or equals("2"), not ==.
	 */
	private String status;
	private String time;
	private String url;
	private String notify;
	/**
	 * An int defaults to 0, so a message whose type is never set counts as a system message.
	 */
	private int type;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Body of a device status push (type 1). */
	public String getNotify() {
		return notify;
	}

	public void setNotify(String notify) {
		this.notify = notify;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
