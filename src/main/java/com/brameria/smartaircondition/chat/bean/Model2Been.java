package com.brameria.smartaircondition.chat.bean;

import java.util.List;

/**
 * Description:已学习的模式数据集合
 */
public class Model2Been {
	private String note;// 模式说明
	private String groupName;// 关联的组名
	private String operGroup;// 自己的
	private String sender;// 创建人
	/**
	 * A boxed Boolean that defaults to false. setIsck(null) can still make it null.
	 */
	private Boolean isck = false;// 是否选中
	private List<InstBean> instList;
	private List<Integer> cycleList;// 重复的星期
	private boolean open;// 周期是否开启

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	/** 获取指令集合 */
	public List<InstBean> getInstList() {
		return instList;
	}

	public void setInstList(List<InstBean> instList) {
		this.instList = instList;
	}

	/** 获取模式说明 */
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/** 获取组名 */
	public String getGroupName() {
		return groupName;
	}

	/** 设置组名 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getOperGroup() {
		return operGroup;
	}

	public void setOperGroup(String operGroup) {
		this.operGroup = operGroup;
	}

	/** The week days the scene repeats on. */
	public List<Integer> getCycleList() {
		return cycleList;
	}

	public void setCycleList(List<Integer> cycleList) {
		this.cycleList = cycleList;
	}

	/** Whether the scene's repetition is switched on. */
	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public Boolean getIsck() {
		return isck;
	}

	public void setIsck(Boolean isck) {
		this.isck = isck;
	}

	@Override
	public boolean equals(Object o) {
		// Only operGroup is compared; a null operGroup equals only another null one. All other fields
		// are ignored when comparing.
		if (!(o instanceof Model2Been)) {
			return false;
		}
		Model2Been temp = (Model2Been) o;
		return operGroup == null ? temp.getOperGroup() == null : operGroup.equals(temp.getOperGroup());
	}

	@Override
	public int hashCode() {
		return operGroup == null ? 0 : operGroup.hashCode();
	}

	@Override
	public String toString() {
		return "Model2Been [note=" + note + ", groupName=" + groupName
				+ ", operGroup=" + operGroup + ", isck=" + isck + "]";
	}
}
