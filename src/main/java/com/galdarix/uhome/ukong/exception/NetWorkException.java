/*
 * Checked exception with an empty and a message constructor that both defer to Exception.
 */
package com.galdarix.uhome.ukong.exception;

public class NetWorkException extends Exception {

	private static final long serialVersionUID = 207232003029493323L;

	public NetWorkException() {
		super();
	}

	public NetWorkException(String exception) {
		super(exception);
	}

}
