/*
 * Checked exception for user errors, built from a message, a cause, both, or neither.
 */
package com.brameria.smartaircondition.exception;

public class ErrorUserException extends Exception
{

	private static final long serialVersionUID = 2399412077402062243L;

	public ErrorUserException()
	{
		super();
	}

	public ErrorUserException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public ErrorUserException(String detailMessage)
	{
		super(detailMessage);
	}

	public ErrorUserException(Throwable throwable)
	{
		super(throwable);
	}

}
