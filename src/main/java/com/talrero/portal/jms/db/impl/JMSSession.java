package com.talrero.portal.jms.db.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.IllegalStateException;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the queue and topic sessions of the database JMS provider. A session is
 * non-transacted with automatic acknowledgement; messages are delivered to listeners by the
 * connection's dispatcher thread, which walks the destinations of every session of the
 * connection. Only object messages (and plain messages) are provided. The queue operations
 * belong to JMSQueueSession and the topic operations to JMSTopicSession; here they fail as the
 * JMS specification asks of a session of the other domain.
 */
public abstract class JMSSession implements Session {

	private static final Logger logger = LoggerFactory.getLogger(JMSSession.class);

	/** Every open session of this provider, so shutdown can close them. */
	private static final Set<JMSSession> s_openSessions = Collections.synchronizedSet(
			Collections.newSetFromMap(new IdentityHashMap<JMSSession, Boolean>()));

	JMSConnection m_connection;

	/**
	 * Replaced as a whole on each change, so the dispatcher can iterate a snapshot without locking.
	 */
	List<JMSDestination> m_destinations = new ArrayList<JMSDestination>();

	MessageListener m_messageListener;

	boolean m_closed = false;

	public JMSSession(JMSConnection connection) {
		m_connection = connection;
		connection.addSession(this);
		s_openSessions.add(this);
	}

	/**
	 * Closes every open session of the provider.
	 */
	public static void shutdown() {
		List<JMSSession> sessions;
		// The set is copied under its lock because close removes each session from it; iterating
		// the live set would fail.
		synchronized (s_openSessions) {
			sessions = new ArrayList<JMSSession>(s_openSessions);
		}
		for (JMSSession session : sessions) {
			try {
				session.close();
			} catch (JMSException e) {
				// A failing close is logged, and the remaining sessions are still closed.
				logger.warn(e.getMessage(), e);
			}
		}
	}

	/**
	 * Adds a destination this session consumes from; a destination is listed once.
	 */
	protected synchronized void addDestination(JMSDestination destination) {
		// Destinations are compared by identity; the list is copied on change and never modified
		// in place.
		for (JMSDestination d : m_destinations) {
			if (d == destination)
				return;
		}
		List<JMSDestination> destinations = new ArrayList<JMSDestination>(m_destinations);
		destinations.add(destination);
		m_destinations = destinations;
	}

	protected synchronized void removeDestination(JMSDestination destination) {
		List<JMSDestination> destinations = new ArrayList<JMSDestination>(m_destinations);
		// List.remove matches by equals and drops only the first match.
		destinations.remove(destination);
		m_destinations = destinations;
	}

	protected void checkClosed() throws JMSException {
		if (m_closed)
			throw new IllegalStateException("The session is closed");
	}

	// ---- messages

	@Override
	public Message createMessage() throws JMSException {
		checkClosed();
		return new JMSMessage(this);
	}

	@Override
	public ObjectMessage createObjectMessage() throws JMSException {
		checkClosed();
		return new JMSObjectMessage(this);
	}

