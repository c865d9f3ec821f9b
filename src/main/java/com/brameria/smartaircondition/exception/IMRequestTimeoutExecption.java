/*
 * Checked exception for a request that timed out, with an optional message.
 */
package com.brameria.smartaircondition.exception;

public class IMRequestTimeoutExecption extends Exception
{

	private static final long serialVersionUID = -8709235266942320890L;

	public IMRequestTimeoutExecption()
	{
		super();
	}

	public IMRequestTimeoutExecption(String detailMessage)
	{
		super(detailMessage);
	}
}
