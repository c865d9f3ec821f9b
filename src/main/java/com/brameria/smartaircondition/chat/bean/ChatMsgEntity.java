package com.brameria.smartaircondition.chat.bean;

import java.io.Serializable;

/**
 * One line of a chat screen: a text, voice or picture message, sent or received, as shown in the
 * list and stored in the chat record table.
 */
public class ChatMsgEntity implements Serializable {

	private static final long serialVersionUID = 6312709542301862417L;
	/** row id in the chat record table, 0 while not saved */
	private int sqliteDbId;
	/** the other side: friend, device or group member id */
	private String fid;
	/** the signed-in user's IM id */
	private String mineOpenFireId;
	/** display time of the message */
	private String date;
	private String text;
	/** true for a received message, false for one the user sent */
	private boolean comMsg;
	/** 0 text, 1 picture, 2 voice; device screens use "3x" for a middle (notice) line */
	private String msgType;
	private boolean sendCompleted;
	private boolean showProgressbar;
	/** local file of a voice or picture message */
	private String nativePath;
	/** length of a voice message */
	private String timeMillis;
	private boolean playVoiceAnim;
	private String head_url;
	private String devtype;
	private String devstatus;

	public int getSqliteDbId() {
		return sqliteDbId;
	}

	public void setSqliteDbId(int sqliteDbId) {
		this.sqliteDbId = sqliteDbId;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getMineOpenFireId() {
		return mineOpenFireId;
	}

	public void setMineOpenFireId(String mineOpenFireId) {
		this.mineOpenFireId = mineOpenFireId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isComMsg() {
		return comMsg;
	}

	public void setComMsg(boolean comMsg) {
		this.comMsg = comMsg;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public boolean isSendCompleted() {
		return sendCompleted;
	}

	public void setSendCompleted(boolean sendCompleted) {
		this.sendCompleted = sendCompleted;
	}

	public boolean isShowProgressbar() {
		return showProgressbar;
	}

	public void setShowProgressbar(boolean showProgressbar) {
		this.showProgressbar = showProgressbar;
	}

	public String getNativePath() {
		return nativePath;
	}

	public void setNativePath(String nativePath) {
		this.nativePath = nativePath;
	}

	public String getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(String timeMillis) {
		this.timeMillis = timeMillis;
	}

	public boolean isPlayVoiceAnim() {
		return playVoiceAnim;
	}

	public void setPlayVoiceAnim(boolean playVoiceAnim) {
		this.playVoiceAnim = playVoiceAnim;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}

	public String getDevtype() {
		return devtype;
	}

	public void setDevtype(String devtype) {
		this.devtype = devtype;
	}

	public String getDevstatus() {
		return devstatus;
	}

	public void setDevstatus(String devstatus) {
		this.devstatus = devstatus;
	}

	/**
	 * Two saved entries are the same message when they have the same row id; an entry not saved
	 * yet equals only itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ChatMsgEntity)) {
			return false;
		}
		ChatMsgEntity other = (ChatMsgEntity) o;
		return sqliteDbId != 0 && sqliteDbId == other.sqliteDbId;
	}

	@Override
	public int hashCode() {
		return sqliteDbId != 0 ? sqliteDbId : System.identityHashCode(this);
	}

	@Override
	public String toString() {
		return "ChatMsgEntity [sqliteDbId=" + sqliteDbId + ", fid=" + fid + ", date=" + date + ", text=" + text
				+ ", comMsg=" + comMsg + ", msgType=" + msgType + ", nativePath=" + nativePath + "]";
	}
}
