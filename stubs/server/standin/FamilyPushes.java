/* Stands in for the business server's pushes about a device to the members of its family: what
 * the device reports (its status N0A0, an order it ran N5A0, a new type N1A0) as device status
 * messages (type 1, the push JSON as notify) and its chat lines as device messages (type 2), put
 * in each member's inbox (SystemMessageModule), which the member's app fetches with A3A0 after its
 * poll (sups) wakes. A member is reached under the account it logs in with: the login name of the
 * stand-in's account with that user id, else the userName its family lists. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FamilyPushes {

	private FamilyPushes() {
	}

	/** Time of a push as the app reads it (uptime). */
	public static String pushTime() {
		return Orders.format(System.currentTimeMillis());
	}

	/** A device status push (type 1) for every member of the device's family. */
	public static void status(State state, String devID, JSONObject notify) {
		for (String account : accounts(state, devID)) {
			state.part(SystemMessageModule.Inbox.class).push(state, account, SystemMessageModule.TYPE_DEVICE_STATUS,
					null, null, devID, notify.toJSONString());
		}
	}

	/** A device message (type 2: a line of the device's chat) for every member of its family. */
	public static void message(State state, String devID, String content) {
		for (String account : accounts(state, devID)) {
			state.part(SystemMessageModule.Inbox.class).push(state, account, SystemMessageModule.TYPE_DEVICE_MESSAGE,
					content, "", devID, null);
		}
	}

	private static Set<String> accounts(State state, String devID) {
		Set<String> accounts = new LinkedHashSet<String>();
		synchronized (state) {
			State.Family family = state.familyOfDevice(devID);
			if (family == null) {
				return accounts;
			}
			Set<String> members = new LinkedHashSet<String>(family.users.keySet());
			if (family.adminID != null) {
				members.add(family.adminID);
			}
			for (String userID : members) {
				String account = null;
				for (State.User user : state.users.values()) {
					if (userID.equals(user.userId)) {
						account = user.loginName;
					}
				}
				JSONObject member = family.users.get(userID);
				if (account == null && member != null) {
					account = member.getString("userName");
				}
				if (account != null && !account.isEmpty()) {
					accounts.add(account);
				}
			}
		}
		return accounts;
	}
}
