/* Stands in for the devices themselves: a socket (KG) that switches what is plugged in, and the
 * infrared blasters that work an air conditioner (KGHW), an air purifier (KGKJ) or a TV (KGTV).
 * Each keeps its state in State.Device.status; an order (action id and instruction, the codes
 * of the app's AirCmdBuilder) changes it as the appliance would, the device then reports what it
 * now runs (lastInst, N5A0) and, when its status changed, its status (DevStatus, N0A0) to every
 * member of its family; the power it draws is metered (PowerUse). Status codes: A002 offline (no
 * power), A003 online and off, A004 on. Power and an air conditioner's settings are read from the
 * status and last instruction, which may also be set directly (State.addDevice, tests). Each kind
 * has a few numbered preset modes, each one of its orders. Used by DeviceModule and by any module
 * that drives devices. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class DevicePlay {

	public static final String OFFLINE = "A002";
	public static final String OFF = "A003";
	public static final String ON = "A004";

	static final String[] MODES = { "自动", "制冷", "制热", "除湿", "送风" };
	static final String[] SPEEDS = { "自动风速", "低风", "中风", "高风" };
	static final String[] DIRECTIONS = { "自动风向", "低风向", "中风向", "高风向" };

	/**
	 * The devices' own preset modes by kind, numbered from 1 (AFA0 "operMode"), each an order
	 * (action id, instruction) the device takes: a socket on, off; an air conditioner cooling
	 * 26℃, heating 22℃, sleep (cooling 27℃, low wind), off; a purifier on, auto, sleep, off; a
	 * TV on or off, mute.
	 */
	private static final Map<String, String[][]> PRESETS = Map.of(
			"KG", new String[][] { { "2", "" }, { "0", "" } },
			"KGHW", new String[][] { { "6", "110A00" }, { "6", "120600" }, { "6", "110B10" }, { "6", "0" } },
			"KGKJ", new String[][] { { "6", "T_ON" }, { "6", "T_AUTO" }, { "6", "T_SLEEP" }, { "6", "T_OFF" } },
			"KGTV", new String[][] { { "6", "T_ONOFF" }, { "6", "T_MUTE" } });

	/** How long after the server answers an order the device reports what it ran. */
	public static final long REPORT_DELAY_MILLIS = 600;

	private static final ScheduledExecutorService REPORTS = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "device reports");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** What an order came to: done or refused, and the device's words about it. */
	public static class Outcome {
		public final boolean done;
		public final String text;

		Outcome(boolean done, String text) {
			this.done = done;
			this.text = text;
		}
	}

	private DevicePlay() {
	}

	/** Temperature range and fixed temperatures of an infrared type (see DeviceModule). */
	public static class Range {
		public int min = 16;
		public int max = 32;
		/** the fixed ℃ of auto, dry and fan mode; -1 or -2 when the user sets it */
		public int autoTemp = -1;
		public int waterTemp = -1;
		public int fanTemp = -1;
	}

	// ------------------------ state ------------------------

	/**
	 * Brings the device's own state in step with its status and last instruction, which may be
	 * set directly too: power from DevStatus, an air conditioner's fields
	 * from its six-character instruction. Returns the state.
	 */
	public static JSONObject sync(State.Device device) {
		JSONObject s = device.status;
		s.put("power", ON.equals(device.DevStatus) ? 1 : 0);
		String last = device.lastInst == null ? null : device.lastInst.getString("inst");
		if ("KGHW".equals(device.bigType) && last != null && last.matches("[0-2][0-4][0-9A-Fa-f]{2}[0-3][0-9]")) {
			s.put("mode", last.charAt(1) - '0');
			s.put("temp", 16 + Integer.parseInt(last.substring(2, 4), 16));
			s.put("speed", last.charAt(4) - '0');
			s.put("direction", last.charAt(5) - '0');
		}
		return status(device);
	}

	/** The device's own state, with the defaults of its kind filled in. */
	public static JSONObject status(State.Device device) {
		JSONObject s = device.status;
		if (!s.containsKey("power")) {
			s.put("power", ON.equals(device.DevStatus) ? 1 : 0);
		}
		if ("KGHW".equals(device.bigType)) {
			putDefault(s, "mode", 0);
			putDefault(s, "temp", 24);
			putDefault(s, "speed", 0);
			putDefault(s, "direction", 0);
		} else if ("KGKJ".equals(device.bigType)) {
			putDefault(s, "speed", 1);
			putDefault(s, "mode", "manual");
		} else if ("KGTV".equals(device.bigType)) {
			putDefault(s, "channel", 1);
			putDefault(s, "volume", 10);
			putDefault(s, "muted", false);
			putDefault(s, "source", "TV");
		}
		return s;
	}

	private static void putDefault(JSONObject s, String key, Object value) {
		if (!s.containsKey(key)) {
			s.put(key, value);
		}
	}

	public static boolean isOn(State.Device device) {
		return status(device).getIntValue("power") == 1;
	}

	/**
	 * What the device runs now, as the app keeps a last instruction: for a socket its switch
	 * code ("2" on, "0" off), for an air conditioner the six characters power, mode, two hex
	 * digits of (℃ - 16), speed, direction; for the others the last infrared key sent.
	 */
	public static String currentInst(State.Device device) {
		JSONObject s = status(device);
		if ("KGHW".equals(device.bigType)) {
			return airInst(s.getIntValue("power"), s.getIntValue("mode"), s.getIntValue("temp"),
					s.getIntValue("speed"), s.getIntValue("direction"));
		}
		if ("KGKJ".equals(device.bigType) || "KGTV".equals(device.bigType)) {
			String key = s.getString("lastKey");
			return key == null ? "" : key;
		}
		return isOn(device) ? "2" : "0";
	}

	static String airInst(int power, int mode, int temp, int speed, int direction) {
		return "" + power + mode + String.format(Locale.US, "%02X", temp - 16) + speed + direction;
	}

	// ------------------------ orders ------------------------

	/** The order (action id, instruction) of the device's preset mode number operMode, or null. */
	public static String[] preset(State.Device device, String operMode) {
		String[][] presets = PRESETS.get(device.bigType);
		int n;
		try {
			n = Integer.parseInt(operMode.trim());
		} catch (RuntimeException e) {
			return null;
		}
		return presets == null || n < 1 || n > presets.length ? null : presets[n - 1];
	}

	/**
	 * Runs one order from sender (a user id): actionID "6" sends the infrared instruction inst,
	 * another action id with no instruction switches the socket ("0" off, anything else on).
	 * An offline device or an order the appliance does not take changes nothing; a done order is
	 * recorded. Either way the device reports to the family a moment later (an offline one does
	 * not). Call while holding the state's lock.
	 */
	public static Outcome run(final State state, final State.Device device, String actionID, String inst,
			String sender, Range range) {
		if (OFFLINE.equals(device.DevStatus)) {
			return new Outcome(false, "设备不在线");
		}
		String action = actionID == null ? "" : actionID.trim();
		String code = inst == null ? "" : inst.trim();
		String before = device.DevStatus;
		sync(device);
		Outcome outcome;
		if (!"6".equals(action) && code.isEmpty() && !action.isEmpty()) {
			outcome = socket(device, !"0".equals(action));
		} else if (!"6".equals(action)) {
			outcome = new Outcome(false, "指令无效：" + action + (code.isEmpty() ? "" : "-" + code));
		} else if ("KGHW".equals(device.bigType)) {
			outcome = air(device, code, range == null ? new Range() : range);
		} else if ("KGKJ".equals(device.bigType)) {
			outcome = purifier(device, code);
		} else if ("KGTV".equals(device.bigType)) {
			outcome = tv(device, code);
		} else {
			outcome = new Outcome(false, "该设备不支持红外指令");
		}
		if (outcome.done) {
			device.DevStatus = isOn(device) ? ON : OFF;
			record(device, sender);
			if (!device.DevStatus.equals(before)) {
				state.part(PowerUse.class).switched(device.devID, ON.equals(device.DevStatus), System.currentTimeMillis());
			}
		}
		final String statusBefore = before;
		later(state, new Runnable() {
			@Override
			public void run() {
				report(state, device, statusBefore);
			}
		});
		return outcome;
	}

	/**
	 * Runs what the device does once the server has answered the order (its report), holding
	 * the state's lock: the app takes a report only for an order it has its answer to.
	 */
	public static void later(final State state, final Runnable report) {
		later(state, report, REPORT_DELAY_MILLIS);
	}

	/** Runs what the device does after delayMillis, holding the state's lock. */
	public static void later(final State state, final Runnable work, long delayMillis) {
		REPORTS.schedule(new Runnable() {
			@Override
			public void run() {
				synchronized (state) {
					work.run();
				}
			}
		}, delayMillis, TimeUnit.MILLISECONDS);
	}

	/** The socket's relay: what is plugged in gets power or loses it; an appliance keeps its settings. */
	private static Outcome socket(State.Device device, boolean on) {
		status(device).put("power", on ? 1 : 0);
		if ("KGHW".equals(device.bigType)) {
			return new Outcome(true, on ? "已开机：" + airText(status(device)) : "已关机");
		}
		return new Outcome(true, on ? "已打开" : "已关闭");
	}

	/** An air conditioner's six-character instruction ("F" = unchanged), or "0" for off. */
	private static Outcome air(State.Device device, String inst, Range range) {
		JSONObject s = status(device);
		if ("0".equals(inst)) {
			s.put("power", 0);
			return new Outcome(true, "已关机");
		}
		if (inst.length() != 6) {
			return new Outcome(false, "指令无效：" + inst);
		}
		String upper = inst.toUpperCase(Locale.US);
		int power = field(upper.substring(0, 1), s.getIntValue("power"), 2);
		int mode = field(upper.substring(1, 2), s.getIntValue("mode"), 4);
		int speed = field(upper.substring(4, 5), s.getIntValue("speed"), 3);
		int direction = field(upper.substring(5, 6), s.getIntValue("direction"), 9);
		int temp;
		String tt = upper.substring(2, 4);
		if ("FF".equals(tt)) {
			temp = s.getIntValue("temp");
		} else {
			try {
				temp = 16 + Integer.parseInt(tt, 16);
			} catch (NumberFormatException e) {
				temp = -1;
			}
		}
		if (power < 0 || mode < 0 || speed < 0 || direction < 0 || temp < 16) {
			return new Outcome(false, "指令无效：" + inst);
		}
		int fixed = mode == 0 ? range.autoTemp : mode == 3 ? range.waterTemp : mode == 4 ? range.fanTemp : -1;
		if (fixed >= 0) {
			temp = fixed;
		} else if (temp < range.min || temp > range.max) {
			return new Outcome(false, "温度超出范围（" + range.min + "-" + range.max + "℃）");
		}
		// standby (2) is off with the settings kept
		s.put("power", power == 1 ? 1 : 0);
		s.put("mode", mode);
		s.put("temp", temp);
		s.put("speed", speed);
		s.put("direction", direction);
		return new Outcome(true, power == 1 ? "已开机：" + airText(s) : "已关机");
	}

	/** One digit 0..max, "F" for unchanged; -1 when it is neither. */
	private static int field(String c, int current, int max) {
		if ("F".equals(c)) {
			return current;
		}
		if (c.length() == 1 && Character.isDigit(c.charAt(0)) && c.charAt(0) - '0' <= max) {
			return c.charAt(0) - '0';
		}
		return -1;
	}

	static String airText(JSONObject s) {
		return MODES[s.getIntValue("mode")] + " " + s.getIntValue("temp") + "℃ " + SPEEDS[s.getIntValue("speed")] + " "
				+ (s.getIntValue("direction") < DIRECTIONS.length ? DIRECTIONS[s.getIntValue("direction")]
						: "风向" + s.getIntValue("direction"));
	}

	private static Outcome purifier(State.Device device, String key) {
		JSONObject s = status(device);
		boolean on = isOn(device);
		if ("T_ON".equals(key) || "T_OFF".equals(key) || "T_ONOFF".equals(key)) {
			boolean next = "T_ONOFF".equals(key) ? !on : "T_ON".equals(key);
			s.put("power", next ? 1 : 0);
			s.put("lastKey", key);
			return new Outcome(true, next ? "净化器已开启" : "净化器已关闭");
		}
		if (!"T_FANSPEED".equals(key) && !"T_AUTO".equals(key) && !"T_SLEEP".equals(key)) {
			return new Outcome(false, "指令无效：" + key);
		}
		if (!on) {
			return new Outcome(false, "净化器未开启");
		}
		s.put("lastKey", key);
		if ("T_FANSPEED".equals(key)) {
			int speed = s.getIntValue("speed") % 3 + 1;
			s.put("speed", speed);
			s.put("mode", "manual");
			return new Outcome(true, "风速" + speed + "档");
		}
		s.put("mode", "T_AUTO".equals(key) ? "auto" : "sleep");
		return new Outcome(true, "T_AUTO".equals(key) ? "自动模式" : "睡眠模式");
	}

	private static Outcome tv(State.Device device, String key) {
		JSONObject s = status(device);
		if ("T_ONOFF".equals(key)) {
			boolean next = !isOn(device);
			s.put("power", next ? 1 : 0);
			s.put("lastKey", key);
			return new Outcome(true, next ? "电视已打开" : "电视已关闭");
		}
		if (!key.matches("T_(AVTV|P\\+|P-|MUTE|V\\+|V-)")) {
			return new Outcome(false, "指令无效：" + key);
		}
		if (!isOn(device)) {
			return new Outcome(false, "电视未开启");
		}
		s.put("lastKey", key);
		if ("T_AVTV".equals(key)) {
			s.put("source", "TV".equals(s.getString("source")) ? "AV" : "TV");
			return new Outcome(true, "信号源：" + s.getString("source"));
		}
		if (key.startsWith("T_P")) {
			int channel = (s.getIntValue("channel") + (key.endsWith("+") ? 1 : 98)) % 99;
			s.put("channel", channel == 0 ? 99 : channel);
			return new Outcome(true, "频道 " + s.getIntValue("channel"));
		}
		if ("T_MUTE".equals(key)) {
			s.put("muted", !s.getBooleanValue("muted"));
			return new Outcome(true, s.getBooleanValue("muted") ? "已静音" : "取消静音");
		}
		int volume = Math.max(0, Math.min(30, s.getIntValue("volume") + (key.endsWith("+") ? 1 : -1)));
		s.put("volume", volume);
		s.put("muted", false);
		return new Outcome(true, "音量 " + volume);
	}

	// ------------------------ reports ------------------------

	/** Keeps what the device now runs as its last instruction (a socket's as its action). */
	private static void record(State.Device device, String sender) {
		String actionID = "KG".equals(device.bigType) ? currentInst(device) : "6";
		JSONObject last = new JSONObject(true);
		last.put("sender", sender == null ? "" : sender);
		last.put("upTime", State.now());
		last.put("exeTime", "");
		last.put("actionID", actionID);
		last.put("inst", currentInst(device));
		device.lastInst = last;
	}

	/**
	 * Tells the family what the device runs now (N5A0: a socket's state in actionID, an
	 * appliance's in inst) and, when its status is no longer statusBefore, its status (N0A0).
	 */
	public static void report(State state, State.Device device, String statusBefore) {
		String uptime = FamilyPushes.pushTime();
		JSONObject ran = new JSONObject(true);
		ran.put("CMD", "N5A0");
		ran.put("uptime", uptime);
		ran.put("devID", device.devID);
		if ("KG".equals(device.bigType)) {
			ran.put("actionID", currentInst(device));
			ran.put("inst", "");
		} else {
			ran.put("actionID", "6");
			ran.put("inst", currentInst(device));
		}
		FamilyPushes.status(state, device.devID, ran);
		if (!device.DevStatus.equals(statusBefore)) {
			pushStatus(state, device);
		}
	}

	/** The device's status push (N0A0). */
	public static void pushStatus(State state, State.Device device) {
		JSONObject status = new JSONObject(true);
		status.put("CMD", "N0A0");
		status.put("uptime", FamilyPushes.pushTime());
		status.put("devID", device.devID);
		status.put("devStatus", device.DevStatus);
		status.put("level", isOn(device) ? "1" : "0");
		FamilyPushes.status(state, device.devID, status);
	}

	/**
	 * A change on the device's side: it loses power or its connection (offline), comes back, or
	 * what is plugged in is switched by hand. The family is told.
	 */
	public static void deviceSide(State state, State.Device device, String devStatus) {
		synchronized (state) {
			String before = device.DevStatus;
			sync(device);
			if (ON.equals(devStatus) != ON.equals(before)) {
				state.part(PowerUse.class).switched(device.devID, ON.equals(devStatus), System.currentTimeMillis());
			}
			if (ON.equals(devStatus) || OFF.equals(devStatus)) {
				status(device).put("power", ON.equals(devStatus) ? 1 : 0);
				record(device, "");
			}
			device.DevStatus = devStatus;
			if (!devStatus.equals(before)) {
				pushStatus(state, device);
			}
		}
	}
}
