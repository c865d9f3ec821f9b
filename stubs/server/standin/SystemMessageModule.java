/* Stands in for the business server's message interfaces that home reads:
 *  - A3A0 with userName (ChatService, after the user's poll GET sups?suid=su<account> answers):
 *    the messages pushed to that account since its last A3A0, in the form GetSystemMsgParser
 *    reads: {"RTN": "A3B0", "list": [{"type", "pushTime", "content", "url", "devID", "notify"}]};
 *  - M1A0 with type "3" and userName (the power tab's health report): every health report of
 *    that account, {"RTN": "M1B0", "list": [...]}, M1B2 without userName.
 * Messages are put in through Inbox.push, which also wakes the account's poll; Inbox.report files
 * a health report without pushing it. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMessageModule implements StandInModule {

	/** Message types, as GetSystemMsgParser sorts them. */
	public static final int TYPE_SYSTEM = 0;
	public static final int TYPE_DEVICE_STATUS = 1;
	public static final int TYPE_DEVICE_MESSAGE = 2;
	public static final int TYPE_HEALTH_REPORT = 3;

	/** The messages of each account (by the account name the app logs in with). */
	public static class Inbox {
		/** not yet fetched by A3A0 */
		private final Map<String, List<JSONObject>> pending = new HashMap<String, List<JSONObject>>();
		/** health reports, answered by M1A0 */
		private final Map<String, List<JSONObject>> reports = new HashMap<String, List<JSONObject>>();
		/** push time of the account's last message: the app takes the push time for the message's id */
		private final Map<String, Long> lastPush = new HashMap<String, Long>();

		/**
		 * Pushes a message to the account and wakes its poll; returns the message. url, devID and
		 * notify may be null.
		 */
		public JSONObject push(State state, String account, int type, String content, String url, String devID, String notify) {
			JSONObject message = new JSONObject(true);
			synchronized (state) {
				message.put("type", type);
				message.put("pushTime", pushTime(account));
				message.put("content", content);
				message.put("url", url);
				message.put("devID", devID);
				message.put("notify", notify);
				list(pending, account).add(message);
				if (type == TYPE_HEALTH_REPORT) {
					list(reports, account).add(message);
				}
			}
			state.publishUserMessage(account, "A3A0");
			return message;
		}

		/**
		 * Files a health report for the account without pushing it (one of its earlier reports,
		 * which M1A0 still answers); returns the report.
		 */
		public JSONObject report(State state, String account, String content, String url) {
			JSONObject report = new JSONObject(true);
			synchronized (state) {
				report.put("type", TYPE_HEALTH_REPORT);
				report.put("pushTime", pushTime(account));
				report.put("content", content);
				report.put("url", url);
				list(reports, account).add(report);
			}
			return report;
		}

		/** Pushes the device's present status (type 1, an N0A0 body) to the account. */
		public JSONObject pushDeviceStatus(State state, String account, String devID) {
			JSONObject notify = new JSONObject(true);
			synchronized (state) {
				State.Device device = state.devices.get(devID);
				if (device == null) {
					throw new IllegalArgumentException("no device " + devID);
				}
				notify.put("CMD", "N0A0");
				notify.put("uptime", FamilyPushes.pushTime());
				notify.put("devID", devID);
				notify.put("devStatus", device.DevStatus);
				notify.put("level", device.status.containsKey("level") ? device.status.getString("level") : "0");
			}
			return push(state, account, TYPE_DEVICE_STATUS, null, null, devID, notify.toJSONString());
		}

		/** yyyyMMddHHmmss of now, one second after the account's last push when that is not earlier. */
		private String pushTime(String account) {
			long time = System.currentTimeMillis() / 1000 * 1000;
			Long last = lastPush.get(account);
			if (last != null && time <= last) {
				time = last + 1000;
			}
			lastPush.put(account, time);
			return Orders.format(time);
		}

		private static List<JSONObject> list(Map<String, List<JSONObject>> map, String account) {
			List<JSONObject> list = map.get(account);
			if (list == null) {
				list = new ArrayList<JSONObject>();
				map.put(account, list);
			}
			return list;
		}
	}

	@Override
	public void register(StandInServer server) {
		server.onCommand("A3A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				String account = command.getString("userName");
				if (account == null) {
					// the other form of A3A0 (without userName) is not this one
					return null;
				}
				List<JSONObject> messages = state.part(Inbox.class).pending.remove(account);
				JSONObject answer = StandInServer.answer("A3B0", "ok");
				answer.put("list", new JSONArray(messages == null ? new ArrayList<Object>() : new ArrayList<Object>(messages)));
				return answer;
			}
		});
		server.onCommand("M1A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				String account = command.getString("userName");
				if (account == null || account.isEmpty()) {
					return StandInServer.answer("M1B2", "userName is missing");
				}
				List<JSONObject> reports = state.part(Inbox.class).reports.get(account);
				JSONObject answer = StandInServer.answer("M1B0", "ok");
				answer.put("list", new JSONArray(reports == null ? new ArrayList<Object>() : new ArrayList<Object>(reports)));
				return answer;
			}
		});
	}
}
