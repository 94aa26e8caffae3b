package com.talrero.rtl.dbqueue;

import java.util.Date;

/**
 * Event pushed into a Database Queue
 *
 */
public interface IDbQueueEvent {

	/**
	 * Get event payload
	 */
	public Object getPayload();

	/**
	 * Get the time when the event is published
	 */
	public Date getTimestamp();
	
	/**
	 * Get the queue redelivery count
	 */
	public int getRedeliveryCount();
	
	/**
	 * Redeliver the event to the listener
	 */
	public void redeliver(Date datetime);
}
