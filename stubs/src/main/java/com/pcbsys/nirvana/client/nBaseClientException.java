/*
 * Stand-in for com.pcbsys.nirvana.client.nBaseClientException of the UM messaging client, which no
 * public registry serves. Base of the client's checked exceptions.
 */
package com.pcbsys.nirvana.client;

public class nBaseClientException extends Exception
{
	public nBaseClientException(String message)
	{
		super(message);
	}
}
