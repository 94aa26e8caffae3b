/*
 * Stand-in for com.wm.app.b2b.client.ServiceException of the integration server client API, which no
 * public registry serves: a failed service call or connection.
 */
package com.wm.app.b2b.client;

public class ServiceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ServiceException(String message)
	{
		super(message);
	}

	public ServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
