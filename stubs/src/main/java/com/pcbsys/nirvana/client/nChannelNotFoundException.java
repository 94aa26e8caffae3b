/*
 * Stand-in for com.pcbsys.nirvana.client.nChannelNotFoundException of the UM messaging client,
 * which no public registry serves. Thrown when the named queue or channel does not exist on the
 * realm.
 */
package com.pcbsys.nirvana.client;

public class nChannelNotFoundException extends nBaseClientException
{
	public nChannelNotFoundException(String message)
	{
		super(message);
	}
}
