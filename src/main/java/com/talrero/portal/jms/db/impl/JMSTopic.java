/*
 * Topic destination whose name and database ID come from JMSTopicSession.createTopic, with
 * getTopicName returning the stored name.
 */
package com.talrero.portal.jms.db.impl;

import javax.jms.JMSException;
import javax.jms.Topic;

public class JMSTopic extends JMSDestination implements Topic {

	private static final long serialVersionUID = -4233185051590617808L;
	
	public JMSTopic() {
	}

	public JMSTopic( JMSSession session, String topicName, int topicID ) {
		// The session argument is not passed on; only the class name, topic name and ID reach the
		// superclass.
		super(JMSTopic.class.getName(), topicName, topicID );
	}

	@Override
	public String getTopicName() throws JMSException {
		return m_name;
	}

}
