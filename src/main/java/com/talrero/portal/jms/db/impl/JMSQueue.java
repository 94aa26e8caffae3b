/*
 * A queue destination registered under its class name; it returns the stored name as the queue
 * name, and the no-argument constructor leaves that name unset.
 */
package com.talrero.portal.jms.db.impl;

import javax.jms.JMSException;
import javax.jms.Queue;

public class JMSQueue extends JMSDestination implements Queue {
	private static final long serialVersionUID = -3340500216042366289L;

	public JMSQueue() {
	}
	
	public JMSQueue( JMSSession session, String name, int id ) {
		super( JMSQueue.class.getName(), name, id );
	}

	public String getQueueName() throws JMSException {
		return m_name;
	}
}
