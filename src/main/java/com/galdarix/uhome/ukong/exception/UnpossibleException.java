/*
 * Checked exception with an empty and a message constructor, each passing straight to Exception.
 */
package com.galdarix.uhome.ukong.exception;

public class UnpossibleException extends Exception {

	private static final long serialVersionUID = 207232003029493323L;

	public UnpossibleException() {
		super();
	}

	public UnpossibleException(String exception) {
		super(exception);
	}

}
