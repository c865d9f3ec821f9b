/*
 * Holds settings for one one-to-one chat: the two party identifiers, the pin and do-not-disturb
 * flags, and the chat icon and background image. Getters and setters pass values through
 * unchanged, and toString prints all six fields.
 */
package com.brameria.smartaircondition.chat.bean;

/** 单聊聊天消息的设置 */
public class SingleChatSettingBean {

	// 发起人的jid
	private String friend_id;
	// 好友的jid
	private String f_name;
	// 是否置顶
	private String iszhiding = "0";
	// 是否免打扰
	private String ismiandarao = "0";
	// 聊天中的图标
	private String chatimages;
	// 聊天中的背景图片
	private String backgroundimage;

	public String getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}

	public String getF_name() {
		return f_name;
	}

	public void setF_name(String f_name) {
		this.f_name = f_name;
	}

	/**
	 * String flag that reads "0" until a setter changes it.
	 */
	public String getIszhiding() {
		return iszhiding;
	}

	public void setIszhiding(String iszhiding) {
		this.iszhiding = iszhiding;
	}

	/**
	 * Starts as "0" and is stored as a string, like the pin flag.
	 */
	public String getIsmiandarao() {
		return ismiandarao;
	}

	public void setIsmiandarao(String ismiandarao) {
		this.ismiandarao = ismiandarao;
	}

	public String getChatimages() {
		return chatimages;
	}

	public void setChatimages(String chatimages) {
		this.chatimages = chatimages;
	}

	public String getBackgroundimage() {
		return backgroundimage;
	}

	public void setBackgroundimage(String backgroundimage) {
		this.backgroundimage = backgroundimage;
	}

	@Override
	public String toString() {
		return "SingleChatSettingBean [friend_id=" + friend_id + ", f_name="
				+ f_name + ", iszhiding=" + iszhiding + ", ismiandarao="
				+ ismiandarao + ", chatimages=" + chatimages
				+ ", backgroundimage=" + backgroundimage + "]";
	}
}
