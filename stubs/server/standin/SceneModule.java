/* Stands in for the business server's scenes ("模式"): a named list of device commands that a user
 * saves for a kind of device and switches on for a device, once or on chosen week days.
 *  - ADA0 {devType, groupName, note, instList:[{inst, exeTime "HHmm" | duration seconds}]}: saves
 *    a scene of the sender (ADB0; ADB2 without a name or commands);
 *  - ACA0 {devID, devType}: the sender's scenes of that kind, each with the week days it is on
 *    for the device ("cycleList", empty when off) (ACB0 "list");
 *  - AFA0 {devID, operGroup, cycleList}: a non-empty cycleList switches the scene on for the
 *    device: its commands go to Orders, one given a time at that time of day (tomorrow when it
 *    has passed), the ones given delays one after another from now ("0" at once); with week days
 *    (0 Sunday .. 6 Saturday; 7 alone is once) they come back on each of them. An empty
 *    cycleList switches it off and drops its waiting commands (AFB0; AFB2 for an unknown scene
 *    or device). An AFA0 with "operMode" (a device's own preset) or without "cycleList" (the
 *    older scene list's run) is not this module's;
 *  - AHA0 {operGroup}: deletes a scene of the sender and its waiting commands (AHB0; AHB2). */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SceneModule implements StandInModule {

	/** One scene. */
	public static class Scene {
		public String operGroup;
		public String groupName;
		public String note;
		public String devType;
		public String sender;
		public JSONArray instList = new JSONArray();
		/** device -> the week days the scene is on for it */
		public final Map<String, List<Integer>> cycles = new LinkedHashMap<String, List<Integer>>();
	}

	/** The scenes of the server, a state part. */
	public static class Scenes {
		public final List<Scene> list = new ArrayList<Scene>();

		public Scene find(String operGroup) {
			for (Scene scene : list) {
				if (scene.operGroup.equals(operGroup)) {
					return scene;
				}
			}
			return null;
		}
	}

	@Override
	public void register(StandInServer server) {
		server.onCommand("ADA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				return save(command, state);
			}
		});
		server.onCommand("ACA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				return list(command, state);
			}
		});
		server.onCommand("AFA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				if (command.get("operGroup") == null || !command.containsKey("cycleList")) {
					return null;
				}
				return execute(command, state, System.currentTimeMillis());
			}
		});
		server.onCommand("AHA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				Scenes scenes = state.part(Scenes.class);
				Scene scene = scenes.find(String.valueOf(command.getString("operGroup")));
				if (scene == null || !scene.sender.equals(command.getString("sender"))) {
					return StandInServer.answer("AHB2", "没有该情景");
				}
				scenes.list.remove(scene);
				state.part(Orders.class).cancelScene(null, scene.operGroup);
				return StandInServer.answer("AHB0", "已删除");
			}
		});
	}

	static JSONObject save(JSONObject command, State state) {
		String name = command.getString("groupName");
		JSONArray instList = command.getJSONArray("instList");
		if (name == null || name.trim().isEmpty()) {
			return StandInServer.answer("ADB2", "请填写情景名称");
		}
		if (instList == null || instList.isEmpty()) {
			return StandInServer.answer("ADB2", "情景没有指令");
		}
		Scene scene = new Scene();
		scene.operGroup = state.newId("G");
		scene.groupName = name.trim();
		scene.note = command.getString("note") == null ? "" : command.getString("note");
		scene.devType = command.getString("devType") == null ? "" : command.getString("devType");
		scene.sender = String.valueOf(command.getString("sender"));
		for (int i = 0; i < instList.size(); i++) {
			JSONObject given = instList.getJSONObject(i);
			JSONObject inst = new JSONObject(true);
			inst.put("inst", given.getString("inst") == null ? "" : given.getString("inst"));
			inst.put("actionID", given.getString("actionID") == null ? "" : given.getString("actionID"));
			inst.put("exeTime", given.getString("exeTime") == null ? "" : given.getString("exeTime"));
			inst.put("duration", given.getString("duration") == null ? "" : given.getString("duration"));
			scene.instList.add(inst);
		}
		state.part(Scenes.class).list.add(scene);
		JSONObject answer = StandInServer.answer("ADB0", "已保存");
		answer.put("operGroup", scene.operGroup);
		return answer;
	}

	static JSONObject list(JSONObject command, State state) {
		String sender = command.getString("sender");
		String devType = command.getString("devType");
		String devID = command.getString("devID");
		JSONArray list = new JSONArray();
		for (Scene scene : state.part(Scenes.class).list) {
			if (scene.sender.equals(sender) && (devType == null || devType.equals(scene.devType))) {
				JSONObject json = new JSONObject(true);
				json.put("operGroup", scene.operGroup);
				json.put("groupName", scene.groupName);
				json.put("note", scene.note);
				json.put("sender", scene.sender);
				json.put("devType", scene.devType);
				json.put("instList", scene.instList);
				List<Integer> days = devID == null ? null : scene.cycles.get(devID);
				json.put("cycleList", days == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(days)));
				list.add(json);
			}
		}
		JSONObject answer = StandInServer.answer("ACB0", "ok");
		answer.put("list", list);
		return answer;
	}

	static JSONObject execute(JSONObject command, State state, long now) {
		Scene scene = state.part(Scenes.class).find(command.getString("operGroup"));
		if (scene == null) {
			return StandInServer.answer("AFB2", "没有该情景");
		}
		State.Device device = state.devices.get(command.getString("devID"));
		if (device == null) {
			return StandInServer.answer("AFB2", "没有该设备");
		}
		Orders orders = state.part(Orders.class);
		orders.cancelScene(device.devID, scene.operGroup);
		List<Integer> days = new ArrayList<Integer>();
		JSONArray cycle = command.getJSONArray("cycleList");
		for (int i = 0; cycle != null && i < cycle.size(); i++) {
			days.add(cycle.getInteger(i));
		}
		if (days.isEmpty()) {
			scene.cycles.remove(device.devID);
			return StandInServer.answer("AFB0", "情景已关闭");
		}
		if (DevicePlay.OFFLINE.equals(device.DevStatus)) {
			return StandInServer.answer("AFB2", "设备不在线");
		}
		scene.cycles.put(device.devID, days);
		List<Integer> repeat = new ArrayList<Integer>(days);
		for (Iterator<Integer> it = repeat.iterator(); it.hasNext();) {
			int day = it.next();
			if (day < 0 || day > 6) {
				it.remove();
			}
		}
		queue(scene, device, command.getString("sender"), repeat, orders, now);
		orders.runDue(state, now);
		return StandInServer.answer("AFB0", "情景已打开");
	}

	/**
	 * Queues the scene's commands for the device, as sender: delays one after another from now,
	 * times of day at their next time, repeated on the week days of repeat (0..6; none: once).
	 */
	static void queue(Scene scene, State.Device device, String sender, List<Integer> repeat, Orders orders, long now) {
		long delayed = now;
		for (int i = 0; i < scene.instList.size(); i++) {
			JSONObject inst = scene.instList.getJSONObject(i);
			Orders.Order order = new Orders.Order();
			order.devID = device.devID;
			order.inst = inst.getString("inst");
			order.actionID = inst.getString("actionID");
			if ("KG".equals(device.bigType) && order.actionID.isEmpty()) {
				// a socket takes its command as the action
				order.actionID = order.inst;
				order.inst = "";
			} else if (order.actionID.isEmpty()) {
				order.actionID = "6";
			}
			order.sender = sender;
			order.operGroup = scene.operGroup;
			order.repeatDays = repeat;
			String exeTime = inst.getString("exeTime");
			if (exeTime.isEmpty()) {
				delayed += seconds(inst.getString("duration")) * 1000;
				order.when = delayed;
				order.duration = inst.getString("duration");
			} else {
				order.when = timeOfDay(exeTime, now);
			}
			if (order.when < 0) {
				continue;
			}
			orders.add(order);
		}
	}

	private static long seconds(String duration) {
		try {
			return Math.max(0, Long.parseLong(duration.trim()));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** "HHmm" (or "HH:mm") today, or tomorrow when it has passed; -1 when it is no time. */
	static long timeOfDay(String hhmm, long now) {
		String t = hhmm.replace(":", "");
		if (t.length() != 4) {
			return -1;
		}
		int hour;
		int minute;
		try {
			hour = Integer.parseInt(t.substring(0, 2));
			minute = Integer.parseInt(t.substring(2));
		} catch (NumberFormatException e) {
			return -1;
		}
		if (hour > 23 || minute > 59) {
			return -1;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.getTimeInMillis() < now - 60000) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis();
	}
}
