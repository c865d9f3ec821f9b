/*
 * Holds one group's local chat settings, all as strings. The four yes/no settings start at "0",
 * and gshownumbernickname uses "1" for on. The other settings stay null until set. The setters do
 * no checks, so any string, null included, is stored and returned unchanged.
 */
package com.brameria.smartaircondition.groupchat.bean;

/** 群聊的本地设置, 每个用户每个群一条 */
public class GroupChatSettingShardPerfence {

	// 群的jid
	private String gjid;
	// 群的节点名
	private String gname;
	// 是否置顶
	private String giszhiding = "0";
	// 是否免打扰
	private String gismiandarao = "0";
	// 是否保存到通讯录
	private String gsavetofriendlist = "0";
	// 是否显示群成员昵称, "1" 为显示
	private String gshownumbernickname = "0";
	// 聊天中的图标
	private String gchatimages;
	// 聊天中的背景图片
	private String gbackgroundimage;
	// 群人数上限
	private String gmaxnumbers;
	// 本人在群内的昵称
	private String gmynockname;

	public String getGjid() {
		return gjid;
	}

	public void setGjid(String gjid) {
		this.gjid = gjid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	/**
	 * The yes/no settings are strings, not booleans; the getter returns "0" until a setter
	 * replaces it.
	 */
	public String getGiszhiding() {
		return giszhiding;
	}

	public void setGiszhiding(String giszhiding) {
		this.giszhiding = giszhiding;
	}

	public String getGismiandarao() {
		return gismiandarao;
	}

	public void setGismiandarao(String gismiandarao) {
		this.gismiandarao = gismiandarao;
	}

	public String getGsavetofriendlist() {
		return gsavetofriendlist;
	}

	public void setGsavetofriendlist(String gsavetofriendlist) {
		this.gsavetofriendlist = gsavetofriendlist;
	}

	/**
	 * Only "1" means on; the getter gives back whatever was stored without turning it into a flag.
	 */
	public String getGshownumbernickname() {
		return gshownumbernickname;
	}

	public void setGshownumbernickname(String gshownumbernickname) {
		this.gshownumbernickname = gshownumbernickname;
	}

	public String getGchatimages() {
		return gchatimages;
	}

	public void setGchatimages(String gchatimages) {
		this.gchatimages = gchatimages;
	}

	public String getGbackgroundimage() {
		return gbackgroundimage;
	}

	public void setGbackgroundimage(String gbackgroundimage) {
		this.gbackgroundimage = gbackgroundimage;
	}

	public String getGmaxnumbers() {
		return gmaxnumbers;
	}

	public void setGmaxnumbers(String gmaxnumbers) {
		this.gmaxnumbers = gmaxnumbers;
	}

	public String getGmynockname() {
		return gmynockname;
	}

	public void setGmynockname(String gmynockname) {
		this.gmynockname = gmynockname;
	}
}
