/*
 * Stand-in for com.pcbsys.nirvana.nJMS.TopicConnectionFactoryImpl of the UM messaging client, which no public
 * registry serves: an administered connection factory for the realm of its destination, bound into
 * JNDI by the portal.
 */
package com.pcbsys.nirvana.nJMS;

import java.io.Serializable;

/**
 * Unlike the client's class, this stub implements no javax.jms.TopicConnectionFactory.
 */
public class TopicConnectionFactoryImpl implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final DestinationImpl destination;

	public TopicConnectionFactoryImpl(DestinationImpl destination)
	{
		this.destination = destination;
	}

	public String toString()
	{
		return getClass().getSimpleName() + "[" + destination + "]";
	}
}
