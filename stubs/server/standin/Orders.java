/* Stands in for the business server's queue of device commands that wait for their time: the
 * timed commands (AEA0 with an execute time or a delay) and the steps of the scenes that are
 * switched on (AFA0). An order runs on its device (CommandRun) once its time has come; an order
 * of a scene that repeats comes back on the next of its week days. A state part:
 * state.part(Orders.class); call runDue holding the State's lock. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Orders {

	/** Soonest first. */
	private static final Comparator<Order> BY_WHEN = new Comparator<Order>() {
		@Override
		public int compare(Order a, Order b) {
			return Long.compare(a.when, b.when);
		}
	};

	/** One command waiting for its time. */
	public static class Order {
		public String devID;
		public String actionID = "";
		public String inst = "";
		/** the delay (s) it was given, "" for one given a time */
		public String duration = "";
		public String sender = "";
		public String putTime = State.now();
		/** the scene it belongs to, null for a timing */
		public String operGroup;
		/** week days (0 Sunday .. 6 Saturday) it comes back on; empty: runs once */
		public List<Integer> repeatDays = new ArrayList<Integer>();
		/** when it runs (ms) */
		public long when;

		public String exeTime() {
			return format(when);
		}

		/** As the device's CMDList gives it (TimingOrderParser). */
		public JSONObject json() {
			JSONObject json = new JSONObject(true);
			json.put("actionID", actionID);
			json.put("inst", inst);
			json.put("exeTime", exeTime());
			json.put("duration", duration);
			json.put("type", "");
			json.put("param", operGroup == null ? "" : operGroup);
			json.put("putTime", putTime);
			json.put("silent", false);
			return json;
		}
	}

	private final List<Order> orders = new ArrayList<Order>();

	public synchronized void add(Order order) {
		orders.add(order);
	}

	/** The orders waiting on the device, soonest first. */
	public synchronized List<Order> of(String devID) {
		List<Order> result = new ArrayList<Order>();
		for (Order order : orders) {
			if (order.devID.equals(devID)) {
				result.add(order);
			}
		}
		Collections.sort(result, BY_WHEN);
		return result;
	}

	public synchronized JSONArray json(String devID) {
		JSONArray array = new JSONArray();
		for (Order order : of(devID)) {
			array.add(order.json());
		}
		return array;
	}

	/**
	 * Drops the device's orders whose execute time ("yyyyMMddHHmmss") lies from first to last,
	 * both included; the number dropped.
	 */
	public synchronized int cancel(String devID, String first, String last) {
		int count = 0;
		for (Iterator<Order> it = orders.iterator(); it.hasNext();) {
			Order order = it.next();
			String exe = order.exeTime();
			if (order.devID.equals(devID) && exe.compareTo(first) >= 0 && exe.compareTo(last) <= 0) {
				it.remove();
				count++;
			}
		}
		return count;
	}

	/** Drops the orders of the scene, on the device or (devID null) on every device. */
	public synchronized int cancelScene(String devID, String operGroup) {
		int count = 0;
		for (Iterator<Order> it = orders.iterator(); it.hasNext();) {
			Order order = it.next();
			if (operGroup.equals(order.operGroup) && (devID == null || order.devID.equals(devID))) {
				it.remove();
				count++;
			}
		}
		return count;
	}

	/** Runs every order whose time has come; a repeating one is put back for its next day. */
	public synchronized void runDue(State state, long now) {
		List<Order> due = new ArrayList<Order>();
		for (Iterator<Order> it = orders.iterator(); it.hasNext();) {
			Order order = it.next();
			if (order.when <= now) {
				it.remove();
				due.add(order);
			}
		}
		Collections.sort(due, BY_WHEN);
		for (Order order : due) {
			State.Device device = state.devices.get(order.devID);
			if (device != null) {
				CommandRun.run(state, device, order.actionID, order.inst, order.sender);
			}
			long next = nextDay(order.when, order.repeatDays);
			if (next > 0) {
				order.when = next;
				orders.add(order);
			}
		}
	}

	/** The same time on the next of the week days after when; 0 when days holds none. */
	static long nextDay(long when, List<Integer> days) {
		if (days == null || days.isEmpty()) {
			return 0;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(when);
		for (int i = 0; i < 7; i++) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			if (days.contains(c.get(Calendar.DAY_OF_WEEK) - 1)) {
				return c.getTimeInMillis();
			}
		}
		return 0;
	}

	/** ms as "yyyyMMddHHmmss". */
	public static String format(long when) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(when));
	}

	/** "yyyyMMddHHmmss" as ms; -1 when it is no such time. */
	public static long parse(String exeTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		format.setLenient(false);
		try {
			return exeTime == null || exeTime.length() != 14 ? -1 : format.parse(exeTime).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}
}
