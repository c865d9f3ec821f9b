/* Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory): the app it gives answers as a phone without WeChat does, unless a test calls setWXAppInstalled(true); then each valid request is handed over, which here means kept in memory (getHandedOver) and never sent. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	private static boolean appInstalled = false;
	private static final List<BaseReq> handedOver = new ArrayList<BaseReq>();

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new LocalWXAPI();
	}

	/** For tests: whether this phone counts as having WeChat. */
	public static synchronized void setWXAppInstalled(boolean installed) {
		appInstalled = installed;
	}

	/** For tests: the requests handed over so far, oldest first. */
	public static synchronized List<BaseReq> getHandedOver() {
		return new ArrayList<BaseReq>(handedOver);
	}

	public static synchronized void clearHandedOver() {
		handedOver.clear();
	}

	private static synchronized boolean isInstalled() {
		return appInstalled;
	}

	private static synchronized void handOver(BaseReq req) {
		handedOver.add(req);
	}

	private static class LocalWXAPI implements IWXAPI {
		private boolean registered = false;

		/** Registering needs an id, even without WeChat; the answer tells whether WeChat took it. */
		@Override
		public boolean registerApp(String appId) {
			if (appId == null || appId.length() == 0) {
				return false;
			}
			registered = true;
			return isInstalled();
		}

		@Override
		public boolean isWXAppInstalled() {
			return isInstalled();
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null || !req.checkArgs() || !isInstalled() || !registered) {
				return false;
			}
			handOver(req);
			return true;
		}
	}
}
