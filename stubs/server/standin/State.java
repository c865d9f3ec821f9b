/* Stands in for the business server's storage: accounts, families with their members and
 * devices, app releases, and the queues that the polling interfaces (sdps, sups) read. All in
 * memory; lock the State (synchronized) to read or change it. A module keeps data of its own
 * in a part: part(MyData.class) makes one instance of MyData (no-argument constructor) on first
 * use and returns it afterwards. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class State {

	/** An account of the account (uHome) interfaces. */
	public static class User {
		public String userId;
		public String loginName;
		public String mobile;
		public String email;
		public String password;
		public boolean activated;
		/** the last validate code sent, and the transaction it belongs to */
		public String validateCode;
		public String transactionId;
		public String accessToken;
	}

	/** A family: its members (by user id) and its devices (by device id). */
	public static class Family {
		public String familyID;
		public String familyName;
		public String adminID;
		public String nickName;
		public int version = 1;
		public String wifiMAC = "";
		public String createTime;
		public JSONObject position = new JSONObject();
		public JSONObject base = new JSONObject();
		/** member user id -> member fields (userID, userName, nickName, right, ...) */
		public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
		public final List<String> deviceIDs = new ArrayList<String>();
	}

	/** A device: what the family list shows of it, plus its current state for the device play. */
	public static class Device {
		public String devID;
		public String devName;
		public String bigType;
		public String devType;
		public String infraName = "";
		public String brand = "";
		/** A003 online, A007 offline, ... */
		public String DevStatus = "A003";
		/** sender, upTime, exeTime, inst, actionID of the last instruction */
		public JSONObject lastInst = new JSONObject();
		public JSONObject position = new JSONObject();
		/** the device's own state (power, mode, temperature, ...), kept by the device play */
		public JSONObject status = new JSONObject();
		/** the seed of the binding that brought the device in (the app looks for it), or null */
		public String seed;
		/** the device's share switch (AMA0 "sharing") */
		public boolean sharing;
	}

	/** The newest app release of a vendor. */
	public static class Release {
		public int versionCode;
		public String url;
		public String note;
	}

	/** by login name */
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** by family id */
	public final Map<String, Family> families = new LinkedHashMap<String, Family>();
	/** by device id */
	public final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	/** by vendor */
	public final Map<String, Release> releases = new HashMap<String, Release>();

	private final Map<Class<?>, Object> parts = new HashMap<Class<?>, Object>();
	private final Map<String, BlockingQueue<String>> queues = new HashMap<String, BlockingQueue<String>>();
	/** the newest waiting poll of each key that takeNewest serves */
	private final Map<String, Object> newestPolls = new ConcurrentHashMap<String, Object>();
	private int nextId = 1000;

	/** A new id, unique in this server: prefix + number. */
	public synchronized String newId(String prefix) {
		return prefix + (nextId++);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T part(Class<T> type) {
		Object part = parts.get(type);
		if (part == null) {
			try {
				part = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("cannot make state part " + type, e);
			}
			parts.put(type, part);
		}
		return (T) part;
	}

	// ------------------------ accounts ------------------------

	/** The account whose login name or mobile is name, or null. */
	public synchronized User findUser(String name) {
		if (name == null) {
			return null;
		}
		User user = users.get(name);
		if (user != null) {
			return user;
		}
		for (User u : users.values()) {
			if (name.equals(u.mobile) || name.equals(u.email)) {
				return u;
			}
		}
		return null;
	}

	// ------------------------ families and devices ------------------------

	/** Makes a family with its admin as first member. */
	public synchronized Family addFamily(String familyName, String adminID) {
		Family family = new Family();
		family.familyID = newId("F");
		family.familyName = familyName;
		family.adminID = adminID;
		family.nickName = familyName;
		family.createTime = now();
		families.put(family.familyID, family);
		addMember(family, adminID, adminID, "admin");
		return family;
	}

	public synchronized JSONObject addMember(Family family, String userID, String userName, String right) {
		JSONObject member = new JSONObject(true);
		member.put("userID", userID);
		member.put("userName", userName);
		member.put("nickName", userName);
		member.put("status", "1");
		member.put("right", right);
		family.users.put(userID, member);
		family.version++;
		return member;
	}

	/** Adds a device (with a new id when devID is null) to a family. */
	public synchronized Device addDevice(Family family, String devID, String devName, String bigType, String devType) {
		Device device = new Device();
		device.devID = devID == null ? newId("D") : devID;
		device.devName = devName;
		device.bigType = bigType;
		device.devType = devType;
		devices.put(device.devID, device);
		if (!family.deviceIDs.contains(device.devID)) {
			family.deviceIDs.add(device.devID);
		}
		family.version++;
		return device;
	}

	/** The families the user administers or belongs to, in creation order. */
	public synchronized List<Family> familiesOf(String userID) {
		List<Family> result = new ArrayList<Family>();
		for (Family family : families.values()) {
			if (userID != null && (userID.equals(family.adminID) || family.users.containsKey(userID))) {
				result.add(family);
			}
		}
		return result;
	}

	/** The family that holds the device, or null. */
	public synchronized Family familyOfDevice(String devID) {
		for (Family family : families.values()) {
			if (family.deviceIDs.contains(devID)) {
				return family;
			}
		}
		return null;
	}

	/** A device as the family list gives it (the app's FamilyInfoDevice). */
	public synchronized JSONObject deviceJson(Device device) {
		JSONObject json = new JSONObject(true);
		json.put("devID", device.devID);
		json.put("devName", device.devName);
		json.put("bigType", device.bigType);
		json.put("devType", device.devType);
		json.put("infraName", device.infraName);
		json.put("brand", device.brand);
		json.put("DevStatus", device.DevStatus);
		json.put("lastInst", device.lastInst);
		json.put("position", device.position);
		if (device.seed != null) {
			json.put("seed", device.seed);
		}
		return json;
	}

	/** A family as the family list gives it (the app's FamilyInfo). */
	public synchronized JSONObject familyJson(Family family) {
		JSONObject json = new JSONObject(true);
		json.put("_id", family.familyID);
		json.put("familyID", family.familyID);
		json.put("familyName", family.familyName);
		json.put("adminID", family.adminID);
		json.put("nickName", family.nickName);
		json.put("version", String.valueOf(family.version));
		json.put("wifiMAC", family.wifiMAC);
		json.put("createTime", family.createTime);
		json.put("position", family.position);
		json.put("base", family.base);
		JSONArray deviceArray = new JSONArray();
		for (String devID : family.deviceIDs) {
			Device device = devices.get(devID);
			if (device != null) {
				deviceArray.add(deviceJson(device));
			}
		}
		json.put("device", deviceArray);
		json.put("user", new JSONArray(new ArrayList<Object>(family.users.values())));
		return json;
	}

	// ------------------------ polling queues ------------------------

	private BlockingQueue<String> queue(String key) {
		synchronized (queues) {
			BlockingQueue<String> queue = queues.get(key);
			if (queue == null) {
				queue = new LinkedBlockingQueue<String>();
				queues.put(key, queue);
			}
			return queue;
		}
	}

	/** Queues a text for the device's next result query (GET sdps?sdid=sd<devID>). */
	public void publishDeviceResult(String devID, String text) {
		queue("sd" + devID).add(text);
	}

	/** Queues a text for the user's next message query (GET sups?suid=su<account>). */
	public void publishUserMessage(String account, String text) {
		BlockingQueue<String> queue = queue("su" + account);
		synchronized (queue) {
			queue.add(text);
			queue.notifyAll();
		}
	}

	/**
	 * As take, for the newest waiting poll of key only: a poll that starts lets an earlier one
	 * of that key go empty (an app that restarted its poll no longer reads the earlier one), so
	 * what is queued is not lost on it. Texts come in through publishUserMessage. Do not call it
	 * while holding the State's lock.
	 */
	public String takeNewest(String key, long timeoutMillis) throws InterruptedException {
		BlockingQueue<String> queue = queue(key);
		Object poll = new Object();
		synchronized (queue) {
			newestPolls.put(key, poll);
			queue.notifyAll();
			long end = System.currentTimeMillis() + timeoutMillis;
			try {
				while (newestPolls.get(key) == poll) {
					String text = queue.poll();
					long left = end - System.currentTimeMillis();
					if (text != null || left <= 0) {
						return text;
					}
					queue.wait(left);
				}
				return null;
			} finally {
				newestPolls.remove(key, poll);
			}
		}
	}

	/**
	 * Takes the oldest text queued under key (a query value such as "sd123"), waiting up to
	 * timeoutMillis; null when none came. Do not call it while holding the State's lock.
	 */
	public String take(String key, long timeoutMillis) throws InterruptedException {
		return queue(key).poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}
}
