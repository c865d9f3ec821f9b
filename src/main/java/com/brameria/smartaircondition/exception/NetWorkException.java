/*
 * Checked exception for network failures, carrying an optional message.
 */
package com.brameria.smartaircondition.exception;

public class NetWorkException extends Exception
{
	private static final long serialVersionUID = 207232003029493323L;

	public NetWorkException()
	{
		super();
	}

	public NetWorkException(String exception)

	{
		super(exception);
	}

}
