/*
 * Parses the server's answer to the user-id query into an IMUseridPacket. It walks the pull
 * parser's events and copies both attributes of a GetUserId element. It stops at the closing query
 * tag or at the end of the document.
 */
package com.brameria.smartaircondition.xmppmanager.mpacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the server's answer to IMUseridPacket:
 * {@code <query xmlns="com:userinfo:service"><UserInfoService><GetUserId username="..." userid="..."/>
 * </UserInfoService></query>}. An error answer carries the same query without userid.
 */
public class IMUseridProvider implements IQProvider {

	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "com:userinfo:service";

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		IMUseridPacket packet = new IMUseridPacket();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("GetUserId".equals(parser.getName())) {
					packet.setUserName(parser.getAttributeValue("", "username"));
					// An absent attribute gives null, so an error answer leaves userid null in the
					// packet.
					packet.setUserid(parser.getAttributeValue("", "userid"));
				}
			} else if (eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName())) {
				done = true;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				// Ends the loop on a cut-off stream, because next() keeps returning END_DOCUMENT
				// and the loop would otherwise never finish.
				done = true;
			}
		}
		return packet;
	}
}
