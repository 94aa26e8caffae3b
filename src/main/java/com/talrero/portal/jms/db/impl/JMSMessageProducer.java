/*
 * Holds a producer's settings and hands every send to the session's connection, which publishes
 * the message to a destination. All four send overloads end in send(Destination, Message), which
 * alone checks the closed flag and calls publish. The setting fields are kept only for the JMS
 * getters and setters, since no send path reads them.
 */
package com.talrero.portal.jms.db.impl;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.IllegalStateException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;

/**
 * Base of the queue sender and topic publisher: sends each message through the session's
 * connection to the producer's destination, or to the destination given with the message.
 * Delivery mode, priority and time to live are kept as settings but not applied; every message is
 * stored in the database.
 */
public abstract class JMSMessageProducer implements MessageProducer {

	/**
	 * Package-private so send can reach m_session.m_connection directly; the session must already
	 * hold a connection before the first send.
	 */
	JMSSession m_session;
	JMSDestination m_destination;

	boolean m_disableMessageID = false;
	boolean m_disableMessageTimestamp = false;
	/**
	 * These start at the JMS defaults, and the setters store any int or long given without a range
	 * check.
	 */
	int m_deliveryMode = DeliveryMode.PERSISTENT;
	int m_priority = Message.DEFAULT_PRIORITY;
	long m_timeToLive = Message.DEFAULT_TIME_TO_LIVE;
	/**
	 * Set by close and never cleared, so each later send throws IllegalStateException while the
	 * setters and getters still work.
	 */
	boolean m_closed = false;

	public JMSMessageProducer(JMSSession session, JMSDestination destination) {
		m_session = session;
		m_destination = destination;
	}

	protected void checkClosed() throws JMSException {
		if (m_closed)
			throw new IllegalStateException("The message producer is closed");
	}

	@Override
	public void setDisableMessageID(boolean value) throws JMSException {
		m_disableMessageID = value;
	}

	@Override
	public boolean getDisableMessageID() throws JMSException {
		return m_disableMessageID;
	}

	@Override
	public void setDisableMessageTimestamp(boolean value) throws JMSException {
		m_disableMessageTimestamp = value;
	}

	@Override
	public boolean getDisableMessageTimestamp() throws JMSException {
		return m_disableMessageTimestamp;
	}

	@Override
	public void setDeliveryMode(int deliveryMode) throws JMSException {
		m_deliveryMode = deliveryMode;
	}

	@Override
	public int getDeliveryMode() throws JMSException {
		return m_deliveryMode;
	}

	@Override
	public void setPriority(int defaultPriority) throws JMSException {
		m_priority = defaultPriority;
	}

	@Override
	public int getPriority() throws JMSException {
		return m_priority;
	}

	@Override
	public void setTimeToLive(long timeToLive) throws JMSException {
		m_timeToLive = timeToLive;
	}

	@Override
	public long getTimeToLive() throws JMSException {
		return m_timeToLive;
	}

	@Override
	public Destination getDestination() throws JMSException {
		return m_destination;
	}

	@Override
	public void close() throws JMSException {
		m_closed = true;
	}

	@Override
	public void send(Message message) throws JMSException {
		send(m_destination, message);
	}

	/**
	 * The delivery mode, priority and time to live given with this call are dropped, and the
	 * message goes to the producer's own destination.
	 */
	@Override
	public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		send(m_destination, message);
	}

	/**
	 * Both casts need this provider's own classes, so a message or destination from another
	 * provider fails with ClassCastException. A null destination is passed on to publish
	 * unchanged.
	 */
	@Override
	public void send(Destination destination, Message message) throws JMSException {
		checkClosed();
		m_session.m_connection.publish((JMSMessage) message, (JMSDestination) destination);
	}

	@Override
	public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive)
			throws JMSException {
		send(destination, message);
	}
}
