package com.brameria.smartaircondition.chat.bean;

import java.io.Serializable;

/**
 * What an infrared appliance (by its infrared code set) can be told: the temperature range, the
 * fixed temperature of the auto, dehumidify and fan modes (-1 or -2 when the mode's temperature
 * can be set), and whether changing the mode keeps the temperature.
 */
public class InfraConfig implements Serializable {

	private static final long serialVersionUID = -3360257812649823370L;

	private int minTemp = 16;
	private int maxTemp = 32;
	private int autoTemp = -1;
	private int waterTemp = -1;
	private int fanTemp = -1;
	private boolean switchSame = true;

	public int getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(int minTemp) {
		this.minTemp = minTemp;
	}

	public int getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(int maxTemp) {
		this.maxTemp = maxTemp;
	}

	/** The temperature auto mode sets; -1 when none is configured, -2 when auto mode takes none. */
	public int getAutoTemp() {
		return autoTemp;
	}

	public void setAutoTemp(int autoTemp) {
		this.autoTemp = autoTemp;
	}

	/** The temperature of dehumidify mode, or -1/-2 when it can be set. */
	public int getWaterTemp() {
		return waterTemp;
	}

	public void setWaterTemp(int waterTemp) {
		this.waterTemp = waterTemp;
	}

	/** The temperature of fan mode, or -1/-2 when it can be set. */
	public int getFanTemp() {
		return fanTemp;
	}

	public void setFanTemp(int fanTemp) {
		this.fanTemp = fanTemp;
	}

	/** True when a mode change keeps the temperature as it is. */
	public boolean isSwitchSame() {
		return switchSame;
	}

	public void setSwitchSame(boolean switchSame) {
		this.switchSame = switchSame;
	}

	@Override
	public String toString() {
		return "InfraConfig [minTemp=" + minTemp + ", maxTemp=" + maxTemp + ", autoTemp=" + autoTemp
				+ ", waterTemp=" + waterTemp + ", fanTemp=" + fanTemp + ", switchSame=" + switchSame + "]";
	}
}
