package com.brameria.smartaircondition.chat.response;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

import java.util.List;

/**
 * Reply to D8A0 "historyPower": a device's power use per day and its present power.
 */
public class HistoryPowerResponse extends BaseResponse {

	private static final long serialVersionUID = -4529374028842915047L;
	public String devID;
	/** kWh used on each day from the request's start day to its end day */
	public List<Float> historyPower;
	/** kWh of the day before the request's end day in historyPower (yesterday when it ends today) */
	public float lastDay;
	/** overload protection threshold in watts, and the highest one the device allows */
	public String threhold;
	public String maxThreshold;
	/** present power (W), kWh used today, kWh used yesterday, and when they were read */
	public String socketOut_P;
	public String socketOut_W;
	public String socketOutY_W;
	public String upTime;
	/** kWh used this month and last month */
	public float thisMonth;
	public float lastMonth;

	@Override
	public String toString() {
		return "HistoryPowerResponse [devID=" + devID + ", historyPower=" + historyPower + ", lastDay=" + lastDay
				+ ", threhold=" + threhold + ", maxThreshold=" + maxThreshold + ", socketOut_P=" + socketOut_P
				+ ", socketOut_W=" + socketOut_W + ", socketOutY_W=" + socketOutY_W + ", upTime=" + upTime + ", thisMonth=" + thisMonth
				+ ", lastMonth=" + lastMonth + "]";
	}
}
