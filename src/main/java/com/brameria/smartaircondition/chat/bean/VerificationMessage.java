/*
 * Serializable record of one friend verification: the friend id, when it was saved, the jid and
 * the agreement state.
 */
package com.brameria.smartaircondition.chat.bean;

import java.io.Serializable;

public class VerificationMessage implements Serializable {

	private static final long serialVersionUID = -2917896532885009473L;
	// 好友id
	public String friend_id;
	// 保存时间
	public String saveTime;
	// jid
	public String jid;
	//是否同意 0：等待处理 ; 1：已同意 ; 2：不同意
	public String isAgree;

	@Override
	public String toString() {
		return "VerificationMessage [friend_id=" + friend_id + ", saveTime="
				+ saveTime + ", jid=" + jid + ", isAgree=" + isAgree + "]";
	}
}
