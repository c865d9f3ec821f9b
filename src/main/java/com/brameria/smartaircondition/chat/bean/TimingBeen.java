package com.brameria.smartaircondition.chat.bean;

import java.io.Serializable;

/**
 * A timing stored for a device: when it runs (time1, time2) and what it sends (code), with the
 * air conditioner settings shown beside it.
 */
public class TimingBeen implements Serializable {

	private static final long serialVersionUID = 2816534049236118520L;
	private String t_id; // timing id
	private String num; // row number shown in the list
	private String time1; // start time "HH:mm", or the delay
	private String time2; // timing type (IMME, CERT, DELAY) or the duration/end time
	private String code; // device instruction to run
	private String mode;
	private String temperature;
	private String wind_speed;
	private String wind_direction;
	private String devtype;
	private String bigtype;
	private boolean ischeck;

	public String getT_id() {
		return t_id;
	}

	public void setT_id(String t_id) {
		this.t_id = t_id;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTime1() {
		return time1;
	}

	public void setTime1(String time1) {
		this.time1 = time1;
	}

	public String getTime2() {
		return time2;
	}

	public void setTime2(String time2) {
		this.time2 = time2;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWind_speed() {
		return wind_speed;
	}

	public void setWind_speed(String wind_speed) {
		this.wind_speed = wind_speed;
	}

	public String getWind_direction() {
		return wind_direction;
	}

	public void setWind_direction(String wind_direction) {
		this.wind_direction = wind_direction;
	}

	public String getDevtype() {
		return devtype;
	}

	public void setDevtype(String devtype) {
		this.devtype = devtype;
	}

	public String getBigtype() {
		return bigtype;
	}

	public void setBigtype(String bigtype) {
		this.bigtype = bigtype;
	}

	public boolean getIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	/** Timings with the same id are the same timing; one without an id equals only itself. */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TimingBeen)) {
			return false;
		}
		TimingBeen other = (TimingBeen) o;
		return t_id != null && t_id.equals(other.t_id);
	}

	@Override
	public int hashCode() {
		return t_id != null ? t_id.hashCode() : System.identityHashCode(this);
	}

	@Override
	public String toString() {
		return "TimingBeen [t_id=" + t_id + ", time1=" + time1 + ", time2=" + time2 + ", code=" + code + ", mode="
				+ mode + ", temperature=" + temperature + ", wind_speed=" + wind_speed + ", wind_direction="
				+ wind_direction + ", bigtype=" + bigtype + "]";
	}
}
