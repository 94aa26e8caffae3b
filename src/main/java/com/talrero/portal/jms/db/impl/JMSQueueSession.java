package com.talrero.portal.jms.db.impl;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TemporaryQueue;

/**
 * Queue session whose destinations and subscriptions are registered through the owning connection;
 * browsing, selectors and temporary queues are not provided.
 */
public class JMSQueueSession extends JMSSession implements QueueSession {

	public JMSQueueSession(JMSConnection connection) {
		super(connection);
	}

	@Override
	public QueueBrowser createBrowser(Queue queue, String messageSelector) throws JMSException {
        // Queue browsing is not supported by this provider
		return null;
	}

	@Override
	public QueueBrowser createBrowser(Queue queue) throws JMSException {
        // Queue browsing is not supported by this provider
		return null;
	}

	@Override
	public Queue createQueue(String queueName) throws JMSException {
		// The connection assigns the numeric destination ID; the same name is expected to map to
		// the same ID.
		int queueID = m_connection.registerDestination(queueName);
		return new JMSQueue( this, queueName, queueID );
	}

	@Override
	public QueueReceiver createReceiver(Queue queue, String messageSelector) throws JMSException {
        // Message selectors not supported by this provider, ignore filtering
        return createReceiver(queue);
	}

	@Override
	public QueueReceiver createReceiver(Queue queue) throws JMSException {
        // Register subscription in database
        addDestination( (JMSDestination)queue );
        // Each receiver gets its own subscription ID from the connection, so two receivers on one
        // queue hold separate subscriptions.
        int subscriptionID = m_connection.registerDestinationSubscription( (JMSDestination)queue );
        // Add receiver
        JMSQueueReceiver queueReceiver = new JMSQueueReceiver( (JMSDestination)queue, this, subscriptionID );
        ((JMSDestination)queue).addSubscriber(queueReceiver);
		return queueReceiver;
	}

	@Override
	public QueueSender createSender(Queue queue) throws JMSException {
		// The queue must be a JMSDestination created by this provider, or the cast fails.
		return new JMSQueueSender( this, (JMSDestination)queue );
	}

	@Override
	public TemporaryQueue createTemporaryQueue() throws JMSException {
        // Temporary queues are not supported by this provider
		return null;
	}
	
}
