/* Keeps the XMPP server (prosody, stubs/xmpp) in step with the account interfaces: the account
 * that registers over HTTP is made in-band on the XMPP server too, with the login name and
 * password that the app's UHomeLogin uses for the configured vendor (the account, and the MD5 of
 * its password), and its user id is the one the server's com:userinfo:service query gives; a
 * password reset changes the XMPP password as well. Not a module: the server keeps one in its
 * State (state.part(XmppAccounts.class)), told the XMPP server's address with setServer. */
package standin;

import java.lang.reflect.Method;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class XmppAccounts {

	/** the XMPP domain of the accounts */
	public static final String DOMAIN = "localhost";
	public static final String NAMESPACE = "com:userinfo:service";
	/** resource of the stand-in's own sessions, so that they never replace the app's */
	private static final String RESOURCE = "standin";

	private String host;
	private int port;

	/** Thrown when the XMPP server already holds the account. */
	public static class ConflictException extends Exception {
		ConflictException(String account) {
			super("XMPP account exists: " + account);
		}
	}

	public synchronized void setServer(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/** Whether an XMPP server was given; without one, accounts live on the HTTP side only. */
	public synchronized boolean isSet() {
		return host != null && port > 0;
	}

	/** The XMPP password of an account whose password is password (what UHomeLogin logs in with). */
	public static String imPassword(String password) {
		return UploadModule.md5(password);
	}

	/** Registers the account in-band and returns the user id that the server gives it. */
	public String create(String account, String password) throws XMPPException, ConflictException {
		XMPPConnection connection = connect();
		try {
			try {
				new AccountManager(connection).createAccount(account, imPassword(password));
			} catch (XMPPException e) {
				if (e.getXMPPError() != null && e.getXMPPError().getCode() == 409) {
					throw new ConflictException(account);
				}
				throw e;
			}
			connection.login(account, imPassword(password), RESOURCE);
			return userId(connection, account);
		} finally {
			connection.disconnect();
		}
	}

	/** Changes the XMPP password of the account from oldPassword to newPassword. */
	public void changePassword(String account, String oldPassword, String newPassword) throws XMPPException {
		XMPPConnection connection = connect();
		try {
			connection.login(account, imPassword(oldPassword), RESOURCE);
			new AccountManager(connection).changePassword(imPassword(newPassword));
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Signs account in on the IM server at host:port, making the account in-band first when the
	 * server has none; no presence is sent and no roster read, so that the caller adds its
	 * listeners before it announces itself.
	 */
	static XMPPConnection signInOrRegister(String host, int port, String account, String password, String resource)
			throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(host, port, DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(true);
		config.setRosterLoadedAtLogin(false);
		config.setSendPresence(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		try {
			connection.login(account, password, resource);
		} catch (XMPPException e) {
			// a new server: make the account, then sign in
			connection.disconnect();
			connection.connect();
			new AccountManager(connection).createAccount(account, password);
			connection.disconnect();
			connection.connect();
			connection.login(account, password, resource);
		}
		return connection;
	}

	private XMPPConnection connect() throws XMPPException {
		ConnectionConfiguration config;
		synchronized (this) {
			if (!isSet()) {
				throw new XMPPException("no XMPP server set");
			}
			config = new ConnectionConfiguration(host, port, DOMAIN);
		}
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(true);
		config.setCompressionEnabled(false);
		config.setRosterLoadedAtLogin(false);
		config.setSendPresence(false);
		config.setReconnectionAllowed(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		return connection;
	}

	/** Asks the server's user id of the account (the GetUserId query of com:userinfo:service). */
	private static String userId(XMPPConnection connection, final String account) throws XMPPException {
		ProviderManager.getInstance().addIQProvider("GetUserId", NAMESPACE, new UserIdProvider());
		IQ query = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<query xmlns=\"" + NAMESPACE + "\"><UserInfoService><GetUserId username=\""
						+ StringUtils.escapeForXML(account) + "\"/></UserInfoService></query>";
			}
		};
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(query.getPacketID()));
		connection.sendPacket(query);
		Packet answer = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (answer == null) {
			throw new XMPPException("no answer to GetUserId for " + account);
		}
		String userId = answer instanceof UserIdAnswer ? ((UserIdAnswer) answer).userId : readUserId(answer);
		if (userId == null) {
			throw new XMPPException("no user id for " + account);
		}
		return userId;
	}

	/**
	 * Where the app runs in the same JVM (the tests), its own provider of the whole query takes
	 * the answer before the GetUserId element is reached; its packet has getUserid().
	 */
	private static String readUserId(Packet answer) {
		try {
			Method getter = answer.getClass().getMethod("getUserid");
			return (String) getter.invoke(answer);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/** The answer's GetUserId element: username and userid attributes. */
	static class UserIdAnswer extends IQ {
		String userId;

		@Override
		public String getChildElementXML() {
			return null;
		}
	}

	static class UserIdProvider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			UserIdAnswer answer = new UserIdAnswer();
			answer.userId = parser.getAttributeValue("", "userid");
			while (parser.next() != XmlPullParser.END_TAG) {
				// GetUserId is empty
			}
			return answer;
		}
	}
}
