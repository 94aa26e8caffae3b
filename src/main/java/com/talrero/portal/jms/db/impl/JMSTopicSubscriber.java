/*
 * Topic consumer whose state is held by JMSMessageConsumer; the getters expose the noLocal flag
 * and the destination as a Topic.
 */
package com.talrero.portal.jms.db.impl;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

public class JMSTopicSubscriber extends JMSMessageConsumer implements TopicSubscriber {

	public JMSTopicSubscriber(JMSDestination destination, JMSSession session, boolean noLocal, int subscriptionID) {
		super( destination, session, noLocal, subscriptionID );
	}

	@Override
	public boolean getNoLocal() throws JMSException {
		return m_noLocal;
	}

	@Override
	public Topic getTopic() throws JMSException {
		// Throws ClassCastException if the destination given at construction is not a Topic.
		return (Topic)m_destination;
	}

}
