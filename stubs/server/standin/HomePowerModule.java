/* Stands in for the business server's power figures of the home screen: D8A0 with a "list" of
 * {"devID", "return": "historyPower"} (HomeFragmentActivity.getElectricity) and the days "start"
 * to "end" (yyyyMMdd). Each listed device of the server is answered as PowerModule answers it
 * alone (its kWh per day, threshold and live figures, from PowerUse):
 * {"RTN": "D8B0", "devCurrInfo": [{"devID", "devCurrInfo": {"historyPower": [...], "threshold",
 * "maxThreshold", "power": {...}}}]}; D8B2 when the days are none. A D8A0 without a list is
 * another module's. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class HomePowerModule implements StandInModule {

	@Override
	public void register(StandInServer server) {
		server.onCommand("D8A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				JSONArray list = command.getJSONArray("list");
				if (list == null) {
					return null;
				}
				long now = System.currentTimeMillis();
				JSONArray infos = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					JSONObject item = list.getJSONObject(i);
					String devID = item.getString("devID");
					if (!"historyPower".equals(item.getString("return")) || !state.devices.containsKey(devID)) {
						continue;
					}
					JSONObject one = new JSONObject();
					one.put("devID", devID);
					one.put("start", command.getString("start"));
					one.put("end", command.getString("end"));
					JSONObject reading = PowerModule.reading(one, state, true, now);
					if (!"D8B0".equals(reading.getString("RTN"))) {
						return reading;
					}
					JSONObject info = new JSONObject(true);
					info.put("devID", devID);
					info.put("devCurrInfo", reading.getJSONObject("devCurrInfo"));
					infos.add(info);
				}
				JSONObject answer = StandInServer.answer("D8B0", "ok");
				answer.put("devCurrInfo", infos);
				return answer;
			}
		});
	}
}
