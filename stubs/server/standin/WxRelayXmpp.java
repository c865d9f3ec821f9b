/* Stands in for the WeChat relay on the IM server: the account ACCOUNT (ckrlvwx_login), to which
 * the app's WeChat message screen writes "login" and "logout", and the WeChat contacts it relays.
 * It keeps which users (by bare jid) are signed in to the relay, and hands a WeChat contact's
 * message on to a user only while that user is signed in, as the app reads such messages: a chat
 * message from the contact's own account ckrlvwx_<contact id> with the contact's WeChat nickname
 * as the resource. Not a module: a test starts it with start(), which registers the accounts
 * in-band the first time. */
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public final class WxRelayXmpp {

	/** the relay's account name on the IM server */
	public static final String ACCOUNT = "ckrlvwx_login";
	/** a WeChat contact's account is this prefix and its id */
	public static final String CONTACT_PREFIX = "ckrlvwx_";
	private static final String PASSWORD = "wx-relay";

	private static final Map<String, WxRelayXmpp> started = new HashMap<String, WxRelayXmpp>();

	private final String host;
	private final int port;
	private final XMPPConnection relay;
	/** bare jids of the users signed in to the relay */
	private final Set<String> signedIn = new HashSet<String>();
	/** contact account/nickname -> its session */
	private final Map<String, XMPPConnection> contacts = new HashMap<String, XMPPConnection>();

	private WxRelayXmpp(String host, int port) throws XMPPException {
		this.host = host;
		this.port = port;
		relay = XmppAccounts.signInOrRegister(host, port, ACCOUNT, PASSWORD, "relay");
		relay.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				hear((Message) packet);
			}
		}, new MessageTypeFilter(Message.Type.chat));
		// available, so that what users write to the relay's bare jid is delivered
		relay.sendPacket(new Presence(Presence.Type.available));
	}

	/** The relay on the IM server at host:port, signed in once for that server. */
	public static synchronized WxRelayXmpp start(String host, int port) throws XMPPException {
		String key = host + ":" + port;
		WxRelayXmpp old = started.get(key);
		if (old != null && old.relay.isConnected() && old.relay.isAuthenticated()) {
			return old;
		}
		WxRelayXmpp relay = new WxRelayXmpp(host, port);
		started.put(key, relay);
		return relay;
	}

	private synchronized void hear(Message message) {
		String user = StringUtils.parseBareAddress(message.getFrom());
		if ("login".equals(message.getBody())) {
			signedIn.add(user);
		} else if ("logout".equals(message.getBody())) {
			signedIn.remove(user);
		}
	}

	/** Whether the user (account name on the IM server) is signed in to the relay. */
	public synchronized boolean isSignedIn(String account) {
		return signedIn.contains(jid(account));
	}

	/**
	 * The WeChat contact contactId, called nickname, writes text to the user (account name on the
	 * IM server): handed on while the user is signed in. Returns whether it was.
	 */
	public synchronized boolean fromWechat(String contactId, String nickname, String account, String text)
			throws XMPPException {
		if (!signedIn.contains(jid(account))) {
			return false;
		}
		String key = contactId + "/" + nickname;
		XMPPConnection contact = contacts.get(key);
		if (contact == null || !contact.isAuthenticated()) {
			contact = XmppAccounts.signInOrRegister(host, port, CONTACT_PREFIX + contactId, PASSWORD, nickname);
			contacts.put(key, contact);
		}
		Message message = new Message(jid(account), Message.Type.chat);
		message.setBody(text);
		message.setProperty("msgType", "0");
		message.setProperty("msgTime", State.now());
		contact.sendPacket(message);
		return true;
	}

	private String jid(String account) {
		return account.toLowerCase(Locale.ROOT) + "@" + relay.getServiceName();
	}
}
