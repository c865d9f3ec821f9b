package com.brameria.smartaircondition.xmppmanager;

import com.brameria.smartaircondition.util.DoOpenfireUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.xmppmanager.mpacket.PacketProperty;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Roster and vCard operations on the shared connection.
 */
public class XmppService {
	/**
	 * Whether an account is online, seen from the shared connection: 2 when that connection is
	 * not signed in (a login is needed), 1 when the account is the signed-in one or a contact
	 * with an available presence, 0 otherwise.
	 */
	public static int IsUserOnLine(String account) {
		XMPPConnection connection = XmppConnection.peekConnection();
		if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) {
			return 2;
		}
		if (StringUtil.isNullOrEmpty(account)) {
			return 0;
		}
		String name = StringUtils.parseName(account);
		if (StringUtil.isNullOrEmpty(name)) {
			name = account;
		}
		if (name.equalsIgnoreCase(StringUtils.parseName(connection.getUser()))) {
			return 1;
		}
		String jid = account.contains("@") ? StringUtils.parseBareAddress(account) : account + "@"
				+ connection.getServiceName();
		Presence presence = connection.getRoster().getPresence(jid);
		return presence != null && presence.isAvailable() ? 1 : 0;
	}

	/**
	 * Adds a contact to the roster and asks for its presence. The subscription request carries
	 * its sending time, by which the receiving app tells new requests from repeated ones.
	 * 
	 * @return true when the server took the roster item and the request was sent
	 */
	public static boolean addUser(Roster roster, String userJid, String name) {
		XMPPConnection connection = XmppConnection.peekConnection();
		if (connection == null || !connection.isAuthenticated() || StringUtil.isNullOrEmpty(userJid)) {
			return false;
		}
		String jid = StringUtils.parseBareAddress(userJid);
		RosterPacket rosterPacket = new RosterPacket();
		rosterPacket.setType(IQ.Type.SET);
		rosterPacket.addRosterItem(new RosterPacket.Item(jid, name));
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(rosterPacket.getPacketID()));
		connection.sendPacket(rosterPacket);
		IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (response == null || response.getType() == IQ.Type.ERROR) {
			LogUtil.log("roster add failed: " + jid);
			return false;
		}
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(jid);
		PacketProperty.setTimestamp(subscribe, String.valueOf(System.currentTimeMillis()));
		connection.sendPacket(subscribe);
		return true;
	}

	/**
	 * Removes a contact from the roster (the server also ends the subscriptions).
	 * 
	 * @return 1 removed, 0 no such contact, -1 the server refused or did not answer
	 */
	public static int removeUser(Roster roster, String userJid) {
		if (roster == null || StringUtil.isNullOrEmpty(userJid)) {
			return 0;
		}
		RosterEntry entry = roster.getEntry(StringUtils.parseBareAddress(userJid));
		if (entry == null) {
			return 0;
		}
		try {
			roster.removeEntry(entry);
			return 1;
		} catch (XMPPException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * The nickname shown for a roster entry name: a name given as a JID shows its user part.
	 */
	public static String getNickname(String rosterName) {
		if (rosterName == null) {
			return null;
		}
		if (rosterName.contains("@")) {
			return StringUtils.parseName(rosterName);
		}
		return rosterName;
	}

	/**
	 * The remark the user gave a friend, kept in the user's own vCard (the field that
	 * DoOpenfireUtil.saveFriendVcard writes); null when none.
	 */
	public static String getUserNickName(VCard vCard, String friendId) {
		if (vCard == null || friendId == null) {
			return null;
		}
		return vCard.getField(DoOpenfireUtil.userNickNameField(friendId));
	}

	/** The description the user gave a friend, from the user's own vCard; null when none. */
	public static String getUserDesc(VCard vCard, String friendId) {
		if (vCard == null || friendId == null) {
			return null;
		}
		return vCard.getField(DoOpenfireUtil.userDescField(friendId));
	}
}
