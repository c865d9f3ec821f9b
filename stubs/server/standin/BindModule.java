/* Stands in for the business server's binding of a device to a family (CMD A6A0) and for the
 * device's side of it:
 *  - A6A0 without devID (a binding starts): keeps the seed the app sends for the sender's family
 *    (the family named familyName among the sender's, else the first, else a new one of that
 *    name) and answers A6B0 with familyID and familyName;
 *  - A6A0 with devID (the app bound the device itself): adds the device to that family, A6B0; a
 *    device that a family of other users holds stays there: A6B4 with that family's familyID
 *    and familyName;
 *  - deviceJoined (called by the device stand-in once the device is on the Wi-Fi and has the
 *    seed): adds the device to the family whose binding gave that seed;
 *  - AVA0 with devID (the device settings' delete): a member of the device's family unbinds it,
 *    the device leaves the family, whose list (A0A0) no longer holds it for any member (AVB0;
 *    AVB2 when the device is in no family of the sender).
 * A device bound with a seed carries it in the family list (A0A0), where the app looks for it.
 * Missing sender: A6B2. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindModule implements StandInModule {

	/** bigType and devType of a device that was just bound: a plain switch socket */
	public static final String NEW_BIG_TYPE = "KG";
	public static final String NEW_DEV_TYPE = "插座";

	/** The bindings started (A6A0 without devID), by seed: the family and who started it. */
	public static class Seeds {
		public final Map<String, String[]> bySeed = new HashMap<String, String[]>();
	}

	@Override
	public void register(StandInServer server) {
		server.onCommand("A6A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				String sender = command.getString("sender");
				if (sender == null || sender.isEmpty()) {
					return StandInServer.answer("A6B2", "sender is missing");
				}
				String familyName = command.getString("familyName");
				String devID = command.getString("devID");
				String seed = command.getString("seed");
				if (devID == null || devID.isEmpty()) {
					State.Family family = familyFor(state, sender, familyName);
					place(family, command);
					if (seed != null && !seed.isEmpty()) {
						state.part(Seeds.class).bySeed.put(seed, new String[] { family.familyID, sender });
					}
					return answer("A6B0", "binding started", family);
				}
				State.Family holder = state.familyOfDevice(devID);
				if (holder != null && !holder.users.containsKey(sender)) {
					return answer("A6B4", "the device is bound to another family", holder);
				}
				if (holder != null) {
					return answer("A6B0", "the device is in the family already", holder);
				}
				State.Family family = familyFor(state, sender, familyName);
				State.Device device = state.addDevice(family, devID, command.getString("devName"), NEW_BIG_TYPE, NEW_DEV_TYPE);
				device.seed = seed;
				return answer("A6B0", "device bound", family);
			}
		});
		server.onCommand("AVA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				return unbind(state, command.getString("sender"), command.getString("devID"));
			}
		});
	}

	/** The device leaves its family, as the sender, one of its members, asked. */
	private static JSONObject unbind(State state, String sender, String devID) {
		State.Family family = devID == null ? null : state.familyOfDevice(devID);
		if (family == null || sender == null || !(sender.equals(family.adminID) || family.users.containsKey(sender))) {
			return StandInServer.answer("AVB2", "the device is not in a family of the sender");
		}
		family.deviceIDs.remove(devID);
		family.version++;
		return StandInServer.answer("AVB0", "device unbound");
	}

	/**
	 * The device devID, on the Wi-Fi now, brings the seed of a binding: it joins the family of that
	 * binding. False when no binding has that seed or a family of other users holds the device.
	 */
	public static boolean deviceJoined(State state, String devID, String seed) {
		synchronized (state) {
			String[] binding = state.part(Seeds.class).bySeed.get(seed);
			State.Family family = binding == null ? null : state.families.get(binding[0]);
			if (family == null) {
				return false;
			}
			State.Family holder = state.familyOfDevice(devID);
			if (holder != null && !holder.users.containsKey(binding[1])) {
				return false;
			}
			State.Device device = holder != null ? state.devices.get(devID)
					: state.addDevice(family, devID, "新设备" + devID.substring(Math.max(0, devID.length() - 4)), NEW_BIG_TYPE, NEW_DEV_TYPE);
			device.seed = seed;
			return true;
		}
	}

	/** The sender's family named familyName, else the sender's first, else a new one of that name. */
	static State.Family familyFor(State state, String sender, String familyName) {
		List<State.Family> families = state.familiesOf(sender);
		for (State.Family family : families) {
			if (family.familyName != null && family.familyName.equals(familyName)) {
				return family;
			}
		}
		if (!families.isEmpty()) {
			return families.get(0);
		}
		return state.addFamily(familyName == null || familyName.isEmpty() ? sender : familyName, sender);
	}

	/** Keeps where the family is, as the binding phone located it. */
	private static void place(State.Family family, JSONObject command) {
		for (String key : new String[] { "lng", "lat", "city", "area" }) {
			String value = command.getString(key);
			if (value != null) {
				family.position.put(key, value);
			}
		}
	}

	private static JSONObject answer(String rtn, String content, State.Family family) {
		JSONObject answer = StandInServer.answer(rtn, content);
		answer.put("familyID", family.familyID);
		answer.put("familyName", family.familyName);
		return answer;
	}
}
