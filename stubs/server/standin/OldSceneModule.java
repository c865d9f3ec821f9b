/* Stands in for the business server's running of a scene once, as the older scene screen
 * (Model2Activity) sends it: AFA0 {devID, operGroup, startTime ""} without "cycleList". The
 * scene's commands go to Orders for the device, the ones given delays one after another from now
 * ("0" at once), the ones given a time of day at that time (tomorrow when it has passed); the
 * scene's week days stay as they were (AFB0; AFB2 for an unknown scene or device, or a device
 * without power). Other AFA0 forms are SceneModule's. */
package standin;

import com.alibaba.fastjson.JSONObject;

public class OldSceneModule implements StandInModule {

	@Override
	public void register(StandInServer server) {
		server.onCommand("AFA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				if (command.get("operGroup") == null || command.containsKey("cycleList")
						|| !"".equals(command.getString("startTime"))) {
					return null;
				}
				return runOnce(command, state, System.currentTimeMillis());
			}
		});
	}

	static JSONObject runOnce(JSONObject command, State state, long now) {
		SceneModule.Scene scene = state.part(SceneModule.Scenes.class).find(command.getString("operGroup"));
		if (scene == null) {
			return StandInServer.answer("AFB2", "没有该情景");
		}
		State.Device device = state.devices.get(command.getString("devID"));
		if (device == null) {
			return StandInServer.answer("AFB2", "没有该设备");
		}
		if (CommandRun.NO_POWER.equals(device.DevStatus)) {
			return StandInServer.answer("AFB2", "设备不在线");
		}
		Orders orders = state.part(Orders.class);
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
			order.sender = command.getString("sender");
			order.operGroup = scene.operGroup;
			String exeTime = inst.getString("exeTime");
			if (exeTime.isEmpty()) {
				String duration = inst.getString("duration");
				delayed += seconds(duration) * 1000;
				order.when = delayed;
				order.duration = duration;
			} else {
				order.when = SceneModule.timeOfDay(exeTime, now);
			}
			if (order.when >= 0) {
				orders.add(order);
			}
		}
		orders.runDue(state, now);
		return StandInServer.answer("AFB0", "情景已执行");
	}

	private static long seconds(String duration) {
		try {
			return Math.max(0, Long.parseLong(duration.trim()));
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
