/* Stands in for the customer service account on the IM server: an XMPP client signed in as
 * ACCOUNT (the account the app's contact-us chat writes to) that answers each chat message as the
 * service desk does (CustomerServiceModule.Desk: the opening names the device, a question is
 * acknowledged with the device and the question and registered as a ticket), keeping the
 * conversation in the HTTP stand-in's State. start() signs in once per server (registering the
 * account in-band when it is new); the answers carry the app's msgType/msgTime properties and
 * leave ANSWER_DELAY_MILLIS after the message came (a desk is not instant, and the app's chat
 * screen hears messages only once it is resumed, after it sent its opening). */
package standin;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ServiceDeskXmpp {

	/** the service account's name on the IM server (its domain is the server's) */
	public static final String ACCOUNT = "customerservice_lv";
	private static final String PASSWORD = "service-desk";
	public static final long ANSWER_DELAY_MILLIS = 500;
	private static final ScheduledExecutorService answers = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "service desk");
		t.setDaemon(true);
		return t;
	});

	private static final Map<StandInServer, XMPPConnection> signedIn = new IdentityHashMap<StandInServer, XMPPConnection>();

	private ServiceDeskXmpp() {
	}

	/** Signs the service account in on the IM server at host:port, once for this server. */
	public static synchronized void start(final StandInServer server, String host, int port) throws XMPPException {
		XMPPConnection old = signedIn.get(server);
		if (old != null && old.isConnected() && old.isAuthenticated()) {
			return;
		}
		final XMPPConnection connection = XmppAccounts.signInOrRegister(host, port, ACCOUNT, PASSWORD, "desk");
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(final Packet packet) {
				answers.schedule(() -> answer(server.getState(), connection, (Message) packet), ANSWER_DELAY_MILLIS,
						TimeUnit.MILLISECONDS);
			}
		}, new MessageTypeFilter(Message.Type.chat));
		connection.sendPacket(new Presence(Presence.Type.available));
		signedIn.put(server, connection);
	}

	private static void answer(State state, XMPPConnection connection, Message message) {
		if (message.getBody() == null || message.getFrom() == null) {
			return;
		}
		String from = message.getFrom();
		String user = from.contains("/") ? from.substring(0, from.indexOf('/')) : from;
		String text;
		synchronized (state) {
			CustomerServiceModule.Desk desk = state.part(CustomerServiceModule.Desk.class);
			String[] why = new String[1];
			text = desk.take(state, user, message.getBody(), why, false);
			if (text == null) {
				text = why[0];
			}
		}
		Message reply = new Message(from, Message.Type.chat);
		reply.setBody(text);
		reply.setProperty("msgType", "0");
		reply.setProperty("msgTime", State.now());
		connection.sendPacket(reply);
	}
}
