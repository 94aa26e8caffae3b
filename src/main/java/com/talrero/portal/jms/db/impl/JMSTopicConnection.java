/*
 * Provides the topic form of a database JMS connection. It builds its key from the client ID and
 * the data source name, and both session factories return a new JMSTopicSession bound to this
 * connection. Every connection consumer request, durable or not, is refused with a plain
 * JMSException.
 */
package com.talrero.portal.jms.db.impl;

import javax.jms.ConnectionConsumer;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

/**
 * Topic connection of the database JMS provider; its sessions are topic sessions. The transacted
 * and acknowledge arguments are ignored, as every session is non-transacted with automatic
 * acknowledgement.
 */
public class JMSTopicConnection extends JMSConnection implements TopicConnection
{
	public JMSTopicConnection(String clientID, String datasourceName) throws JMSException
	{
		super(clientID, datasourceName);
	}

	@Override
	public String getConnectionKey()
	{
		// Example: client ID app1 with data source portalDS gives topic:app1@portalDS, which
		// differs from the queue connection's key for the same pair only by its prefix.
		return "topic:" + m_clientID + "@" + m_datasouceName;
	}

	@Override
	public TopicSession createTopicSession(boolean transacted, int acknowledgeMode) throws JMSException
	{
		return new JMSTopicSession(this);
	}

	@Override
	public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException
	{
		// Delegating here means both creation paths give a topic session and ignore the transacted
		// and acknowledge arguments.
		return createTopicSession(transacted, acknowledgeMode);
	}

	@Override
	public ConnectionConsumer createConnectionConsumer(Topic topic, String messageSelector, ServerSessionPool sessionPool,
			int maxMessages) throws JMSException
	{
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
		// JMSQueueConnection throws IllegalStateException for this call, but the topic connection
		// throws a plain JMSException, so callers that catch by subclass see different types.
		throw new JMSException("Durable connection consumers are not provided by the database JMS provider");
	}
}
