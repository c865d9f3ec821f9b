/* Stands in for the business server's running of a scene once, as the older scene screen
 * (Model2Activity) sends it: AFA0 {devID, operGroup, startTime ""} without "cycleList". The
 * scene's commands go to Orders for the device, the ones given delays one after another from now
 * ("0" at once), the ones given a time of day at that time (tomorrow when it has passed); the
 * scene's week days stay as they were (AFB0; AFB2 for an unknown scene or device, or a device
 * without power). Other AFA0 forms are SceneModule's. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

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
		if (DevicePlay.OFFLINE.equals(device.DevStatus)) {
			return StandInServer.answer("AFB2", "设备不在线");
		}
		Orders orders = state.part(Orders.class);
		SceneModule.queue(scene, device, command.getString("sender"), new ArrayList<Integer>(), orders, now);
		orders.runDue(state, now);
		return StandInServer.answer("AFB0", "情景已执行");
	}
}
