/*
 * A test listener that records which event IDs it receives and asks for some events to be
 * redelivered, so that redelivery can be checked.
 */
package com.talrero.rtl.dbqueue.test;

import com.talrero.rtl.dbqueue.IDbQueueEvent;
import com.talrero.rtl.dbqueue.IDbQueueListener;
import com.talrero.rtl.dbqueue.impl.DbQueueEvent;

import java.util.Date;
import java.util.HashSet;

public class DbQueueListener implements IDbQueueListener
{
	/**
	 * Static, so every listener instance writes into this one set and tests can read it after
	 * delivery.
	 */
	public static HashSet<Integer> delivered = new HashSet<Integer>();
	
	public void onEvent(IDbQueueEvent event)
	{
		DbQueueEvent dbQueueEvent = (DbQueueEvent)event;
		// IDs that are multiples of four, such as 8, are sent back on their first delivery and
		// recorded only when they arrive again with a nonzero redelivery count.
		if (dbQueueEvent.getEventID() % 4 == 0 && event.getRedeliveryCount() == 0)
		{
			event.redeliver(new Date(System.currentTimeMillis() + 100)); // redeliver shortly
		}
		else
		{
			// a negative ID marks an event that was delivered more than once
			if (delivered.contains(dbQueueEvent.getEventID()))
				delivered.add(-dbQueueEvent.getEventID());
			delivered.add(dbQueueEvent.getEventID());
		}
	}
}
