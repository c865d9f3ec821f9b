/* Stands in for the business server's device interfaces, over the devices that DevicePlay plays:
 *  - AEA0 (an order to run now: actionID, inst; exeTime and duration empty): the device runs it;
 *    {"RTN": "AEB0" | "AEB2", "devID", "DevStatus", "msg": {"ID", "Content": the device's words}};
 *    the same answer is queued for the device result poll (sdps) once the device has reported.
 *  - A7A0 (words to a device: msg, possibly a device face "[制冷24度]"): the device takes the
 *    order the words give, "半小时后关" and the like later; {"RTN": "A7B0", "word", "devID",
 *    "DevStatus"}, or A7B2 without "word" when it is offline. Answers are worded as the family
 *    chose (ChatWordingModule).
 *  - D8A0 asking for the device's info, status or firmware ("return": "devName,devType,...",
 *    "DevStatus", "version"): {"RTN": "D8B0", "devCurrInfo": {...}}.
 *  - AFA0 with operMode n (the chat's "&G-n"): the device runs its preset mode n (AFB0; AFB2 with
 *    its words when it does not, or for a number it has no preset for).
 *  - F0A0 (devName, devType, infraType, model, brand, buyDay, devSerial and the rated powers):
 *    keeps them; a new type is pushed (N1A0). F0A0 with regIrDaRequest: the device learns the
 *    infrared type of the remote (its own when it is of the device's kind, else the catalogue's
 *    first of that kind) and, a moment later, pushes it as a new type (N1A0); F0B2 for a socket.
 *  - A9A0 "get": "devType" (the type catalogue), "infraType" (the infrared types of the devType,
 *    all of them without one), "infraTypeConfig" (the temperature range of an infrared type),
 *    "weather" (A9B2: none kept).
 *  - AWA0 (is newer firmware there) and AXA0 (upgrade to it).
 * A handler answers null for a variant that is another module's (a timed AEA0, an AFA0 without
 * operMode, a D8A0 for power history or sharing, an A7A0 or F0A0 to no known device). */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceModule implements StandInModule {

	/** The device types users pick from, with their big type. */
	static final String[][] TYPES = { { "空调", "KGHW" }, { "电视", "KGTV" }, { "空净", "KGKJ" },
			{ "空气净化器", "KGKJ" }, { "台灯", "KG" }, { "电灯", "KG" }, { "插座", "KG" }, { "开关", "KG" },
			{ "电风扇", "KG" }, { "热水器", "KG" }, { "饮水机", "KG" }, { "充电器", "KG" }, { "洗衣机", "KG" },
			{ "冰箱", "KG" } };

	/** Infrared code sets: name, big type, then for air conditioners min, max, auto, dry and fan ℃. */
	static final Object[][] INFRA = { { "变频空调码", "KGHW", 16, 32, -1, -1, -1 },
			{ "定频空调码", "KGHW", 16, 30, -1, -1, -1 }, { "柜式空调码", "KGHW", 16, 30, 25, -1, -1 },
			{ "挂式空调码", "KGHW", 17, 30, -1, -2, -2 }, { "标准净化器码", "KGKJ" }, { "静音净化器码", "KGKJ" },
			{ "液晶电视码", "KGTV" }, { "机顶盒电视码", "KGTV" } };

	/** How long the device takes to learn the remote's infrared type: the user presses a key. */
	static final long LEARN_MILLIS = 1500;

	/** The info fields F0A0 keeps and D8A0 returns, besides name, type and infrared type. */
	static final String[] INFO = { "model", "brand", "buyDay", "devSerial", "frequency", "coolingRatedPowerInput",
			"heatingRatedPowerInput", "coolingMaxPower", "heatingMaxPowerInput" };

	/** What the server keeps about devices besides State.Device. */
	public static class Infos {
		/** devID -> the info fields and "ROMVersion" */
		public final Map<String, JSONObject> byDevice = new HashMap<String, JSONObject>();
		/** the firmware the devices may upgrade to */
		public String latestRom = "2.1.0";
		/** city -> weather (url1, url2, city, area, temNow, stateDetailed, windState) */
		public final Map<String, JSONObject> weather = new HashMap<String, JSONObject>();
	}

	public static JSONObject info(State state, State.Device device) {
		Infos infos = state.part(Infos.class);
		JSONObject info = infos.byDevice.get(device.devID);
		if (info == null) {
			info = new JSONObject(true);
			for (String key : INFO) {
				info.put(key, "");
			}
			info.put("brand", device.brand);
			info.put("frequency", "定频");
			info.put("ROMVersion", infos.latestRom);
			infos.byDevice.put(device.devID, info);
		}
		return info;
	}

	/** The big type of a device type name: the catalogue's, else a name in it contains; else KG. */
	static String bigTypeOf(String devType) {
		for (String[] type : TYPES) {
			if (type[0].equals(devType)) {
				return type[1];
			}
		}
		for (String[] type : TYPES) {
			if (devType.contains(type[0])) {
				return type[1];
			}
		}
		return "KG";
	}

	/** The temperature range of the device's infrared type (the defaults when it has none). */
	static DevicePlay.Range rangeOf(String infraName) {
		DevicePlay.Range range = new DevicePlay.Range();
		Object[] infra = configOf(infraName);
		if (infra != null) {
			range.min = (Integer) infra[2];
			range.max = (Integer) infra[3];
			range.autoTemp = (Integer) infra[4];
			range.waterTemp = (Integer) infra[5];
			range.fanTemp = (Integer) infra[6];
		}
		return range;
	}

	/** The infrared type's row with its temperatures, or null when it has none. */
	private static Object[] configOf(String infraName) {
		for (Object[] infra : INFRA) {
			if (infra[0].equals(infraName) && infra.length > 2) {
				return infra;
			}
		}
		return null;
	}

	private static String text(JSONObject command, String key) {
		String value = command.getString(key);
		return value == null ? "" : value.trim();
	}

	/** The answer to an order: RTN, devID, DevStatus and the device's words. */
	static JSONObject orderAnswer(String rtn, State.Device device, String content) {
		JSONObject answer = StandInServer.answer(rtn, content);
		answer.put("devID", device.devID);
		answer.put("DevStatus", device.DevStatus);
		return answer;
	}

	@Override
	public void register(StandInServer server) {
		server.onCommand("AEA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				State.Device device = state.devices.get(text(command, "devID"));
				// a timed order (exeTime or duration) is the timings' business
				if (device == null || !text(command, "exeTime").isEmpty() || !text(command, "duration").isEmpty()) {
					return null;
				}
				DevicePlay.Outcome outcome = DevicePlay.run(state, device, text(command, "actionID"),
						text(command, "inst"), text(command, "sender"), rangeOf(device.infraName));
				final JSONObject answer = orderAnswer(outcome.done ? "AEB0" : "AEB2", device,
						ChatWordingModule.phrase(state, device.devID, text(command, "sender"), outcome.text));
				final State theState = state;
				final String devID = device.devID;
				DevicePlay.later(state, new Runnable() {
					@Override
					public void run() {
						// the result poll gives the newest result only
						try {
							while (theState.take("sd" + devID, 0) != null) {
								// an older result is dropped
							}
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
						theState.publishDeviceResult(devID, answer.toJSONString());
					}
				});
				return answer;
			}
		});
		server.onCommand("AFA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				// the scenes' AFA0 (operGroup) are the scene modules'
				if (!command.containsKey("operMode")) {
					return null;
				}
				State.Device device = state.devices.get(text(command, "devID"));
				if (device == null) {
					return StandInServer.answer("AFB2", "没有该设备");
				}
				String[] order = DevicePlay.preset(device, text(command, "operMode"));
				if (order == null) {
					return orderAnswer("AFB2", device, "没有预设模式" + text(command, "operMode"));
				}
				DevicePlay.Outcome outcome = DevicePlay.run(state, device, order[0], order[1], text(command, "sender"),
						rangeOf(device.infraName));
				return orderAnswer(outcome.done ? "AFB0" : "AFB2", device, outcome.text);
			}
		});
		server.onCommand("A7A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				State.Device device = state.devices.get(text(command, "devID"));
				if (device == null) {
					return null;
				}
				String sender = text(command, "sender");
				if (DevicePlay.OFFLINE.equals(device.DevStatus)) {
					return orderAnswer("A7B2", device, ChatWordingModule.phrase(state, device.devID, sender, "设备不在线"));
				}
				DevicePlay.sync(device);
				String word = ChatWordingModule.phrase(state, device.devID, sender,
						hear(state, device, text(command, "msg"), sender));
				JSONObject answer = orderAnswer("A7B0", device, word);
				answer.put("word", word);
				return answer;
			}
		});
		server.onCommand("D8A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				State.Device device = state.devices.get(text(command, "devID"));
				if (device == null || command.containsKey("list")) {
					return null;
				}
				JSONObject info = info(state, device);
				JSONObject current = new JSONObject(true);
				current.put("devID", device.devID);
				boolean mine = false;
				for (String field : text(command, "return").split(",")) {
					String name = field.trim();
					if ("devName".equals(name) || "devType".equals(name) || "bigType".equals(name)) {
						current.put(name, "devName".equals(name) ? device.devName
								: "devType".equals(name) ? device.devType : device.bigType);
					} else if ("infraName".equals(name) || "infraType".equals(name)) {
						current.put(name, device.infraName);
					} else if ("DevStatus".equals(name)) {
						current.put(name, device.DevStatus);
					} else if ("version".equals(name)) {
						JSONObject version = new JSONObject(true);
						version.put("ROMVersion", info.getString("ROMVersion"));
						current.put(name, version);
					} else if (info.containsKey(name)) {
						current.put(name, info.getString(name));
					} else {
						continue;
					}
					mine = true;
				}
				if (!mine) {
					return null;
				}
				JSONObject answer = StandInServer.answer("D8B0", "ok");
				answer.put("devID", device.devID);
				answer.put("devCurrInfo", current);
				return answer;
			}
		});
		server.onCommand("F0A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				State.Device device = state.devices.get(text(command, "devID"));
				if (device == null) {
					return null;
				}
				if (command.containsKey("regIrDaRequest")) {
					return learn(state, device, text(command, "regIrDaRequest"));
				}
				String devName = text(command, "devName");
				String devType = text(command, "devType");
				if (devName.isEmpty() || devType.isEmpty()) {
					return StandInServer.answer("F0B2", devName.isEmpty() ? "设备名称不能为空" : "设备类型不能为空");
				}
				String bigType = bigTypeOf(devType);
				String infraName = "KG".equals(bigType) ? "" : text(command, "infraType");
				boolean typeChanged = !devType.equals(device.devType) || !bigType.equals(device.bigType)
						|| !infraName.equals(device.infraName);
				device.devName = devName;
				device.devType = devType;
				JSONObject info = info(state, device);
				for (String key : INFO) {
					if (command.containsKey(key)) {
						info.put(key, text(command, key));
					}
				}
				device.brand = info.getString("brand");
				if (typeChanged) {
					if (!bigType.equals(device.bigType)) {
						// another appliance is plugged in: its state starts afresh
						device.status = new JSONObject();
						device.lastInst = new JSONObject();
						if (DevicePlay.ON.equals(device.DevStatus)) {
							device.DevStatus = DevicePlay.OFF;
						}
					}
					device.bigType = bigType;
					device.infraName = infraName;
					pushType(state, device);
				}
				State.Family family = state.familyOfDevice(device.devID);
				if (family != null) {
					family.version++;
				}
				return StandInServer.answer("F0B0", "保存成功");
			}
		});
		server.onCommand("A9A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				String get = text(command, "get");
				if ("devType".equals(get)) {
					JSONArray types = new JSONArray();
					for (String[] type : TYPES) {
						JSONObject item = new JSONObject(true);
						item.put("typeName", type[0]);
						item.put("bigType", type[1]);
						types.add(item);
					}
					JSONObject answer = StandInServer.answer("A9B0", "ok");
					answer.put("devType", types);
					return answer;
				}
				if ("infraType".equals(get)) {
					String devType = text(command, "devType");
					String bigType = bigTypeOf(devType);
					JSONArray names = new JSONArray();
					JSONArray all = new JSONArray();
					for (Object[] infra : INFRA) {
						// no device type named (the older add-device screen asks so): every infrared type
						if (devType.isEmpty() || bigType.equals(infra[1])) {
							names.add(infra[0]);
						}
						JSONObject item = new JSONObject(true);
						item.put("typeName", infra[0]);
						item.put("bigType", infra[1]);
						all.add(item);
					}
					JSONObject answer = StandInServer.answer("A9B0", "ok");
					answer.put("infraType", names);
					answer.put("infraType2", all);
					return answer;
				}
				if ("infraTypeConfig".equals(get)) {
					String infraName = text(command, "infraName");
					if (configOf(infraName) == null) {
						return StandInServer.answer("A9B2", "没有该红外类型的配置");
					}
					DevicePlay.Range range = rangeOf(infraName);
					JSONObject config = new JSONObject(true);
					config.put("minTemp", range.min);
					config.put("maxTemp", range.max);
					config.put("autoTemp", range.autoTemp);
					config.put("waterTemp", range.waterTemp);
					config.put("fanTemp", range.fanTemp);
					config.put("switchSame", true);
					JSONObject answer = StandInServer.answer("A9B0", "ok");
					answer.put("infraTypeConfig", config);
					return answer;
				}
				if ("weather".equals(get)) {
					State.Device device = state.devices.get(text(command, "devID"));
					String city = text(command, "city");
					if (city.isEmpty() && device != null && device.position != null) {
						city = device.position.getString("city") == null ? "" : device.position.getString("city");
					}
					JSONObject weather = state.part(Infos.class).weather.get(city);
					if (weather == null) {
						return StandInServer.answer("A9B2", "暂无天气信息");
					}
					JSONObject answer = StandInServer.answer("A9B0", "ok");
					answer.put("weather", weather);
					return answer;
				}
				return null;
			}
		});
		server.onCommand("AWA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				State.Device device = state.devices.get(text(command, "devID"));
				if (device == null) {
					return null;
				}
				String latest = state.part(Infos.class).latestRom;
				if (latest.equals(info(state, device).getString("ROMVersion"))) {
					return StandInServer.answer("AWB2", "已是最新版本");
				}
				return StandInServer.answer("AWB0", "有新固件 " + latest);
			}
		});
		server.onCommand("AXA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				State.Device device = state.devices.get(text(command, "devID"));
				if (device == null) {
					return null;
				}
				if (DevicePlay.OFFLINE.equals(device.DevStatus)) {
					return StandInServer.answer("AXB2", "设备不在线");
				}
				String latest = state.part(Infos.class).latestRom;
				info(state, device).put("ROMVersion", latest);
				FamilyPushes.message(state, device.devID, "固件已升级到 " + latest);
				return StandInServer.answer("AXB0", "固件升级中");
			}
		});
	}

	/** Tells the family the device's type and infrared type (N1A0). */
	private static void pushType(State state, State.Device device) {
		JSONObject changed = new JSONObject(true);
		changed.put("CMD", "N1A0");
		changed.put("uptime", FamilyPushes.pushTime());
		changed.put("devID", device.devID);
		changed.put("devType", device.devType);
		changed.put("infratype", device.infraName);
		changed.put("bigType", device.bigType);
		FamilyPushes.status(state, device.devID, changed);
	}

	/**
	 * The device listens for the remote's key: a moment later it has learned the remote's infrared
	 * type (its own when that is of its kind, else the catalogue's first of its kind), keeps it and
	 * pushes it as a new type. Learning ends unheard when another appliance is plugged in meanwhile.
	 */
	private static JSONObject learn(final State state, final State.Device device, String requested) {
		String own = null;
		String first = null;
		for (Object[] infra : INFRA) {
			if (infra[1].equals(device.bigType)) {
				first = first == null ? (String) infra[0] : first;
				own = infra[0].equals(device.infraName) ? device.infraName : own;
			}
		}
		if (first == null) {
			return StandInServer.answer("F0B2", "该设备没有红外类型");
		}
		final String learned = own != null ? own : first;
		DevicePlay.status(device).put("learning", requested);
		DevicePlay.later(state, new Runnable() {
			@Override
			public void run() {
				if (device.status.remove("learning") == null) {
					return;
				}
				device.infraName = learned;
				State.Family family = state.familyOfDevice(device.devID);
				if (family != null) {
					family.version++;
				}
				pushType(state, device);
			}
		}, LEARN_MILLIS);
		return StandInServer.answer("F0B0", "请按遥控器开关键");
	}

	// ------------------------ words ------------------------

	private static final Pattern LATER = Pattern.compile("(半|一|1|两|2)个?小时后(开|关)");
	private static final Pattern DEGREES = Pattern.compile("(\\d{2})度");

	/**
	 * What the device does with words: an order it runs now or later; its answer. Words it has no
	 * order for are answered as not understood.
	 */
	private String hear(final State state, final State.Device device, String msg, final String sender) {
		String words = msg.replace("[", "").replace("]", "").trim();
		Matcher later = LATER.matcher(words);
		if (later.find()) {
			final boolean on = "开".equals(later.group(2));
			String amount = later.group(1);
			int minutes = "半".equals(amount) ? 30 : "一".equals(amount) || "1".equals(amount) ? 60 : 120;
			DevicePlay.later(state, new Runnable() {
				@Override
				public void run() {
					DevicePlay.sync(device);
					if ("KGTV".equals(device.bigType) && DevicePlay.isOn(device) == on) {
						return;
					}
					String[] order = switchOrder(device, on);
					DevicePlay.Outcome outcome = DevicePlay.run(state, device, order[0], order[1], sender,
							rangeOf(device.infraName));
					FamilyPushes.message(state, device.devID, "定时" + (outcome.done ? "已执行：" : "未执行：")
							+ outcome.text);
				}
			}, minutes * 60000L);
			return "好的，" + ("半".equals(amount) ? "半小时" : minutes / 60 + "小时") + "后" + (on ? "开启" : "关闭");
		}
		String[] order = orderOf(device, words);
		if (order != null && "T_ONOFF".equals(order[1]) && DevicePlay.isOn(device) == words.contains("开")) {
			return DevicePlay.isOn(device) ? "电视已是打开的" : "电视已是关着的";
		}
		if (order == null) {
			return "抱歉，没听懂“" + msg + "”";
		}
		return DevicePlay.run(state, device, order[0], order[1], sender, rangeOf(device.infraName)).text;
	}

	/** The order that switches the device on or off. */
	static String[] switchOrder(State.Device device, boolean on) {
		if ("KGHW".equals(device.bigType)) {
			return new String[] { "6", on ? "1FFFFF" : "0" };
		}
		if ("KGKJ".equals(device.bigType)) {
			return new String[] { "6", on ? "T_ON" : "T_OFF" };
		}
		if ("KGTV".equals(device.bigType)) {
			// the TV's remote has one key for both
			return new String[] { "6", "T_ONOFF" };
		}
		return new String[] { on ? "2" : "0", "" };
	}

	/** The order (action id, instruction) that words give for the device, or null. */
	static String[] orderOf(State.Device device, String words) {
		boolean off = words.contains("关") && !words.contains("开关");
		boolean on = words.contains("开") && !off;
		if (!"KGHW".equals(device.bigType)) {
			if (off || on) {
				return switchOrder(device, on);
			}
			if ("KGKJ".equals(device.bigType)) {
				return words.contains("自动") ? new String[] { "6", "T_AUTO" }
						: words.contains("睡眠") ? new String[] { "6", "T_SLEEP" }
								: words.contains("风") ? new String[] { "6", "T_FANSPEED" } : null;
			}
			if ("KGTV".equals(device.bigType)) {
				return words.contains("静音") ? new String[] { "6", "T_MUTE" }
						: words.contains("频道") || words.contains("换台")
								? new String[] { "6", words.contains("-") || words.contains("上") ? "T_P-" : "T_P+" }
								: words.contains("声音") || words.contains("音量")
										? new String[] { "6", words.contains("小") || words.contains("-") ? "T_V-" : "T_V+" }
										: null;
			}
			return null;
		}
		if (off) {
			return new String[] { "6", "0" };
		}
		JSONObject s = DevicePlay.status(device);
		int mode = s.getIntValue("mode");
		int temp = s.getIntValue("temp");
		int speed = s.getIntValue("speed");
		int direction = s.getIntValue("direction");
		DevicePlay.Range range = rangeOf(device.infraName);
		boolean heard = on;
		// "自动风速", "低风向": the wind words are read apart from the mode and speed words
		String speedWords = words;
		for (String direction_ : DevicePlay.DIRECTIONS) {
			speedWords = speedWords.replace(direction_, "");
		}
		String modeWords = speedWords;
		for (String speed_ : DevicePlay.SPEEDS) {
			modeWords = modeWords.replace(speed_, "");
		}
		for (int i = 0; i < DevicePlay.MODES.length; i++) {
			if (modeWords.contains(DevicePlay.MODES[i])) {
				mode = i;
				heard = true;
			}
		}
		Matcher degrees = DEGREES.matcher(words);
		if (degrees.find()) {
			temp = Integer.parseInt(degrees.group(1));
			heard = true;
		}
		if (words.contains("舒适") && !words.contains("风舒适")) {
			mode = 1;
			temp = 26;
			speed = 0;
			heard = true;
		}
		if (words.contains("好热")) {
			mode = 1;
			temp = Math.max(range.min, temp - 1);
			heard = true;
		}
		if (words.contains("好冷")) {
			mode = mode == 1 ? 1 : 2;
			temp = Math.min(range.max, temp + 1);
			heard = true;
		}
		for (int i = 0; i < DevicePlay.DIRECTIONS.length; i++) {
			if (words.contains(DevicePlay.DIRECTIONS[i])) {
				direction = i;
				heard = true;
			}
		}
		for (int i = 0; i < DevicePlay.SPEEDS.length; i++) {
			if (speedWords.contains(DevicePlay.SPEEDS[i])) {
				speed = i;
				heard = true;
			}
		}
		if (words.contains("风大了")) {
			speed = speed <= 1 ? 1 : speed - 1;
			heard = true;
		} else if (words.contains("风小了")) {
			speed = speed == 0 ? 3 : Math.min(3, speed + 1);
			heard = true;
		} else if (words.contains("风高了")) {
			direction = direction <= 1 ? 1 : direction - 1;
			heard = true;
		} else if (words.contains("风低了")) {
			direction = direction == 0 ? 3 : Math.min(3, direction + 1);
			heard = true;
		} else if (words.contains("风舒适")) {
			speed = 0;
			direction = 0;
			heard = true;
		}
		return heard ? new String[] { "6", DevicePlay.airInst(1, mode, temp, speed, direction) } : null;
	}
}
