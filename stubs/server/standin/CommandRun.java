/* Stands in for a device carrying out one command that a timing or a scene holds, as the device
 * protocol reads it (notes/DEVICE.md): a KG socket takes the actionID ("0" off, anything else
 * on); an air conditioner (actionID "6") takes six characters P M TT S D, where "F" keeps a
 * field, P is 0 off, 1 on, 2 standby (off), and "0" alone switches off keeping the settings; a
 * purifier or TV takes T_ON, T_OFF or T_ONOFF. The device's last instruction and status change,
 * and PowerUse hears when it was switched. Runs holding the State's lock. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CommandRun {

	/** Status of a device that is online and off, on, and without power. */
	public static final String OFF = "A003";
	public static final String ON = "A004";
	public static final String NO_POWER = "A002";

	private CommandRun() {
	}

	/**
	 * Runs the command on the device at when (ms); false when the device has no power and does
	 * nothing.
	 */
	public static boolean run(State state, State.Device device, String actionID, String inst, String sender, long when) {
		if (NO_POWER.equals(device.DevStatus)) {
			return false;
		}
		actionID = actionID == null ? "" : actionID;
		inst = inst == null ? "" : inst;
		boolean wasOn = ON.equals(device.DevStatus);
		boolean on = wasOn;
		String kept = inst;
		if ("KG".equals(device.bigType) || (inst.isEmpty() && !"6".equals(actionID))) {
			// a socket: the action is the command; an inst "0"/"2" stands for it when given alone
			String action = actionID.isEmpty() || "6".equals(actionID) ? inst : actionID;
			on = !"0".equals(action);
			actionID = action;
			kept = "";
		} else if (inst.length() == 6) {
			kept = merge(device.lastInst.getString("inst"), inst);
			on = kept.charAt(0) == '1';
		} else if ("0".equals(inst)) {
			String last = device.lastInst.getString("inst");
			kept = last != null && last.length() == 6 ? "0" + last.substring(1) : "0";
			on = false;
		} else if ("T_ON".equals(inst)) {
			on = true;
		} else if ("T_OFF".equals(inst)) {
			on = false;
		} else if ("T_ONOFF".equals(inst)) {
			on = !wasOn;
		}
		JSONObject last = new JSONObject(true);
		last.put("inst", kept);
		last.put("actionID", actionID);
		last.put("sender", sender == null ? "" : sender);
		last.put("upTime", State.now());
		last.put("exeTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(when)));
		device.lastInst = last;
		device.DevStatus = on ? ON : OFF;
		if (on != wasOn) {
			state.part(PowerUse.class).switched(device.devID, on, when);
		}
		return true;
	}

	/** The air conditioner's six fields after inst: each "F" keeps the field of last. */
	static String merge(String last, String inst) {
		String base = last != null && last.length() == 6 ? last : "000800";
		StringBuilder sb = new StringBuilder(6);
		for (int i = 0; i < 6; i++) {
			char c = inst.charAt(i);
			sb.append(c == 'F' || c == 'f' ? base.charAt(i) : c);
		}
		return sb.toString();
	}
}
