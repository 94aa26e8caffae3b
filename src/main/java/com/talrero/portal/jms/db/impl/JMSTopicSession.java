/*
 * Creates topics, publishers and subscribers by registering destinations and subscriptions through
 * the shared JMSConnection. createTopic registers the name and wraps the returned ID in a
 * JMSTopic. createSubscriber adds the topic to the session's destination list, registers a
 * subscription to get its ID, and attaches the new subscriber to the topic. unsubscribe reverses
 * this for the first destination whose name matches.
 */
package com.talrero.portal.jms.db.impl;

import javax.jms.JMSException;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class JMSTopicSession extends JMSSession implements TopicSession {

	public JMSTopicSession(JMSConnection connection) {
		super(connection);
	}

	@Override
	public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
		// The subscription name is dropped, so this yields a plain subscriber with noLocal false.
		return createSubscriber( topic );
	}

	/**
	 * Name and selector are dropped; only noLocal reaches the subscriber.
	 */
	@Override
    public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal) throws JMSException {
        // Durable subscribers are not supported by this provider
		return createSubscriber(topic, null, noLocal);
	}

	@Override
	public TopicPublisher createPublisher(Topic topic) throws JMSException {
		return new JMSTopicPublisher( this, (JMSDestination)topic );
	}

	@Override
	public TopicSubscriber createSubscriber(Topic topic) throws JMSException {
		return createSubscriber(topic, null, false);
	}

	@Override
	public synchronized TopicSubscriber createSubscriber(Topic topic, String selector, boolean noLocal) throws JMSException {
        // Register subscription in database
        addDestination( (JMSDestination)topic);
        // The returned subscription ID is handed to the subscriber and ties it to its database
        // row.
        int subscriptionID = m_connection.registerDestinationSubscription( (JMSDestination)topic );
        // Add receiver
        JMSTopicSubscriber topicSubscriber = new JMSTopicSubscriber((JMSDestination)topic, this, noLocal, subscriptionID );
        ((JMSDestination)topic).addSubscriber(topicSubscriber);
		return topicSubscriber;
	}

	@Override
	public TemporaryTopic createTemporaryTopic() throws JMSException {
        // Temporary topic are not supported by this provider
		return null;
	}

	@Override
	public synchronized Topic createTopic(String topicName) throws JMSException {
		int topicID = m_connection.registerDestination(topicName);
		return new JMSTopic( this, topicName, topicID );
	}

	@Override
	public void unsubscribe(String name) throws JMSException {
        for ( int i = 0; i < m_destinations.size(); i++ ) {
        	JMSDestination dest = m_destinations.get(i);
        	// This compares the destination name rather than a subscription name. Only the first
        	// match is removed before returning, and an unknown name does nothing.
        	if ( dest.m_name.equals(name) ) {
        		removeDestination(dest);
                m_connection.unregisterDestinationSubscription(dest);
        		return;
        	}
        }
	}

}
