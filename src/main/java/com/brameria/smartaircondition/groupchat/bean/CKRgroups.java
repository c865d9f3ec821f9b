package com.brameria.smartaircondition.groupchat.bean;

import java.io.Serializable;

/**
 * One entry of a group answer: either a group (groupJid, groupName, naturalName, maxUsers) or a
 * member of a group (jid, nickname).
 */
public class CKRgroups implements Serializable {

	private static final long serialVersionUID = 1L;

	// 群的完整jid, 如 room@conference.host
	private String groupJid;
	// 群的节点名(jid中@之前的部分)
	private String groupName;
	// 群的显示名, 形如 "名字_and_类型"
	private String naturalName;
	// 群人数上限
	private String maxUsers;
	// 成员的jid
	private String jid;
	// 成员在群内的昵称
	private String nickname;

	public String getGroupJid() {
		return groupJid;
	}

	public void setGroupJid(String groupJid) {
		this.groupJid = groupJid;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getNaturalName() {
		return naturalName;
	}

	public void setNaturalName(String naturalName) {
		this.naturalName = naturalName;
	}

	public String getMaxUsers() {
		return maxUsers;
	}

	public void setMaxUsers(String maxUsers) {
		this.maxUsers = maxUsers;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public String toString() {
		return "CKRgroups [groupJid=" + groupJid + ", groupName=" + groupName + ", naturalName=" + naturalName
				+ ", maxUsers=" + maxUsers + ", jid=" + jid + ", nickname=" + nickname + "]";
	}
}
