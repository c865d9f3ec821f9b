/*
 * Holds one device from a family's device list, with a nested record of the last instruction sent
 * to it. Equality and hashing depend only on devID, so records with the same ID merge in sets and
 * map keys. The status setter logs the raw value before storing it.
 */
package com.brameria.smartaircondition.login.bean;

import com.brameria.smartaircondition.util.LogUtil;

import java.io.Serializable;

public class FamilyInfoDevice implements Serializable{
	private static final long serialVersionUID = -235026667776278105L;
	public String devID;			//设备ID
	public String devName;			//设备名称
	public String bigType;			//设备类别
	public String devType;			//设备类型
	public String infraName;		//插控名称
	public String brand;			//品牌
	public String DevStatus;		//设备状态,A005 按 A003 保存
	public LastInst lastInst;
	public FamilyPosition position; // 位置信息
	public String getDevStatus() {
		return DevStatus;
	}

	public void setDevStatus(String DevStatus) {
		LogUtil.log(FamilyInfoDevice.class.getSimpleName()+" - devStatus : "+DevStatus);
		// Any value other than "A005", including null, is stored exactly as given.
		this.DevStatus = "A005".equals(DevStatus)?"A003":DevStatus;
	}

	/**
	 * LastInst is an inner (non-static) class, so each instance belongs to an enclosing
	 * FamilyInfoDevice, and serializing it also serializes that device.
	 */
	public class LastInst implements Serializable{
		private static final long serialVersionUID = -2246594704435807437L;
		public String sender; 			// 指令执行者/发送人 
		public String upTime; 			// 指令上报时间
		public String exeTime; 			// 指令执行时间
		public String inst; 			// 指令表达式
		public String actionID; 		// 动作ID
		
	}
	
	@Override
	public boolean equals(Object o) {
		// Equality depends on devID alone. Objects that are not a FamilyInfoDevice are
		// never equal.
		if (this == o) return true;
		if (!(o instanceof FamilyInfoDevice)) return false;
		String otherID = ((FamilyInfoDevice)o).devID;
		// Two devices that both have a null devID count as equal.
		return devID == null ? otherID == null : devID.equals(otherID);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null devID hashes to 0, and equal IDs give equal hashes.
		return devID == null ? 0 : devID.hashCode();
	}

	@Override
	public String toString() {
		// The position field is left out of this text.
		return "FamilyInfoDevice [devID=" + devID + ", devName=" + devName
				+ ", bigType=" + bigType + ", devType=" + devType
				+ ", infraName=" + infraName + ", brand=" + brand
				+ ", DevStatus=" + DevStatus + ", lastInst=" + lastInst + "]";
	}
	
}
