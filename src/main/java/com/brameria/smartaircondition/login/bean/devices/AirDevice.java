/*
 * A serializable air-conditioner record holding the IMEI and MAC identifiers, a reported status
 * snapshot and the last operation performed on it.
 */
package com.brameria.smartaircondition.login.bean.devices;

import java.io.Serializable;

/**
 * 空调
 * 
 */
public class AirDevice implements Serializable {

	private static final long serialVersionUID = 4851921592048439930L;
	public String IMEI; 
	public String MAC; 
	
	/**
	 * Statues and OperMode are inner classes, so each instance needs an enclosing AirDevice to be
	 * created and is serialized together with it.
	 */
	protected class Statues implements Serializable {
		public String fresh ;//新风,
		public String humidity ;// 征加湿,
		public String note ;//认证状态
		public String temperature ;//温度
		public String dehumidity ;// 除加湿
		public String returnTime ;//上报时间
		public String wind ;
	}
	public Statues status;
	
	protected class OperMode implements Serializable {
		public String Parameter;
		public String userID;// 用户ID（手机号）
		public String exeTime ;// 操作时间
		public String note ;// 操作内容
		public String d ;// 操作类型
	}
	
	public OperMode operMode;
	
}
