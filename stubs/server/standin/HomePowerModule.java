/* Stands in for the business server's power figures of the home screen: D8A0 with a "list" of
 * {"devID", "return": "historyPower"} (HomeFragmentActivity.getElectricity), answered with each
 * listed device's kWh per day from "start" to "end" (yyyyMMdd) and its month totals, from the
 * PowerLog part: {"RTN": "D8B0", "devCurrInfo": [{"devID", "devCurrInfo": {"historyPower": [...],
 * "threshold", "maxThreshold", "power": {"socketOut_P", "socketOut_W", "socketOutY_W", "upTime",
 * "thisMonth", "lastMonth"}}}]}. A D8A0 without a list is another form and not taken here. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class HomePowerModule implements StandInModule {

	/** The energy each device used per day (kWh), as the devices report it. */
	public static class PowerLog {
		private final Map<String, TreeMap<String, Float>> days = new HashMap<String, TreeMap<String, Float>>();

		/** Adds kWh to the device's use on day (yyyyMMdd). */
		public synchronized void add(String devID, String day, float kWh) {
			TreeMap<String, Float> log = days.get(devID);
			if (log == null) {
				log = new TreeMap<String, Float>();
				days.put(devID, log);
			}
			Float used = log.get(day);
			log.put(day, (used == null ? 0f : used) + kWh);
		}

		/** kWh the device used on day (yyyyMMdd), 0 when nothing is known. */
		public synchronized float used(String devID, String day) {
			TreeMap<String, Float> log = days.get(devID);
			Float used = log == null ? null : log.get(day);
			return used == null ? 0f : used;
		}

		/** kWh the device used in the month (yyyyMM). */
		public synchronized float usedInMonth(String devID, String month) {
			TreeMap<String, Float> log = days.get(devID);
			float sum = 0f;
			if (log != null) {
				for (Map.Entry<String, Float> day : log.subMap(month + "00", month + "99").entrySet()) {
					sum += day.getValue();
				}
			}
			return sum;
		}
	}

	@Override
	public void register(StandInServer server) {
		server.onCommand("D8A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				JSONArray list = command.getJSONArray("list");
				if (list == null) {
					return null;
				}
				SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
				dayFormat.setLenient(false);
				Date start;
				Date end;
				try {
					start = dayFormat.parse(command.getString("start"));
					end = dayFormat.parse(command.getString("end"));
				} catch (ParseException | NullPointerException e) {
					return StandInServer.answer("D8B2", "start and end must be yyyyMMdd");
				}
				if (start.after(end)) {
					return StandInServer.answer("D8B2", "start is after end");
				}
				PowerLog log = state.part(PowerLog.class);
				JSONArray infos = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					JSONObject item = list.getJSONObject(i);
					State.Device device = state.devices.get(item.getString("devID"));
					if (device != null && "historyPower".equals(item.getString("return"))) {
						JSONObject info = new JSONObject(true);
						info.put("devID", device.devID);
						info.put("devCurrInfo", historyPower(log, device, start, end));
						infos.add(info);
					}
				}
				JSONObject answer = StandInServer.answer("D8B0", "ok");
				answer.put("devCurrInfo", infos);
				return answer;
			}
		});
	}

	/** The device's figures as one devCurrInfo: kWh per day from start to end, and its power now. */
	static JSONObject historyPower(PowerLog log, State.Device device, Date start, Date end) {
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
		SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM", Locale.US);
		JSONArray history = new JSONArray();
		Calendar day = Calendar.getInstance();
		day.setTime(start);
		while (!day.getTime().after(end)) {
			history.add(log.used(device.devID, dayFormat.format(day.getTime())));
			day.add(Calendar.DATE, 1);
		}
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		JSONObject power = new JSONObject(true);
		power.put("socketOut_P", device.status.containsKey("power") ? device.status.getString("power") : "0");
		power.put("socketOut_W", String.valueOf(log.used(device.devID, dayFormat.format(today.getTime()))));
		power.put("socketOutY_W", String.valueOf(log.used(device.devID, dayFormat.format(yesterday.getTime()))));
		power.put("upTime", State.now());
		power.put("thisMonth", log.usedInMonth(device.devID, monthFormat.format(today.getTime())));
		power.put("lastMonth", log.usedInMonth(device.devID, monthFormat.format(lastMonth.getTime())));
		JSONObject info = new JSONObject(true);
		info.put("historyPower", history);
		info.put("threshold", device.status.getString("threshold"));
		info.put("maxThreshold", device.status.getString("maxThreshold"));
		info.put("power", power);
		return info;
	}
}