	@Override
	public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
		checkClosed();
		return new JMSObjectMessage(this, object);
	}

	@Override
	public BytesMessage createBytesMessage() throws JMSException {
		throw new JMSException("The database JMS provider supports object messages only");
	}

	@Override
	public MapMessage createMapMessage() throws JMSException {
		throw new JMSException("The database JMS provider supports object messages only");
	}

	@Override
	public StreamMessage createStreamMessage() throws JMSException {
		throw new JMSException("The database JMS provider supports object messages only");
	}

	@Override
	public TextMessage createTextMessage() throws JMSException {
		throw new JMSException("The database JMS provider supports object messages only");
	}

	@Override
	public TextMessage createTextMessage(String text) throws JMSException {
		throw new JMSException("The database JMS provider supports object messages only");
	}

	// ---- session state

	@Override
	public boolean getTransacted() throws JMSException {
		checkClosed();
		// These are fixed answers, since every session is non-transacted with automatic
		// acknowledgement; both still fail once the session is closed.
		return false;
	}

	@Override
	public int getAcknowledgeMode() throws JMSException {
		checkClosed();
		return Session.AUTO_ACKNOWLEDGE;
	}

	@Override
	public void commit() throws JMSException {
		// This throws whether or not the session is closed.
		throw new IllegalStateException("The session is not transacted");
	}

	@Override
	public void rollback() throws JMSException {
		throw new IllegalStateException("The session is not transacted");
	}

	/**
	 * Messages are acknowledged as they are delivered, so there is nothing to deliver again.
	 */
	@Override
	public void recover() throws JMSException {
		checkClosed();
	}

	/**
	 * Removes the consumers of this session from its destinations and the session from its
	 * connection. The database subscriptions stay; TopicSession.unsubscribe removes them.
	 */
	@Override
	public void close() throws JMSException {
		// A second close does nothing.
		if (m_closed)
			return;
		m_closed = true;
		for (JMSDestination destination : m_destinations) {
			// The subscribers are copied because removeSubscriber changes the list being walked.
			for (MessageConsumer consumer : new ArrayList<MessageConsumer>(destination.m_subscribers)) {
				// Only this session's consumers are removed; other sessions on the same
				// destination keep theirs.
				if (consumer instanceof JMSMessageConsumer && ((JMSMessageConsumer) consumer).m_session == this)
					destination.removeSubscriber(consumer);
			}
		}
		// A new empty list rather than clear(), so a dispatcher walking the old snapshot is not
		// disturbed.
		m_destinations = new ArrayList<JMSDestination>();
		m_connection.removeSession(this);
		s_openSessions.remove(this);
	}

	@Override
	public MessageListener getMessageListener() throws JMSException {
		return m_messageListener;
	}

	@Override
	public void setMessageListener(MessageListener listener) throws JMSException {
		m_messageListener = listener;
	}

	/**
	 * No messages are loaded into a session by an application server; the connection's
	 * dispatcher delivers to the consumers' listeners.
	 */
	@Override
	public void run() {
		if (logger.isDebugEnabled())
			logger.debug("Session run ignored: messages are delivered by the connection dispatcher");
	}

	// ---- producers and consumers

	@Override
	public MessageProducer createProducer(Destination destination) throws JMSException {
		checkClosed();
		// Anything that is not a Queue, null included, gets a topic publisher.
		if (destination instanceof Queue)
			return new JMSQueueSender(this, (JMSDestination) destination);
		return new JMSTopicPublisher(this, (JMSDestination) destination);
	}

	@Override
	public MessageConsumer createConsumer(Destination destination) throws JMSException {
		// No selector, and noLocal false.
		return createConsumer(destination, null, false);
	}

	/**
	 * Message selectors are not evaluated by this provider.
	 */
	@Override
	public MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSException {
		return createConsumer(destination, messageSelector, false);
	}

	@Override
	public synchronized MessageConsumer createConsumer(Destination destination, String messageSelector, boolean noLocal)
			throws JMSException {
		checkClosed();
		JMSDestination dest = (JMSDestination) destination;
		// Order: the destination is listed on the session first, then a subscription ID comes from
		// the connection, then the consumer joins the destination. A destination from another
		// provider fails the cast above with ClassCastException.
		addDestination(dest);
		// Each call registers a new subscription, even for a destination this session already
		// consumes.
		int subscriptionID = m_connection.registerDestinationSubscription(dest);
		JMSMessageConsumer consumer;
		// noLocal applies to topic subscribers only; queue receivers do not take it, and the
		// selector is not passed to either.
		if (dest instanceof Topic)
			consumer = new JMSTopicSubscriber(dest, this, noLocal, subscriptionID);
		else
			consumer = new JMSQueueReceiver(dest, this, subscriptionID);
		dest.addSubscriber(consumer);
		return consumer;
	}

	// ---- operations of the other domain

	@Override
	public Queue createQueue(String queueName) throws JMSException {
		throw new IllegalStateException("Queues are created by a queue session");
	}

	@Override
	public QueueBrowser createBrowser(Queue queue) throws JMSException {
		throw new IllegalStateException("Queue browsers are created by a queue session");
	}

	@Override
	public QueueBrowser createBrowser(Queue queue, String messageSelector) throws JMSException {
		throw new IllegalStateException("Queue browsers are created by a queue session");
	}

	@Override
	public TemporaryQueue createTemporaryQueue() throws JMSException {
		throw new IllegalStateException("Temporary queues are created by a queue session");
	}

	@Override
	public Topic createTopic(String topicName) throws JMSException {
		throw new IllegalStateException("Topics are created by a topic session");
	}

	@Override
	public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
		throw new IllegalStateException("Durable subscribers are created by a topic session");
	}

	@Override
	public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal)
			throws JMSException {
		throw new IllegalStateException("Durable subscribers are created by a topic session");
	}

	@Override
	public TemporaryTopic createTemporaryTopic() throws JMSException {
		throw new IllegalStateException("Temporary topics are created by a topic session");
	}

	@Override
	public void unsubscribe(String name) throws JMSException {
		throw new IllegalStateException("Subscriptions are removed by a topic session");
	}
}
