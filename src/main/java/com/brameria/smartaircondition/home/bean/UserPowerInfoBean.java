/*
 * Holds one device's power-usage record as plain public fields with matching getters and setters;
 * the consumption and update-time values stay as the strings received, and nothing here parses or
 * checks them.
 */
package com.brameria.smartaircondition.home.bean;

public class UserPowerInfoBean {

	public String content;// 今天的耗电量
	/**
	 * ID is an int, so an unset record reads 0, while every other field defaults to null.
	 */
	public int ID;
	public String RTN;
	public String devID;
	public String devName;
	public String lastDay;// 昨天的耗电量
	public String upTime;// 更新时间
	public String lastMonth;// 上月的耗电量
	public String lastWeek;// 上一周耗电量

	public String getRTN() {
		return RTN;
	}

	public void setRTN(String rTN) {
		RTN = rTN;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public String getLastDay() {
		return lastDay;
	}

	public void setLastDay(String lastDay) {
		this.lastDay = lastDay;
	}

	public String getUpTime() {
		return upTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}

	public String getLastMonth() {
		return lastMonth;
	}

	public void setLastMonth(String lastMonth) {
		this.lastMonth = lastMonth;
	}

	public String getLastWeek() {
		return lastWeek;
	}

	public void setLastWeek(String lastWeek) {
		this.lastWeek = lastWeek;
	}

	/**
	 * devName is left out of this text, so two records that differ only by name print the same.
	 */
	@Override
	public String toString() {
		return "UserPowerInfoBean [content=" + content + ", ID=" + ID
				+ ", RTN=" + RTN + ", devID=" + devID + ", lastDay=" + lastDay
				+ ", upTime=" + upTime + ", lastMonth=" + lastMonth
				+ ", lastWeek=" + lastWeek + "]";
	}
}
