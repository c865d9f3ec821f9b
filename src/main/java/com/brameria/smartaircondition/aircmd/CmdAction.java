package com.brameria.smartaircondition.aircmd;

/**
 * Reads the device command out of what the server reports and what the app stores as a device's
 * last instruction (see AirCmdBuilder for the codes).
 */
public class CmdAction {

	/**
	 * The command a device last ran, from a pushed (inst, actionID) pair: a switch device (KG)
	 * carries its command in actionID and leaves inst empty; an infrared device carries it in
	 * inst under actionID "6". Null when both are empty.
	 */
	public static String setInfra(String inst, String actionID) {
		if (inst != null && inst.trim().length() > 0) {
			return inst.trim();
		}
		if (actionID != null && actionID.trim().length() > 0) {
			return actionID.trim();
		}
		return null;
	}

	/**
	 * The command of a stored last instruction, without surrounding blanks; null when there is
	 * none.
	 */
	public static String getCmdAction(String lastInst) {
		if (lastInst == null || lastInst.trim().length() == 0) {
			return null;
		}
		return lastInst.trim();
	}
}
