/*
 * Extends Exception, so callers must declare or catch it; its four constructors forward message
 * and cause unchanged.
 */
package com.galdarix.uhome.ukong.exception;


public class UnCheckExecption extends Exception {

	private static final long serialVersionUID = -1109180881880924238L;

	public UnCheckExecption() {
		super();
	}


	public UnCheckExecption(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}


	public UnCheckExecption(String detailMessage) {
		super(detailMessage);
	}


	public UnCheckExecption(Throwable throwable) {
		super(throwable);
	}

}
