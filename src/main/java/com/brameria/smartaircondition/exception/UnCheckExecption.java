/*
 * Exception that, despite its name, extends Exception and is therefore checked. Callers must catch
 * or declare it, and it takes a message, a cause, both or neither.
 */
package com.brameria.smartaircondition.exception;

public class UnCheckExecption extends Exception
{

	private static final long serialVersionUID = -1109180881880924238L;

	public UnCheckExecption()
	{
		super();
	}

	public UnCheckExecption(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public UnCheckExecption(String detailMessage)
	{
		super(detailMessage);
	}

	public UnCheckExecption(Throwable throwable)
	{
		super(throwable);
	}
}
