/*
 * Accepts only Smack messages of the given type whose sender differs from the given JID, letting a
 * listener skip that one address.
 */
package com.brameria.smartaircondition.xmppmanager.filter;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class GlobalMessageTypeFilter implements PacketFilter {

	private final Message.Type type;
	private final String jid;

	public GlobalMessageTypeFilter(Message.Type type, String jid) {
		this.type = type;
		this.jid = jid;
	}

	public boolean accept(Packet packet) {
		if (packet instanceof Message) {
			if (((Message) packet).getType().equals(type)) {
				Message message = (Message) packet;
				String fromJid = message.getFrom();
				// Exact string match, so a full JID with a resource differs from a bare one.
				if (!fromJid.equals(jid)) {
					return true;
				}
			}
		}
		return false;
	}

}
