/* Stands in for the power metering of the business server's smart sockets: for each device the
 * spans of time it was switched on, its overload threshold and how often it reports ("run", or
 * "power" while a power screen shows it). The power history and the live power (D8A0) are
 * worked out from these spans and the device's rated power. A state part: state.part(PowerUse.class).
 * Whatever switches a device (a timing, a scene, the device play) tells it through switched(). */
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PowerUse {

	/** The highest overload threshold a socket allows, and the one it starts with (W). */
	public static final int MAX_THRESHOLD = 2500;

	/** Rated power (W) of an appliance by the type name the family list gives it. */
	private static final Map<String, Integer> WATTS_BY_TYPE = new HashMap<String, Integer>();
	static {
		WATTS_BY_TYPE.put("空调", 1000);
		WATTS_BY_TYPE.put("电视", 110);
		WATTS_BY_TYPE.put("电视机顶盒", 15);
		WATTS_BY_TYPE.put("遥控电风扇", 50);
		WATTS_BY_TYPE.put("电风扇", 50);
		WATTS_BY_TYPE.put("遥控音箱", 30);
		WATTS_BY_TYPE.put("DVD播放器", 20);
		WATTS_BY_TYPE.put("空气净化器", 45);
		WATTS_BY_TYPE.put("空净", 45);
		WATTS_BY_TYPE.put("台灯", 25);
		WATTS_BY_TYPE.put("电灯", 40);
		WATTS_BY_TYPE.put("电热水器", 2000);
		WATTS_BY_TYPE.put("热水器", 2000);
		WATTS_BY_TYPE.put("电冰箱", 150);
		WATTS_BY_TYPE.put("洗衣机", 400);
		WATTS_BY_TYPE.put("饮水机", 500);
		WATTS_BY_TYPE.put("加湿器", 30);
		WATTS_BY_TYPE.put("充电器", 10);
	}

	/** What is kept of one device. */
	public static class Meter {
		/** {start, end} in ms; end is -1 while the device is on */
		public final List<long[]> spans = new ArrayList<long[]>();
		public String threshold = String.valueOf(MAX_THRESHOLD);
		public String scene = "run";
		/** when the device last changed (ms), 0 before it ever did */
		public long lastChange;
	}

	private final Map<String, Meter> meters = new HashMap<String, Meter>();

	public synchronized Meter meter(String devID) {
		Meter meter = meters.get(devID);
		if (meter == null) {
			meter = new Meter();
			meters.put(devID, meter);
		}
		return meter;
	}

	/** The device was switched on or off at when (ms). */
	public synchronized void switched(String devID, boolean on, long when) {
		Meter meter = meter(devID);
		long[] open = openSpan(meter);
		if (on && open == null) {
			meter.spans.add(new long[] { when, -1 });
		} else if (!on && open != null) {
			open[1] = Math.max(open[0], when);
		}
		meter.lastChange = when;
	}

	/** Records that the device was on from from to to (ms), e.g. use from before the server ran. */
	public synchronized void addUse(String devID, long from, long to) {
		meter(devID).spans.add(new long[] { from, to });
	}

	public synchronized boolean isOn(String devID) {
		return openSpan(meter(devID)) != null;
	}

	private static long[] openSpan(Meter meter) {
		for (long[] span : meter.spans) {
			if (span[1] < 0) {
				return span;
			}
		}
		return null;
	}

	/** Rated power (W) of the device: by its type name, else by its kind. */
	public static int ratedWatts(State.Device device) {
		if (device.devType != null) {
			Integer watts = WATTS_BY_TYPE.get(device.devType);
			if (watts != null) {
				return watts;
			}
			for (Map.Entry<String, Integer> entry : WATTS_BY_TYPE.entrySet()) {
				if (device.devType.contains(entry.getKey())) {
					return entry.getValue();
				}
			}
		}
		if ("KGHW".equals(device.bigType)) {
			return 1000;
		} else if ("KGKJ".equals(device.bigType)) {
			return 45;
		} else if ("KGTV".equals(device.bigType)) {
			return 110;
		}
		return 100;
	}

	/** Power drawn now (W): the rated power while on, else 0. */
	public synchronized int wattsNow(State.Device device) {
		return isOn(device.devID) ? ratedWatts(device) : 0;
	}

	/** Energy (kWh) the device used between from and to (ms), up to now. */
	public synchronized double kWh(State.Device device, long from, long to, long now) {
		long onMillis = 0;
		for (long[] span : meter(device.devID).spans) {
			long start = Math.max(span[0], from);
			long end = Math.min(span[1] < 0 ? now : span[1], Math.min(to, now));
			if (end > start) {
				onMillis += end - start;
			}
		}
		return ratedWatts(device) * (onMillis / 3600000.0) / 1000.0;
	}

	/**
	 * kWh per day from the day start to the day end (both "yyyyMMdd", end included); null when
	 * either is no such day or end comes before start.
	 */
	public synchronized List<Double> perDay(State.Device device, String start, String end, long now) {
		Calendar day = dayStart(start);
		Calendar last = dayStart(end);
		if (day == null || last == null || day.after(last)) {
			return null;
		}
		List<Double> days = new ArrayList<Double>();
		while (!day.after(last)) {
			long from = day.getTimeInMillis();
			day.add(Calendar.DAY_OF_MONTH, 1);
			days.add(kWh(device, from, day.getTimeInMillis(), now));
		}
		return days;
	}

	/** kWh of the day that is offset days from the day of now (0 today, -1 yesterday). */
	public synchronized double day(State.Device device, int offset, long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		truncate(c);
		c.add(Calendar.DAY_OF_MONTH, offset);
		long from = c.getTimeInMillis();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return kWh(device, from, c.getTimeInMillis(), now);
	}

	/** kWh of the month that is offset months from the month of now (0 this month, -1 last). */
	public synchronized double month(State.Device device, int offset, long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		truncate(c);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, offset);
		long from = c.getTimeInMillis();
		c.add(Calendar.MONTH, 1);
		return kWh(device, from, c.getTimeInMillis(), now);
	}

	private static Calendar dayStart(String yyyyMMdd) {
		if (yyyyMMdd == null || yyyyMMdd.length() != 8) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setLenient(false);
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(yyyyMMdd));
			return c;
		} catch (ParseException e) {
			return null;
		}
	}

	private static void truncate(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}
}
