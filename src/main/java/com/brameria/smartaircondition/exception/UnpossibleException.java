/*
 * Checked exception for cases treated as impossible, with an optional message.
 */
package com.brameria.smartaircondition.exception;

public class UnpossibleException extends Exception

{
	private static final long serialVersionUID = 207232003029493323L;

	public UnpossibleException()
	{
		super();
	}

	public UnpossibleException(String exception)

	{
		super(exception);
	}

}
