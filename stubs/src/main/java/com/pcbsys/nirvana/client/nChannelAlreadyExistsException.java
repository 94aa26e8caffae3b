/*
 * Stand-in for com.pcbsys.nirvana.client.nChannelAlreadyExistsException of the UM messaging client,
 * which no public registry serves. Thrown when a queue or channel of the same name already exists
 * on the realm.
 */
package com.pcbsys.nirvana.client;

public class nChannelAlreadyExistsException extends nBaseClientException
{
	public nChannelAlreadyExistsException(String message)
	{
		super(message);
	}
}
