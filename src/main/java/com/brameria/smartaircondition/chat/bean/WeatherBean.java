package com.brameria.smartaircondition.chat.bean;

import java.io.Serializable;

/**
 * The "weather" object of an A9A0 "weather" reply, shown on top of a chat.
 */
public class WeatherBean implements Serializable {

	private static final long serialVersionUID = 1794471215409208716L;
	/** picture for the chat's header background */
	public String url1;
	/** small weather icon */
	public String url2;
	public String city;
	/** district */
	public String area;
	/** present temperature in ℃ */
	public String temNow;
	/** e.g. "多云" */
	public String stateDetailed;
	/** e.g. "东北风3级" */
	public String windState;

	@Override
	public String toString() {
		return "WeatherBean [city=" + city + ", area=" + area + ", temNow=" + temNow + ", stateDetailed="
				+ stateDetailed + ", windState=" + windState + "]";
	}
}
