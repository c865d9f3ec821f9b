/* Carries out one command that a timing or a scene holds, once its time has come, as the device
 * itself would take the order (DevicePlay): a KG socket takes the actionID ("0" off, anything
 * else on), or its instruction alone; an air conditioner (actionID "6") takes six characters
 * P M TT S D; a purifier or TV takes its infrared key. Runs holding the State's lock. */
package standin;

public final class CommandRun {

	private CommandRun() {
	}

	/** Runs the command on the device; false when the device has no power and does nothing. */
	public static boolean run(State state, State.Device device, String actionID, String inst, String sender) {
		if ("KG".equals(device.bigType) && (actionID == null || actionID.isEmpty() || "6".equals(actionID))) {
			// a socket's order given as its instruction alone ("0" off, "2" on)
			actionID = inst;
			inst = "";
		}
		return DevicePlay.run(state, device, actionID, inst, sender, null).done;
	}

}
