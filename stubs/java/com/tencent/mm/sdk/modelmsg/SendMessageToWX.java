/* Stand-in for the WeChat SDK's send-message request (com.tencent.mm.sdk.modelmsg.SendMessageToWX). */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		/** To one chat. */
		public static final int WXSceneSession = 0;

		public WXMediaMessage message;
		public int scene = WXSceneSession;

		@Override
		public boolean checkArgs() {
			return message != null && message.checkArgs() && scene == WXSceneSession;
		}
	}
}
