/*
 * A queue sender that publishes every message through its session's connection to the destination
 * it was built with. The overloads that take a queue, delivery mode, priority or time to live
 * ignore those arguments and call send(message).
 */
package com.talrero.portal.jms.db.impl;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;

public class JMSQueueSender extends JMSMessageProducer implements QueueSender {
	public JMSQueueSender(JMSSession session, JMSDestination destination) {
		super(session, destination);
	}

	public Queue getQueue() throws JMSException {
		return (Queue) m_destination;
	}

	public void send(Message message) throws JMSException {
		// The cast accepts only this package's JMSMessage; any other Message type fails with
		// ClassCastException.
		m_session.m_connection.publish((JMSMessage) message, m_destination);
	}

	public void send(Message message, int deliveryMode, int priority, long timeToLive)
			throws JMSException {
		send(message);
	}

	public void send(Queue queue, Message message) throws JMSException {
		send(message);
	}

	public void send(Queue queue, Message message, int deliveryMode, int priority,
			long timeToLive) throws JMSException {
		send(message);
	}
}
