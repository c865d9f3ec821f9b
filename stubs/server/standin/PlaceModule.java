/* Stands in for the business server's place reports (CMD A8A0 with lng/lat or geofenceId): the
 * app reports where the user is and what it does (scene "start", "run", "lock", "stop"), a
 * device's geofence being entered or left (devID with scene "intofence"/"leavefence"), or a
 * geofence it set (geofenceId). Each report is kept, newest last, in the Places part under its
 * sender; the answer is A8B0, or A8B2 without a sender. Other A8A0 forms are other modules'. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceModule implements StandInModule {

	/** The reports of each sender (user id), oldest first. */
	public static class Places {
		private final Map<String, List<JSONObject>> reports = new HashMap<String, List<JSONObject>>();

		public synchronized List<JSONObject> of(String sender) {
			List<JSONObject> list = reports.get(sender);
			return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
		}

		synchronized void add(String sender, JSONObject report) {
			List<JSONObject> list = reports.get(sender);
			if (list == null) {
				list = new ArrayList<JSONObject>();
				reports.put(sender, list);
			}
			list.add(report);
		}
	}

	@Override
	public void register(StandInServer server) {
		server.onCommand("A8A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				if (!command.containsKey("lng") && !command.containsKey("lat") && !command.containsKey("geofenceId")) {
					// a device's report frequency (PowerModule) and the like are not place reports
					return null;
				}
				String sender = command.getString("sender");
				if (sender == null || sender.isEmpty()) {
					return StandInServer.answer("A8B2", "sender is missing");
				}
				JSONObject report = new JSONObject(true);
				for (String key : new String[] { "lng", "lat", "city", "area", "scene", "devID", "geofenceId" }) {
					if (command.containsKey(key)) {
						report.put(key, command.getString(key));
					}
				}
				report.put("time", State.now());
				state.part(Places.class).add(sender, report);
				return StandInServer.answer("A8B0", "ok");
			}
		});
	}
}
