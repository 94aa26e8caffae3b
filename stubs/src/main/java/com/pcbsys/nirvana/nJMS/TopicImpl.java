/*
 * Stand-in for com.pcbsys.nirvana.nJMS.TopicImpl of the UM messaging client, which no public registry
 * serves: an administered JMS topic, bound into JNDI by the portal under its name.
 */
package com.pcbsys.nirvana.nJMS;

import java.io.Serializable;

import javax.jms.Topic;

public class TopicImpl implements Topic, Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;

	public TopicImpl(String name)
	{
		this.name = name;
	}

	public String getTopicName()
	{
		return name;
	}

	public String toString()
	{
		return name;
	}
}
