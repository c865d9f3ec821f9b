package com.brameria.smartaircondition.home.bean;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

/**
 * 今日温度接口返回实体
 */
public class SearchWeatherResponse extends BaseResponse {
	/**
	 * 返回当天所在城市
	 */
	public String city;
	/**
	 * 返回实时温度
	 */
	public String temp;
	/**
	 * 返回取样时间
	 */
	public String time;
	/**
	 * 返回空气湿度
	 */
	public String SD;
	/**
	 * 返回风向
	 */
	public String WD;
	/**
	 * 返回风速
	 */
	public String WS;
	/**
	 * 返回风级
	 */
	public String WSE;

}
