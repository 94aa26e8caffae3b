/*
 * Stand-in for com.pcbsys.nirvana.client.nIllegalArgumentException of the UM messaging client,
 * which no public registry serves. Thrown for a missing or malformed argument.
 */
package com.pcbsys.nirvana.client;

public class nIllegalArgumentException extends nBaseClientException
{
	public nIllegalArgumentException(String message)
	{
		super(message);
	}
}
