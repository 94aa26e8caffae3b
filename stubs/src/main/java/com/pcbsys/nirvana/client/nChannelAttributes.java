/*
 * Stand-in for com.pcbsys.nirvana.client.nChannelAttributes of the UM messaging client, which no
 * public registry serves: the name, type, event limit and store settings of a queue or channel.
 */
package com.pcbsys.nirvana.client;

public class nChannelAttributes
{
	private String name;
	private int type;
	private long maxEvents;
	private boolean jmsEngine;
	private final nStoreProperties properties = new nStoreProperties();

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Zero means no limit.
	 */
	public void setMaxEvents(long maxEvents)
	{
		this.maxEvents = maxEvents;
	}

	public void useJMSEngine(boolean jmsEngine)
	{
		this.jmsEngine = jmsEngine;
	}

	public nStoreProperties getProperties()
	{
		return properties;
	}

	public String toString()
	{
		return name + " (type=" + type + ", maxEvents=" + maxEvents + ", jmsEngine=" + jmsEngine + ", " + properties + ")";
	}
}
