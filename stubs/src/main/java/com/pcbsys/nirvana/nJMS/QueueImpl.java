/*
 * Stand-in for com.pcbsys.nirvana.nJMS.QueueImpl of the UM messaging client, which no public registry
 * serves: an administered JMS queue, bound into JNDI by the portal under its name.
 */
package com.pcbsys.nirvana.nJMS;

import java.io.Serializable;

import javax.jms.Queue;

public class QueueImpl implements Queue, Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;

	public QueueImpl(String name)
	{
		this.name = name;
	}

	public String getQueueName()
	{
		return name;
	}

	public String toString()
	{
		return name;
	}
}
