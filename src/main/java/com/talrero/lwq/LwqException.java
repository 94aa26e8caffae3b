package com.talrero.lwq;

/**
 * Failure of a light-weight queue or queue store operation.
 */
public class LwqException extends Exception
{
	/**
	 * Checked, so every queue and store operation must declare or handle it.
	 */
	private static final long serialVersionUID = 1L;

	public LwqException(String message)
	{
		super(message);
	}

	public LwqException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
