/*
 * Carries one timed instruction received from the host and turns its raw code into readable
 * Chinese text. parseInstToString, reached through getInst, decodes either a one-character power
 * code or a six-character air-conditioner code with AirCmdBuilder tables, rewriting inst and
 * device_type as it goes. Instances sort by execution time through compareTo.
 */
package com.brameria.smartaircondition.chat.bean;

import com.brameria.smartaircondition.aircmd.AirCmdBuilder;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.io.Serializable;

/**
 * Description:主机返回的定时指令数据集合
 */
public class InstBean implements Serializable, Comparable<InstBean> {

	private static final long serialVersionUID = -2771038592642100737L;
	private String actionID;// 动作ID 1=跨域，2=定时3=模式，4=风速，用于用户自定义模式
	private String device_type;// 设备类型
	private String exeTime;// 时间执行时间
	private String duration;// 执行时间持续周期
	private String inst;// 指令内容
	private String type;// inst 为 auto 时执行的模式名称
	private String endTime;// 停止时间

	public String getActionID() {
		return actionID;
	}

	public void setActionID(String actionID) {
		this.actionID = actionID;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	/** 获取执行时间 */
	public String getExeTime() {
		return exeTime;
	}

	/**  设置执行时间 */
	public void setExeTime(String exeTime) {
		this.exeTime = exeTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**  获取解析以后的指令内容 */
	public String getInst() {
		// Decodes again on every call, which can change inst and device_type as side effects.
		return parseInstToString();
	}

	/**  获取原始大字符串 */
	public String getRealInst() {
		return inst;
	}

	public void setInst(String inst) {
		this.inst = inst;
	}

	/** The mode an "auto" instruction runs. */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** When the instruction's effect stops; empty when it does not stop by itself. */
	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Override
	public int compareTo(InstBean another) {
		// Plain string comparison, so the order is chronological only when both exeTime values use
		// the same fixed-width digit layout; a null exeTime throws.
		return exeTime.compareTo(another.getExeTime());
	}

	/**
	 * 将大字符串指令内容转化成显示的字符串内容
	 */
	public String parseInstToString() {
		if (StringUtil.isNullOrEmpty(inst)) {
			// Writes the field, so after a decode getRealInst returns actionID in place of an
			// empty inst.
			inst = actionID;
		}
		if ("6".equals(actionID)) {
			device_type = "KT";
		}

		String last_cmd = inst;
		String tempCode;
		StringBuilder sbr = new StringBuilder();
		LogUtil.log("最后的指令 ： " + last_cmd);
		if (StringUtil.isNotNull(last_cmd)) {
			if (last_cmd.length() == 1) {// 长度为1的话默认是开关指令
				// Only CMD_OPEN_OR_CLOSE_KG[1] means power on; every other single character reads
				// as off, worded for air conditioners when device_type is KT.
				if (AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1].equals(last_cmd)) {// 电源打开
					sbr.append("打开电源");
				} else {
					if ("KT".equals(device_type)) {
						sbr.append("停止空调");
					} else {
						sbr.append("关闭电源");
					}
				}
			} else if (last_cmd.length() == 6) {
				device_type = "KT";
				// Layout: character 0 on/off, 1 mode, 2-3 temperature, 4 fan speed, 5 direction,
				// each looked up with getStrCode using tables 2 to 5.
				tempCode = last_cmd.substring(0, 1);
				if (AirCmdBuilder.CMD_OPEN_OR_CLOSE[0].equals(tempCode)
						|| AirCmdBuilder.CMD_OPEN_OR_CLOSE[2].equals(tempCode)) {// 关闭
					sbr.append("停止空调");
				} else {// 打开
					sbr.append("打开空调，空调模式设置为");
					tempCode = last_cmd.substring(1, 2);
					sbr.append(AirCmdBuilder.getStrCode(2, tempCode));
					tempCode = last_cmd.substring(2, 4);
					sbr.append(",温度为"
							+ AirCmdBuilder.getStrCode(3, tempCode) + "℃");
					sbr.append(",风速为");
					tempCode = last_cmd.substring(4, 5);
					sbr.append(AirCmdBuilder.getStrCode(4, tempCode));
					sbr.append(",风向为");
					tempCode = last_cmd.substring(5, 6);
					sbr.append(AirCmdBuilder.getStrCode(5, tempCode));
				}
			}
		}
		// Any other length, or a last_cmd that StringUtil.isNotNull rejects, yields an empty
		// string.
		return sbr.toString();
	}

}
