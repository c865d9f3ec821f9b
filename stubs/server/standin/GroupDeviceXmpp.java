/* Stands in for a device's own IM account (ckrlvau_<devID>) as a member of groups: an XMPP client
 * signed in as the device that answers what the members of a group send it through the group's
 * room (the app's group chat writes to the room, which hands each member a copy from
 * room@conference/<sender>). A status request (D8A0 with "return":"DevStatus") is answered in the
 * room with the device's status as the HTTP stand-in's State holds it:
 * {"RTN":"D8B0","msg":{"ID","Content"},"devID","devCurrInfo":{"DevStatus"}}. Not a module: a test
 * whose group holds a device starts it with start(), which registers the account in-band the
 * first time. */
package standin;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public final class GroupDeviceXmpp {

	/** a device's IM account is this prefix and its id (the app's Constants.DEVICE_TITLE) */
	public static final String PREFIX = "ckrlvau_";
	private static final String PASSWORD = "device";
	private static final String ROOMS = "@conference.";

	private static final Map<String, XMPPConnection> signedIn = new HashMap<String, XMPPConnection>();

	private GroupDeviceXmpp() {
	}

	/** The device's account name on the IM server. */
	public static String account(String devID) {
		return PREFIX + devID;
	}

	/** Signs the device devID in on the IM server at host:port, once for this server. */
	public static synchronized void start(final StandInServer server, String host, int port, final String devID)
			throws XMPPException {
		String key = System.identityHashCode(server) + "/" + devID;
		XMPPConnection old = signedIn.get(key);
		if (old != null && old.isConnected() && old.isAuthenticated()) {
			return;
		}
		final XMPPConnection connection = XmppAccounts.signInOrRegister(host, port, account(devID), PASSWORD, "device");
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				answer(server.getState(), connection, devID, (Message) packet);
			}
		}, new MessageTypeFilter(Message.Type.chat));
		connection.sendPacket(new Presence(Presence.Type.available));
		signedIn.put(key, connection);
	}

	private static void answer(State state, XMPPConnection connection, String devID, Message message) {
		String from = message.getFrom();
		if (message.getBody() == null || from == null || !from.contains(ROOMS)) {
			return;
		}
		JSONObject command;
		try {
			command = JSONObject.parseObject(message.getBody());
		} catch (JSONException | ClassCastException e) {
			return; // words of the members
		}
		if (command == null || !"D8A0".equals(command.getString("CMD"))
				|| !"DevStatus".equals(command.getString("return"))) {
			return;
		}
		JSONObject answer;
		synchronized (state) {
			State.Device device = state.devices.get(devID);
			if (device == null) {
				answer = StandInServer.answer("D8B2", "设备不存在");
			} else {
				answer = StandInServer.answer("D8B0", device.devName + words(device.DevStatus));
				JSONObject info = new JSONObject();
				info.put("DevStatus", device.DevStatus);
				answer.put("devCurrInfo", info);
			}
		}
		answer.put("devID", devID);
		String room = StringUtils.parseBareAddress(from);
		Message reply = new Message(room, Message.Type.chat);
		reply.setSubject(StringUtils.parseName(room));
		reply.setBody(answer.toJSONString());
		// what the app's group chat sends with a command and reads back
		reply.setProperty("msgType", "9");
		connection.sendPacket(reply);
	}

	private static String words(String status) {
		if (DevicePlay.ON.equals(status)) {
			return "开着";
		} else if (DevicePlay.OFFLINE.equals(status)) {
			return "不在线";
		}
		return "关着";
	}
}
