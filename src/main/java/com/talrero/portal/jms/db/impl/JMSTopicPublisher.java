/*
 * Topic producer that hands each published message to its session's connection, together with the
 * destination fixed at construction.
 */
package com.talrero.portal.jms.db.impl;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

public class JMSTopicPublisher extends JMSMessageProducer implements TopicPublisher {

	public JMSTopicPublisher(JMSSession session, JMSDestination destination) {
		super(session, destination);
	}

	@Override
	public Topic getTopic() throws JMSException {
		return (Topic)m_destination;
	}

	@Override
	public void publish(Message message) throws JMSException {
		// With no session the call returns silently and nothing is sent.
		if ( m_session != null) {
			// Every publish overload ends here, so delivery mode, priority, time to live and the
			// topic argument are ignored; a message that is not a JMSMessage fails the cast with
			// ClassCastException.
			m_session.m_connection.publish( (JMSMessage) message, m_destination );
		}
	}

	@Override
	public void publish(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		publish(message);
	}

	@Override
	public void publish(Topic topic, Message message) throws JMSException {
		publish(message);
	}

	@Override
	public void publish(Topic topic, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		publish(message);
	}

}
