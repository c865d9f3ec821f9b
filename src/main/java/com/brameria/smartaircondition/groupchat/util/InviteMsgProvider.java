/*
 * Writes and reads the groupinvite extension carried on an invitation message. toXML writes
 * groupjid and groupname child elements, each only when set, with escaped text. parseExtension
 * reads from inside that element into a new instance and stops at the closing groupinvite tag or
 * at the document end. The same class therefore serves as both the extension and its reader.
 */
package com.brameria.smartaircondition.groupchat.util;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * The group an invitation message is about (its jid and name), carried beside the message body.
 * The same class reads the extension back from incoming messages.
 */
public class InviteMsgProvider implements PacketExtension, PacketExtensionProvider {

	public static final String ELEMENT_NAME = "groupinvite";
	public static final String NAMESPACE = "com:group:invite";

	private String groupJid;
	private String groupName;

	public String getGroupJid() {
		return groupJid;
	}

	public void setGroupJid(String groupJid) {
		this.groupJid = groupJid;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");
		if (groupJid != null) {
			buf.append("<groupjid>").append(StringUtils.escapeForXML(groupJid)).append("</groupjid>");
		}
		if (groupName != null) {
			buf.append("<groupname>").append(StringUtils.escapeForXML(groupName)).append("</groupname>");
		}
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		// A fresh instance is filled, so parsing never changes the object that does the parsing.
		InviteMsgProvider extension = new InviteMsgProvider();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("groupjid".equals(parser.getName())) {
					// nextText reads the child's text and leaves the parser on its end tag; other
					// children are passed over.
					extension.setGroupJid(parser.nextText());
				} else if ("groupname".equals(parser.getName())) {
					extension.setGroupName(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName())) {
				// Only the groupinvite end tag stops the loop; end tags of unknown children do
				// not.
				done = true;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				// An extension that is cut off still gives whatever fields were read before the
				// end.
				done = true;
			}
		}
		return extension;
	}
}
