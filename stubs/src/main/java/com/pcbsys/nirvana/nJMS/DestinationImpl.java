/*
 * Stand-in for com.pcbsys.nirvana.nJMS.DestinationImpl of the UM messaging client, which no public
 * registry serves: the realm address a connection factory connects to. Serializable so that it can
 * be bound into a JNDI context.
 */
package com.pcbsys.nirvana.nJMS;

import java.io.Serializable;

public class DestinationImpl implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String realm;

	public DestinationImpl(String realm)
	{
		this.realm = realm;
	}

	public String toString()
	{
		return realm;
	}
}
