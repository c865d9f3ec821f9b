package com.brameria.smartaircondition.xmppmanager.mpacket;

import org.jivesoftware.smack.packet.Packet;

/**
 * The app's own fields of chat messages and presences, carried as Smack packet properties
 * (the properties element of namespace http://www.jivesoftware.com/xmlns/xmpp/properties,
 * which Smack writes and parses for every message and presence).
 * msgType: "0" text, "1" voice, "2" picture, other values device commands; msgTime: the
 * sender's time, yyyy-MM-dd HH:mm:ss; msgUrl: a link that goes with the message; timestamp:
 * the sending time (ms) of a friend request, told apart from a repeated one by it;
 * naturalname: the shown name of the group a group message is sent to.
 */
public class PacketProperty {
	public static final String MSG_TYPE = "msgType";
	public static final String MSG_TIME = "msgTime";
	public static final String MSG_URL = "msgUrl";
	public static final String TIMESTAMP = "timestamp";
	public static final String NATURALNAME = "naturalname";

	private PacketProperty() {
	}

	public static String getMsgType(Packet packet) {
		return get(packet, MSG_TYPE);
	}

	public static void setMsgType(Packet packet, String msgType) {
		set(packet, MSG_TYPE, msgType);
	}

	public static String getMsgTime(Packet packet) {
		return get(packet, MSG_TIME);
	}

	public static void setMsgTime(Packet packet, String msgTime) {
		set(packet, MSG_TIME, msgTime);
	}

	public static String getMsgUrl(Packet packet) {
		return get(packet, MSG_URL);
	}

	public static void setMsgUrl(Packet packet, String msgUrl) {
		set(packet, MSG_URL, msgUrl);
	}

	public static String getTimestamp(Packet packet) {
		return get(packet, TIMESTAMP);
	}

	public static void setTimestamp(Packet packet, String timestamp) {
		set(packet, TIMESTAMP, timestamp);
	}

	public static String getNaturalname(Packet packet) {
		return get(packet, NATURALNAME);
	}

	public static void setNaturalname(Packet packet, String naturalname) {
		set(packet, NATURALNAME, naturalname);
	}

	private static String get(Packet packet, String name) {
		Object value = packet.getProperty(name);
		return value == null ? null : value.toString();
	}

	/** A null value removes the property. */
	private static void set(Packet packet, String name, String value) {
		if (value == null) {
			packet.deleteProperty(name);
		} else {
			packet.setProperty(name, value);
		}
	}
}
