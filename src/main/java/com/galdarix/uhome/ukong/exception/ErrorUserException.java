/*
 * Checked exception carrying an optional message and cause; its four constructors match
 * Exception's own and pass their arguments on unchanged.
 */
package com.galdarix.uhome.ukong.exception;


public class ErrorUserException extends Exception{

	private static final long serialVersionUID = 2399412077402062243L;

	public ErrorUserException() {
		super();
	}

	public ErrorUserException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ErrorUserException(String detailMessage) {
		super(detailMessage);
	}

	public ErrorUserException(Throwable throwable) {
		super(throwable);
	}

}
