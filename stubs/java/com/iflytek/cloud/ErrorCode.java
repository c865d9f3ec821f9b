/* Stand-in for iFlytek's error codes (com.iflytek.cloud.ErrorCode): the codes this stand-in reports. */
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
	/** createUtility was not called first. */
	public static final int ERROR_NOT_INIT = 21003;
	/** No recognition engine on this device. */
	public static final int ERROR_ENGINE_NOT_SUPPORTED = 21001;
	/** A session is already running. */
	public static final int ERROR_ENGINE_BUSY = 21002;

	private ErrorCode() {
	}
}
