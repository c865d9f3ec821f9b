/* Stand-in for iFlytek's recognition result (com.iflytek.cloud.RecognizerResult): the result text as the recognizer gives it. */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
