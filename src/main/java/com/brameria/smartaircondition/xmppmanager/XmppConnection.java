package com.brameria.smartaircondition.xmppmanager;

import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.xmppmanager.mpacket.PacketProviders;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.packet.Version;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.search.UserSearch;

/**
 * Keeps the app's XMPP connections. The signed-in connection is shared by every screen and
 * service; a second, never signed-in "default" connection is used to register device accounts.
 * Host and port are the IM settings of SharedPrefHelper; the XMPP domain is SERVER_HOST.
 */
public class XmppConnection {
	/** XMPP domain of the accounts (user@SERVER_HOST) */
	public static final String SERVER_HOST = "localhost";
	/** Prefix of the group chat service: rooms are room@conference.domain */
	public static final String SERVER_HOST_TAG = "conference.";
	/** Client port used while no IM port is set */
	public static final int DEFAULT_PORT = 5222;

	private static XMPPConnection connection = null;
	private static XMPPConnection defaultConnection = null;

	static {
		configure(ProviderManager.getInstance());
		// The server takes the login name as account@domain through PLAIN, so it goes first
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
	}

	/**
	 * The shared connection, created and connected when there is none or it has dropped. When
	 * connecting fails the unconnected connection is returned: callers test isConnected() or
	 * meet Smack's "Not connected" errors.
	 * 
	 * @param isConnectRoster
	 *            whether a new connection loads the roster at login
	 */
	public static XMPPConnection getConnection(boolean isConnectRoster) {
		return getConnection(false, isConnectRoster);
	}

	/**
	 * @param bindAddress
	 *            true to resolve the IM host to its address once, so a new connection does not
	 *            depend on name lookups later (reconnects use the same address)
	 * @param isConnectRoster
	 *            whether a new connection loads the roster at login
	 */
	public static synchronized XMPPConnection getConnection(boolean bindAddress, boolean isConnectRoster) {
		if (connection == null) {
			connection = new XMPPConnection(createConfiguration(bindAddress, isConnectRoster));
		}
		connect(connection);
		return connection;
	}

	/**
	 * The connection that is never signed in, used for in-band registration of device accounts.
	 */
	public static synchronized XMPPConnection getDefaultConnection() {
		if (defaultConnection == null) {
			defaultConnection = new XMPPConnection(createConfiguration(false, false));
		}
		connect(defaultConnection);
		return defaultConnection;
	}

	/** Closes the shared connection; the next getConnection opens a new one. */
	public static synchronized void closeConnection() {
		if (connection != null) {
			XMPPConnection old = connection;
			connection = null;
			disconnect(old);
		}
	}

	public static synchronized void closeDefaultConnection() {
		if (defaultConnection != null) {
			XMPPConnection old = defaultConnection;
			defaultConnection = null;
			disconnect(old);
		}
	}

	/** Whether the shared connection exists and is connected; opens nothing. */
	public static synchronized boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	/** Whether the shared connection exists and is signed in; opens nothing. */
	public static synchronized boolean isAuthenticated() {
		return connection != null && connection.isConnected() && connection.isAuthenticated();
	}

	/** The shared connection as it is, or null; opens nothing. */
	static synchronized XMPPConnection peekConnection() {
		return connection;
	}

	private static ConnectionConfiguration createConfiguration(boolean bindAddress, boolean isConnectRoster) {
		SharedPrefHelper sharedp = SharedPrefHelper.getInstance();
		String host = sharedp.getIMAddress();
		if (StringUtil.isNullOrEmpty(host)) {
			host = SERVER_HOST;
		}
		host = host.trim();
		if (bindAddress) {
			try {
				host = java.net.InetAddress.getByName(host).getHostAddress();
			} catch (Exception e) {
				LogUtil.log("IM host not resolved: " + host);
			}
		}
		int port = sharedp.getIMAddressPort();
		if (port <= 0) {
			port = DEFAULT_PORT;
		}
		ConnectionConfiguration config = new ConnectionConfiguration(host, port, SERVER_HOST);
		// TLS required, so that SASL PLAIN goes only inside it, to a server whose certificate is
		// for SERVER_HOST, in date and trusted by the trust store
		config.setSecurityMode(SecurityMode.required);
		config.setVerifyChainEnabled(true);
		config.setVerifyRootCAEnabled(true);
		config.setExpiredCertificatesCheckEnabled(true);
		config.setNotMatchingDomainCheckEnabled(true);
		String trustStore = sharedp.getIMTrustStore();
		if (!StringUtil.isNullOrEmpty(trustStore)) {
			config.setTruststorePath(trustStore);
		}
		config.setSASLAuthenticationEnabled(true);
		config.setCompressionEnabled(false);
		config.setRosterLoadedAtLogin(isConnectRoster);
		// Available presence is sent by the chat service after reading offline messages
		config.setSendPresence(false);
		config.setReconnectionAllowed(true);
		return config;
	}

	private static void connect(XMPPConnection conn) {
		if (conn.isConnected()) {
			return;
		}
		try {
			conn.connect();
		} catch (Exception e) {
			LogUtil.log("IM connect failed: " + e.getMessage());
		}
	}

	private static void disconnect(XMPPConnection conn) {
		try {
			if (conn.isConnected()) {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the providers the app parses: vCards, group chat, offline messages, delays,
	 * service discovery and forms from smackx, and the app's own packets.
	 */
	private static void configure(ProviderManager pm) {
		pm.addIQProvider("query", "jabber:iq:private", new PrivateDataManager.PrivateDataIQProvider());
		pm.addIQProvider("query", "jabber:iq:version", Version.class);
		pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());
		pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());
		pm.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());
		pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
		pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());
		pm.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup",
				new SharedGroupsInfo.Provider());

		pm.addExtensionProvider("x", "jabber:x:roster", new RosterExchangeProvider());
		pm.addExtensionProvider("x", "jabber:x:event", new MessageEventProvider());
		ChatStateExtension.Provider chatState = new ChatStateExtension.Provider();
		pm.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", chatState);
		pm.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", chatState);
		pm.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", chatState);
		pm.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", chatState);
		pm.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", chatState);
		pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im", new XHTMLExtensionProvider());
		pm.addExtensionProvider("x", "jabber:x:conference", new GroupChatInvitation.Provider());
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
		pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
		pm.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProvider());
		pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());
		pm.addExtensionProvider("addresses", "http://jabber.org/protocol/address", new MultipleAddressesProvider());

		// The server's own IQs and the group invitation
		PacketProviders.register();
	}
}
