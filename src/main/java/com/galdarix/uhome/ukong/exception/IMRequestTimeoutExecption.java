/*
 * Checked exception offering only an empty and a message constructor, each passing straight to
 * Exception.
 */
package com.galdarix.uhome.ukong.exception;

public class IMRequestTimeoutExecption extends Exception {


	private static final long serialVersionUID = -8709235266942320890L;

	public IMRequestTimeoutExecption() {
		super();
	}


	public IMRequestTimeoutExecption(String detailMessage) {
		super(detailMessage);
	}

}
