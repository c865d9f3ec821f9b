/* Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq): what every request handed to WeChat carries. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	/** The caller's tag for this request, given back with its answer. */
	public String transaction;

	/** Whether the request is complete enough to hand over. */
	public abstract boolean checkArgs();
}
