/*
 * Stand-in for com.pcbsys.nirvana.client.nSecurityException of the UM messaging client, which no
 * public registry serves. Thrown when the realm refuses an operation to the session's user.
 */
package com.pcbsys.nirvana.client;

public class nSecurityException extends nBaseClientException
{
	public nSecurityException(String message)
	{
		super(message);
	}
}
