/* Stands in for the business server's power readings of one device, worked out from the use
 * that PowerUse recorded:
 *  - D8A0 {devID, "return":"historyPower", start, end (yyyyMMdd)}: kWh per day from start to
 *    end, with the threshold and the live figures; {devID, "return":"power"}: the live figures
 *    alone. Live figures ("power"): socketOut_P the watts drawn now, socketOut_W and
 *    socketOutY_W the kWh of today and yesterday, thisMonth and lastMonth, and upTime, the time
 *    of the reading: now while the device reports often (scene "power"), else its last change.
 *    (D8B0; D8B2 for an unknown device or days that are none.) Other D8A0 variants are not this
 *    module's;
 *  - AIA0 {devID, threshold}: the overload threshold in watts, 1 .. maxThreshold (AIB0; AIB2);
 *  - A8A0 {devID, scene "power" | "run"}: how often the device reports while a power screen
 *    shows it (A8B0); other A8A0 (position reports) are not this module's. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class PowerModule implements StandInModule {

	@Override
	public void register(StandInServer server) {
		server.onCommand("D8A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				String what = command.getString("return");
				if (command.get("list") != null || !("historyPower".equals(what) || "power".equals(what))) {
					return null;
				}
				return reading(command, state, "historyPower".equals(what), System.currentTimeMillis());
			}
		});
		server.onCommand("AIA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				State.Device device = state.devices.get(command.getString("devID"));
				if (device == null) {
					return StandInServer.answer("AIB2", "没有该设备");
				}
				int watts;
				try {
					watts = Integer.parseInt(String.valueOf(command.getString("threshold")).trim());
				} catch (NumberFormatException e) {
					return StandInServer.answer("AIB2", "阀值有误");
				}
				if (watts <= 0 || watts > PowerUse.MAX_THRESHOLD) {
					return StandInServer.answer("AIB2", "阀值超出范围");
				}
				state.part(PowerUse.class).meter(device.devID).threshold = String.valueOf(watts);
				return StandInServer.answer("AIB0", "已设置");
			}
		});
		server.onCommand("A8A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				String scene = command.getString("scene");
				String devID = command.getString("devID");
				if (devID == null || !("power".equals(scene) || "run".equals(scene))) {
					return null;
				}
				if (!state.devices.containsKey(devID)) {
					return StandInServer.answer("A8B2", "没有该设备");
				}
				state.part(PowerUse.class).meter(devID).scene = scene;
				return StandInServer.answer("A8B0", "ok");
			}
		});
	}

	static JSONObject reading(JSONObject command, State state, boolean history, long now) {
		State.Device device = state.devices.get(command.getString("devID"));
		if (device == null) {
			return StandInServer.answer("D8B2", "没有该设备");
		}
		PowerUse use = state.part(PowerUse.class);
		JSONObject info = new JSONObject(true);
		if (history) {
			List<Double> days = use.perDay(device, command.getString("start"), command.getString("end"), now);
			if (days == null) {
				return StandInServer.answer("D8B2", "日期有误");
			}
			JSONArray historyPower = new JSONArray();
			for (Double kWh : days) {
				historyPower.add(round(kWh));
			}
			info.put("historyPower", historyPower);
		}
		PowerUse.Meter meter = use.meter(device.devID);
		info.put("threshold", meter.threshold);
		info.put("maxThreshold", String.valueOf(PowerUse.MAX_THRESHOLD));
		JSONObject power = new JSONObject(true);
		power.put("socketOut_P", String.valueOf(use.wattsNow(device)));
		power.put("socketOut_W", String.valueOf(round(use.day(device, 0, now))));
		power.put("socketOutY_W", String.valueOf(round(use.day(device, -1, now))));
		long read = "power".equals(meter.scene) || meter.lastChange == 0 ? now : meter.lastChange;
		power.put("upTime", Orders.format(read));
		power.put("thisMonth", round(use.month(device, 0, now)));
		power.put("lastMonth", round(use.month(device, -1, now)));
		info.put("power", power);
		JSONObject answer = StandInServer.answer("D8B0", "ok");
		answer.put("devID", device.devID);
		answer.put("devCurrInfo", info);
		return answer;
	}

	/** kWh to three decimals. */
	private static BigDecimal round(double kWh) {
		return BigDecimal.valueOf(kWh).setScale(3, RoundingMode.HALF_UP);
	}
}
