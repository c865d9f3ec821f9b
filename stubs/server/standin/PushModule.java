/* Stands in for the business server's pushes to a user: what a device reports (its status N0A0,
 * a command it ran N5A0, ...) and the device and system messages, kept per user id until the
 * user's app fetches them. The app learns that something waits from its user poll (GET
 * sups?suid=su<account> answers a non-empty text) and then fetches the list with CMD A3A0
 * ({"sender": <user id>, "userName": <account>}), answered {"RTN": "A3B0", "list": [entries]},
 * each entry {"devID", "pushTime", "type", "notify" | "content", "url"}: type 0 system message,
 * 1 device status (notify: the push JSON as a string), 2 device message, 3 health report.
 * Other modules add entries with PushModule.push / pushToFamily. An A3A0 finding nothing of these
 * waiting is left to the other handlers (each push wakes the poll once, so every handler's
 * messages are fetched in turn). */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PushModule implements StandInModule {

	public static final int TYPE_SYSTEM = 0;
	public static final int TYPE_DEVICE_STATUS = 1;
	public static final int TYPE_DEVICE_MESSAGE = 2;
	public static final int TYPE_HEALTH = 3;

	/** The pushes waiting per user id, and the accounts each user id polls with. */
	public static class Box {
		final Map<String, List<JSONObject>> waiting = new HashMap<String, List<JSONObject>>();
		final Map<String, Set<String>> accounts = new HashMap<String, Set<String>>();
	}

	/** Time of a push as the app reads it (uptime, pushTime). */
	public static String pushTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/** Keeps an entry for the user and wakes the user's poll. */
	public static void push(State state, String userID, JSONObject entry) {
		synchronized (state) {
			Box box = state.part(Box.class);
			List<JSONObject> list = box.waiting.get(userID);
			if (list == null) {
				list = new ArrayList<JSONObject>();
				box.waiting.put(userID, list);
			}
			list.add(entry);
			for (String account : accountsOf(state, box, userID)) {
				state.publishUserMessage(account, "1");
			}
		}
	}

	/** A device status push (type 1) for every member of the device's family. */
	public static void pushToFamily(State state, String devID, JSONObject notify) {
		JSONObject entry = new JSONObject(true);
		entry.put("devID", devID);
		entry.put("pushTime", pushTime());
		entry.put("type", TYPE_DEVICE_STATUS);
		entry.put("notify", notify.toJSONString());
		forMembers(state, devID, entry);
	}

	/** A device message (type 2: a line in the device chat) for every member of its family. */
	public static void messageToFamily(State state, String devID, String content) {
		JSONObject entry = new JSONObject(true);
		entry.put("devID", devID);
		entry.put("pushTime", pushTime());
		entry.put("type", TYPE_DEVICE_MESSAGE);
		entry.put("content", content);
		entry.put("url", "");
		forMembers(state, devID, entry);
	}

	private static void forMembers(State state, String devID, JSONObject entry) {
		synchronized (state) {
			State.Family family = state.familyOfDevice(devID);
			if (family == null) {
				return;
			}
			Set<String> userIDs = new LinkedHashSet<String>(family.users.keySet());
			if (family.adminID != null) {
				userIDs.add(family.adminID);
			}
			for (String userID : userIDs) {
				push(state, userID, (JSONObject) entry.clone());
			}
		}
	}

	/**
	 * The accounts whose poll to wake for a user id: those it fetched with before, the userName
	 * its families list it under and its account's login name and mobile (each as given and with
	 * the uHome "ckrhu_" prefix).
	 */
	private static Set<String> accountsOf(State state, Box box, String userID) {
		Set<String> accounts = new LinkedHashSet<String>();
		Set<String> known = box.accounts.get(userID);
		if (known != null) {
			accounts.addAll(known);
		}
		Set<String> names = new LinkedHashSet<String>();
		for (State.Family family : state.familiesOf(userID)) {
			JSONObject member = family.users.get(userID);
			names.add(member == null ? null : member.getString("userName"));
		}
		for (State.User user : state.users.values()) {
			if (userID.equals(user.userId)) {
				names.add(user.loginName);
				names.add(user.mobile);
			}
		}
		for (String name : names) {
			if (name != null && !name.isEmpty()) {
				accounts.add(name);
				accounts.add(name.startsWith("ckrhu_") ? name.substring("ckrhu_".length()) : "ckrhu_" + name);
			}
		}
		return accounts;
	}

	@Override
	public void register(StandInServer server) {
		server.onCommand("A3A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				String userName = command.getString("userName");
				String userID = command.getString("sender");
				// the service's fetch names the account; another screen's A3A0 is not this one
				if (userName == null || userID == null || userID.isEmpty()) {
					return null;
				}
				Box box = state.part(Box.class);
				Set<String> known = box.accounts.get(userID);
				if (known == null) {
					known = new LinkedHashSet<String>();
					box.accounts.put(userID, known);
				}
				known.add(userName);
				// with nothing of the devices waiting, other messages (another handler's) may be
				List<JSONObject> list = box.waiting.remove(userID);
				if (list == null || list.isEmpty()) {
					return null;
				}
				JSONObject answer = StandInServer.answer("A3B0", "ok");
				answer.put("list", new JSONArray(new ArrayList<Object>(list)));
				return answer;
			}
		});
	}
}
