/*
 * Holds one queued event: payload, listener class name, creation time, database ID and redelivery
 * count. It also holds a redelivery request, which the dispatch thread reads after the listener
 * returns. The three-argument constructor builds a new event with ID 0, and publishEvent later
 * sets the real ID. The six-argument constructor rebuilds a row that the poll thread has read.
 */
package com.talrero.rtl.dbqueue.impl;

import com.talrero.rtl.dbqueue.IDbQueueEvent;

import java.util.Date;

public class DbQueueEvent implements IDbQueueEvent {

	Object m_payload;
	String m_listenerClass;
	Date m_timestamp;
	int m_eventID;
	int m_redeliveryCount;
	DbQueueService m_dbQueueService;
	Date m_redeliveryTime;
	boolean m_requestRedelivery;
	
	DbQueueEvent( DbQueueService dbQueueService, Object payload, String listenerClass ) {

		m_dbQueueService= dbQueueService;
		m_payload= payload;
		m_listenerClass= listenerClass;
		m_eventID= 0;
		m_redeliveryCount= 0;
		m_timestamp = new Date();
	}
	
	DbQueueEvent( DbQueueService dbQueueService, Object payload, String listenerClass, Date timestamp,
				  int eventID, 
				  int redeliveryCount ) {
 
		m_payload= payload;
		m_listenerClass= listenerClass;
		m_timestamp= timestamp;
		m_eventID= eventID;
		m_redeliveryCount= redeliveryCount;
		m_dbQueueService= dbQueueService;
	}
	
	public int getEventID() {
		return m_eventID;
	}
	
	public void setEventID( int eventID ) {
		m_eventID= eventID;
	}
	
	public String getListenerClass() {
		return m_listenerClass;
	}
	
	public Date getRedeliveryDate() {
		return m_redeliveryTime;
	}
	
	public boolean isRequestRedelivery() {
		return m_requestRedelivery;
	}
	
	@Override
	public Object getPayload() {
		return m_payload;
	}
	
	@Override
	public int getRedeliveryCount() {
		return m_redeliveryCount;
	}

	@Override
	public Date getTimestamp() {
		return m_timestamp;
	}

	/**
	 * Only records the request and due time; nothing is written until the dispatch thread calls
	 * spDbQueueRedeliver in its transaction. The redelivery count is not changed here.
	 */
	@Override
	public void redeliver(Date datetime) {
		m_requestRedelivery= true;
		m_redeliveryTime= datetime;
	}
}
