/* Stand-in for iFlytek's error object (com.iflytek.cloud.SpeechError): a code and its description. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int errorCode;

	public SpeechError(int errorCode) {
		super(describe(errorCode));
		this.errorCode = errorCode;
	}

	/** The description, followed by the code when withCode is true. */
	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + "(错误码:" + errorCode + ")" : getMessage();
	}

	private static String describe(int code) {
		switch (code) {
		case ErrorCode.SUCCESS:
			return "成功";
		case ErrorCode.ERROR_NOT_INIT:
			return "语音组件未初始化";
		case ErrorCode.ERROR_ENGINE_NOT_SUPPORTED:
			return "本机不支持语音识别";
		case ErrorCode.ERROR_ENGINE_BUSY:
			return "语音识别正在进行";
		default:
			return "语音识别出错";
		}
	}
}
