/*
 * Constants carry an int that createQueue and createTopic pass to nChannelAttributes.setType.
 */
package com.talrero.portal.jms.um;

public enum QueueType
{
	OFFHEAP(1),
	PAGED(3),
	PERSISTENT(2),
	RELIABLE(1),
	SIMPLE(1),
	TRANSIENT(1),
	MIXED(3);
	
	private int type;
	private QueueType(int i)
	{
		type = i;
	}
	
	public int getType()
	{
		return type;
	}
}
