/*
 * IQ request asking a user-info service for the id of the user set by setUserName; userid is only
 * stored and read back, never sent.
 */
package com.brameria.smartaircondition.xmppmanager.mpacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class IMUseridPacket extends IQ {
	private String username;
	private String userid;

	public void setUserName(String username) {
		this.username = username;
	}

	public IMUseridPacket() {
		super();
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<query xmlns=\"com:userinfo:service\"/>");
		// Escaping keeps quotes or angle brackets in the name from breaking the attribute.
		buf.append("<UserInfoService><GetUserId username=\"" + StringUtils.escapeForXML(username) + "\"/>");
		buf.append("</UserInfoService>");
		return buf.toString();
	}
}
