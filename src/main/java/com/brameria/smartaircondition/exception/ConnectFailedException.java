/*
 * Checked exception carrying an optional message for a failed connection.
 */
package com.brameria.smartaircondition.exception;

public class ConnectFailedException extends Exception
{
	private static final long serialVersionUID = 207232003029493323L;

	public ConnectFailedException()
	{
		super();
	}

	public ConnectFailedException(String exception)

	{
		super(exception);
	}

}
