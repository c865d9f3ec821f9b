package com.brameria.smartaircondition.xmppmanager.mpacket;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.util.StringUtils;

/**
 * In-band registration of an account (jabber:iq:register): the user name, the password and
 * any further fields, each sent as a child element of the query.
 */
public class AccountRegistration extends Registration {

	public void setUsername(String username) {
		addAttribute("username", username);
	}

	public void setPassword(String password) {
		addAttribute("password", password);
	}

	public void addAttribute(String name, String value) {
		Map<String, String> attributes = getAttributes();
		if (attributes == null) {
			attributes = new LinkedHashMap<String, String>();
			setAttributes(attributes);
		}
		attributes.put(name, value);
	}

	/** As Registration writes it, with the values escaped. */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"jabber:iq:register\">");
		if (getInstructions() != null) {
			buf.append("<instructions>").append(StringUtils.escapeForXML(getInstructions())).append("</instructions>");
		}
		Map<String, String> attributes = getAttributes();
		if (attributes != null) {
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue();
				buf.append("<").append(entry.getKey()).append(">").append(StringUtils.escapeForXML(value))
						.append("</").append(entry.getKey()).append(">");
			}
		}
		buf.append(getExtensionsXML());
		buf.append("</query>");
		return buf.toString();
	}
}
