/*
 * Serializable holder for a private map of a device's current info as string pairs, with no
 * accessors.
 */
package com.brameria.smartaircondition.chat.bean;

import java.io.Serializable;
import java.util.HashMap;

public class DeviceHistoryPower implements Serializable {

	private static final long serialVersionUID = 3915317833727851558L;
	private HashMap<String, String> devCurrInfo;
}
