/* Stands in for the business server's service desk: the conversations between users and the
 * service accounts about their devices. A message to the desk (CMD A7A0, the variant of the
 * service chat) is kept in the user's conversation and acknowledged at once ("word", naming the
 * device and the question); each question is registered as a ticket, whose notice waits for the
 * user's next poll (CMD A3A0 without userName: "CMDList", each entry given once). The XMPP
 * service account (ServiceDeskXmpp) keeps its conversations here too.
 *
 * Which A7A0 is the desk's: the service screens open with the device number
 * ("我的设备号是：<devID>"), which opens the user's conversation about that device; later A7A0 of
 * that user about that device go to the desk while the conversation stays open, that is while
 * its polls or messages keep coming (CONVERSATION_OPEN_MILLIS). Every other A7A0 (a device chat)
 * is left to the other handlers (null). */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomerServiceModule implements StandInModule {

	/** The text the app's service screens open a conversation with, followed by the device id. */
	public static final String OPENING = "我的设备号是：";
	/** How long after its last poll or message a conversation still takes the user's A7A0. */
	public static final long CONVERSATION_OPEN_MILLIS = 30000;

	/** One message of a conversation. */
	public static class Entry {
		public final String time = State.now();
		public final long millis = System.currentTimeMillis();
		/** "user" or "desk" */
		public final String from;
		public final String devID;
		public final String text;
		/** the ticket a question was registered as, else null */
		public String ticket;

		Entry(String from, String devID, String text) {
			this.from = from;
			this.devID = devID;
			this.text = text;
		}
	}

	/** A user's conversation with the desk (a user is the sender id, or an XMPP account). */
	public static class Conversation {
		public final String user;
		public final List<Entry> entries = new ArrayList<Entry>();
		/** desk messages not polled yet, oldest first */
		public final List<Entry> undelivered = new ArrayList<Entry>();
		/** the device the conversation is about (the last one named), and when it was last used */
		public String devID;
		public long lastUsed;

		Conversation(String user) {
			this.user = user;
		}

		boolean isOpenFor(String devID, long now) {
			return devID != null && devID.equals(this.devID) && now - lastUsed <= CONVERSATION_OPEN_MILLIS;
		}
	}

	/** The desk's storage: conversations by user, and the tickets counted. */
	public static class Desk {
		public final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
		private int tickets = 0;

		public Conversation conversation(String user) {
			Conversation c = conversations.get(user);
			if (c == null) {
				c = new Conversation(user);
				conversations.put(user, c);
			}
			return c;
		}

		/**
		 * Takes a user's message: the opening names the device, anything else is a question about
		 * the conversation's device, registered as a ticket, whose notice waits for the user's next
		 * poll when notice is true. Returns the desk's acknowledgement, or null when the message
		 * can't be taken (told in why[0]).
		 */
		public String take(State state, String user, String text, String[] why, boolean notice) {
			Conversation c = conversation(user);
			c.lastUsed = System.currentTimeMillis();
			String body = text == null ? "" : text.trim();
			if (body.isEmpty()) {
				why[0] = "消息为空";
				return null;
			}
			if (body.startsWith(OPENING)) {
				String devID = body.substring(OPENING.length()).trim();
				State.Device device = state.devices.get(devID);
				c.entries.add(new Entry("user", devID, body));
				if (device == null) {
					why[0] = "没有设备号为 " + devID + " 的设备";
					return null;
				}
				c.devID = devID;
				return say(c, "已关联设备「" + device.devName + "」（" + devID + "），请描述您的问题");
			}
			Entry question = new Entry("user", c.devID, body);
			c.entries.add(question);
			State.Device device = c.devID == null ? null : state.devices.get(c.devID);
			if (device == null) {
				why[0] = "请先告知设备号";
				return null;
			}
			question.ticket = String.valueOf(++tickets);
			String acknowledgement = say(c, "已收到关于「" + device.devName + "」（" + device.devID + "，" + status(device)
					+ "）的问题：" + body + "；已登记为问题单 " + question.ticket);
			if (notice) {
				Entry ticket = new Entry("desk", question.devID, "问题单 " + question.ticket + " 待处理：设备「"
						+ device.devName + "」，问题：" + question.text);
				ticket.ticket = question.ticket;
				c.entries.add(ticket);
				c.undelivered.add(ticket);
			}
			return acknowledgement;
		}

		private static String say(Conversation c, String text) {
			c.entries.add(new Entry("desk", c.devID, text));
			return text;
		}

		private static String status(State.Device device) {
			if ("A003".equals(device.DevStatus)) {
				return "在线";
			}
			if ("A007".equals(device.DevStatus)) {
				return "离线";
			}
			return "状态 " + device.DevStatus;
		}
	}

	@Override
	public void register(StandInServer server) {
		server.onCommand("A7A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				String sender = command.getString("sender");
				String devID = command.getString("devID");
				String msg = command.getString("msg");
				Desk desk = state.part(Desk.class);
				Conversation c = desk.conversations.get(sender);
				boolean opening = msg != null && msg.trim().startsWith(OPENING);
				if (sender == null || !(opening || c != null && c.isOpenFor(devID, System.currentTimeMillis()))) {
					return null;
				}
				String[] why = new String[1];
				String word = desk.take(state, sender, msg, why, true);
				if (word == null) {
					return StandInServer.answer("A7B2", why[0]);
				}
				JSONObject answer = StandInServer.answer("A7B0", "ok");
				answer.put("word", word);
				return answer;
			}
		});
		// The service chat's poll; the poll of system messages carries userName and is not the desk's.
		server.onCommand("A3A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				if (command.containsKey("userName")) {
					return null;
				}
				String sender = command.getString("sender");
				if (sender == null || sender.isEmpty()) {
					return StandInServer.answer("A3B2", "sender is missing");
				}
				Conversation c = state.part(Desk.class).conversation(sender);
				c.lastUsed = System.currentTimeMillis();
				JSONArray list = new JSONArray();
				for (Entry e : c.undelivered) {
					JSONObject item = new JSONObject(true);
					item.put("actionID", e.ticket);
					// seconds the message waited for this poll
					item.put("delay", String.valueOf((System.currentTimeMillis() - e.millis) / 1000));
					item.put("msg", e.text);
					list.add(item);
				}
				c.undelivered.clear();
				JSONObject answer = StandInServer.answer("A3B0", "ok");
				answer.put("userID", sender);
				answer.put("dateTime", State.now());
				answer.put("CMDList", list);
				return answer;
			}
		});
	}
}
