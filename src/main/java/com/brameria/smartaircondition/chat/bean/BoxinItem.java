/*
 * Describes one conversation entry, either a group chat or a friend, with its last message, unread
 * count and date; compareTo lets a list of these be sorted newest first by the date string.
 */
package com.brameria.smartaircondition.chat.bean;

import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.io.Serializable;

public class BoxinItem implements Serializable, Comparable<Object> {
	private static final long serialVersionUID = -2226953024692439812L;
	// ture为项目组，FALSE好友
	public boolean isGroupChat;
	// 项目组名称
	public String groupName;
	// 项目组成员昵称
	public String groupnickname;
	// 项目组未读消息数
	public int groupUnReadMsgCount;
	// 日期
	public String date;
	// 最后一条消息
	public String lastMsg;
	// 最后一条消息时间
	public String lastChatTime;
	// 群组最大值
	public String gmaxnumber;
	// 项目组JID
	public String g_jid;
	public FriendInfo friendInfo;

	@Override
	public String toString() {
		return "BoxinItem [isGroupChat=" + isGroupChat + ", groupName="
				+ groupName + ", groupnickname=" + groupnickname
				+ ", groupUnReadMsgCount=" + groupUnReadMsgCount + ", date="
				+ date + ", lastMsg=" + lastMsg + ", lastChatTime="
				+ lastChatTime + ", gmaxnumber=" + gmaxnumber + ", g_jid="
				+ g_jid + ", friendInfo=" + friendInfo + "]";
	}

	@Override
	public int compareTo(Object another) {
		// Comparing against anything that is not a BoxinItem throws ClassCastException.
		BoxinItem boxinItem = (BoxinItem) another;
		String thisDate = this.date;
		String anotherDate = boxinItem.date;
		// Dates that StringUtil.isNotNull rejects count as 0 ms, so undated entries sort after
		// dated ones; an entry at 2000 ms comes before one at 1000 ms.
		Long thisChatTime = 0L;
		Long lastChatTime = 0L;
		if (StringUtil.isNotNull(thisDate)) {
			thisChatTime = DateUtil.getMillisecondsFromString(thisDate);
		}
		if (StringUtil.isNotNull(anotherDate)) {
			lastChatTime = DateUtil.getMillisecondsFromString(anotherDate);
		}
		// 从大到小排序
		return lastChatTime.compareTo(thisChatTime);
	}

}
