/* Stand-in for the WeChat SDK's app interface (com.tencent.mm.sdk.openapi.IWXAPI). */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Hands the request to WeChat; false when it could not be handed over. */
	boolean sendReq(BaseReq req);
}
