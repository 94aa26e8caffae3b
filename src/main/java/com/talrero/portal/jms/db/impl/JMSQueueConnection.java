/*
 * Provides the queue form of a database JMS connection. It builds its key from the client ID and
 * the data source name, and both session factories return a new JMSQueueSession bound to this
 * connection. All connection consumer requests are refused with an exception.
 */
package com.talrero.portal.jms.db.impl;

import javax.jms.ConnectionConsumer;
import javax.jms.Destination;
import javax.jms.IllegalStateException;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;

/**
 * Queue connection of the database JMS provider; its sessions are queue sessions. The transacted
 * and acknowledge arguments are ignored, as every session is non-transacted with automatic
 * acknowledgement.
 */
public class JMSQueueConnection extends JMSConnection implements QueueConnection
{
	public JMSQueueConnection(String clientID, String datasourceName) throws JMSException
	{
		super(clientID, datasourceName);
	}

	@Override
	public String getConnectionKey()
	{
		// Example: client ID app1 with data source portalDS gives queue:app1@portalDS. The queue:
		// prefix keeps this key apart from a topic connection's key for the same pair, and a null
		// client ID appears as the text null.
		return "queue:" + m_clientID + "@" + m_datasouceName;
	}

	@Override
	public QueueSession createQueueSession(boolean transacted, int acknowledgeMode) throws JMSException
	{
		return new JMSQueueSession(this);
	}

	@Override
	public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException
	{
		// Delegating here means both creation paths give the same session type and ignore the same
		// arguments.
		return createQueueSession(transacted, acknowledgeMode);
	}

	@Override
	public ConnectionConsumer createConnectionConsumer(Queue queue, String messageSelector, ServerSessionPool sessionPool,
			int maxMessages) throws JMSException
	{
		// Both non-durable forms throw a plain JMSException. The durable form below throws
		// IllegalStateException, the JMS subclass for a call that does not fit this kind of
		// connection.
		throw new JMSException("Connection consumers are not provided by the database JMS provider");
	}

	@Override
	public ConnectionConsumer createConnectionConsumer(Destination destination, String messageSelector,
			ServerSessionPool sessionPool, int maxMessages) throws JMSException
	{
		throw new JMSException("Connection consumers are not provided by the database JMS provider");
	}

	@Override
	public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String subscriptionName, String messageSelector,
			ServerSessionPool sessionPool, int maxMessages) throws JMSException
	{
		throw new IllegalStateException("Durable connection consumers need a topic connection");
	}
}
