package com.brameria.smartaircondition.wx.util;

import com.brameria.smartaircondition.util.DoOpenfireUtil;
import com.brameria.smartaircondition.util.SimpleUtil;

/**
 * Reads the WeChat bridge's XMPP addresses, "friendId@server/nickname", and stamps its messages.
 */
public class WxUtil {

	private WxUtil() {
	}

	/** The account part before '@' (the whole text when there is none). */
	public static String getFriendIdByJid(String jid) {
		return jid == null ? null : DoOpenfireUtil.getAccountId(jid);
	}

	/** The WeChat nickname after '/'; the account part when the address has no resource. */
	public static String getWxNameByJid(String jid) {
		if (jid == null) {
			return null;
		}
		int slash = jid.indexOf('/');
		if (slash >= 0 && slash < jid.length() - 1) {
			return jid.substring(slash + 1);
		}
		return getFriendIdByJid(jid);
	}

	/** The current time as "yyyy-MM-dd HH:mm:ss", the form chat records keep. */
	public static String getDate() {
		return SimpleUtil.getnowtime();
	}
}
