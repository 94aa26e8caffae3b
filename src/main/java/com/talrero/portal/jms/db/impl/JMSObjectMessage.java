/*
 * An object message whose body is held as a Serializable field that get and set read and write
 * directly; the one-argument constructor leaves the body null.
 */
package com.talrero.portal.jms.db.impl;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

public class JMSObjectMessage extends JMSMessage implements ObjectMessage {
	Serializable m_body;

	private static final long serialVersionUID = -2327674240677712893L;

	public JMSObjectMessage(JMSSession session) {
		super(session);
	}

	public JMSObjectMessage(JMSSession session, Serializable body) {
		super(session);
		m_body = body;
	}

	public Serializable getObject() throws JMSException {
		return m_body;
	}

	public void setObject(Serializable object) throws JMSException {
		m_body = object;
	}
}
