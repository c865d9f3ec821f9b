package com.brameria.smartaircondition.testsupport;

import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;

import standin.XmppAccounts;

/**
 * The other side of a chat for tests where the app plays one user at a time: a plain Smack client
 * logged in on prosody as another registered account (with the password the app's login uses).
 */
public final class XmppPeers {

	private XmppPeers() {
	}

	/** A peer logged in (and available) as account, whose password is password. */
	public static Peer logIn(String account, String password) {
		return logIn(account, password, "peer");
	}

	/** A peer logged in (and available) as account with that resource ("Smack" is the app's). */
	public static Peer logIn(String account, String password, String resource) {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", StandIns.xmppPort(),
				XmppConnection.SERVER_HOST);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSendPresence(true);
		XMPPConnection connection = new XMPPConnection(config);
		try {
			connection.connect();
			connection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
			Peer peer = new Peer(connection);
			connection.login(account, XmppAccounts.imPassword(password), resource);
			return peer;
		} catch (XMPPException e) {
			connection.disconnect();
			throw new AssertionError("peer login of " + account, e);
		}
	}

	public static String jid(String account) {
		return account + "@" + XmppConnection.SERVER_HOST;
	}

	/** One logged-in client; it keeps the chat messages it receives. */
	public static final class Peer {
		public final XMPPConnection connection;
		private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

		Peer(XMPPConnection connection) {
			this.connection = connection;
			connection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					received.add((Message) packet);
				}
			}, new MessageTypeFilter(Message.Type.chat));
		}

		/** Sends a chat message to account as the app's chat screen builds it. */
		public void send(String account, Message message) {
			message.setTo(jid(account));
			message.setType(Message.Type.chat);
			connection.sendPacket(message);
		}

		/** The next chat message received, waiting up to 20 s; null when none came. */
		public Message next() {
			try {
				return received.poll(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}

		/** The subscription of this peer's roster entry for account; null when it has none. */
		public RosterPacket.ItemType subscription(String account) {
			RosterEntry entry = connection.getRoster().getEntry(jid(account));
			return entry == null ? null : entry.getType();
		}

		/** The accounts on this peer's roster. */
		public Collection<RosterEntry> roster() {
			return connection.getRoster().getEntries();
		}

		public void close() {
			connection.disconnect();
		}
	}
}
