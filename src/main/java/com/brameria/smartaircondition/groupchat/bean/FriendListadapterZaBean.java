/*
 * Holds the picker state that FriendListAdapter shares with its owner: the chosen friends and the
 * device type name. The list is handed out by reference, so edits made through it change the bean.
 */
package com.brameria.smartaircondition.groupchat.bean;

import com.brameria.smartaircondition.contactlist.bean.FriendInfo;

import java.util.ArrayList;
import java.util.List;

/** 选择好友列表的适配器状态: 已选的好友和群的设备类型 */
public class FriendListadapterZaBean {

	// 已选的好友, 按选择的先后
	private List<FriendInfo> selectfriendlist = new ArrayList<FriendInfo>();
	// 群的设备类型名(如 "空调"), 取自第一个选中的设备, 未选设备时为 ""
	private String grouptype = "";

	public List<FriendInfo> getSelectfriendlist() {
		return selectfriendlist;
	}

	public void setSelectfriendlist(List<FriendInfo> selectfriendlist) {
		this.selectfriendlist = selectfriendlist;
	}

	public String getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(String grouptype) {
		this.grouptype = grouptype;
	}
}
