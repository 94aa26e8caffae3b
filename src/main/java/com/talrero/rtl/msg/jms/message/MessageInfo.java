/*
 * Holds an in-memory JMS message body that can be either a serializable object or a text string,
 * on top of the property store inherited from SimpleMessageInfo. The two body fields are set
 * independently, and clearBody resets both.
 */
package com.talrero.rtl.msg.jms.message;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

public class MessageInfo extends SimpleMessageInfo implements ObjectMessage, TextMessage {
	private static final long serialVersionUID = -3526955293577257932L;
	Serializable m_object = null;
	String m_text = null;

	public MessageInfo() {
	}

	public MessageInfo(Serializable object) {
		m_object = object;
	}

	public MessageInfo(String text) {
		m_text = text;
	}

	/**
	 * Falls back to the text when no object is set, so a message built from a String still answers
	 * getObject with that String.
	 */
	public Serializable getObject() throws JMSException {
		if (m_object == null && m_text != null) {
			return m_text;
		} else {
			return m_object;
		}
	}

	public void setObject(Serializable object) throws JMSException {
		m_object = object;
	}

	public String getText() throws JMSException {
		return m_text;
	}

	public void setText(String text) throws JMSException {
		m_text = text;
	}

	@Override
	public void clearBody() throws JMSException {
		m_object = null;
		m_text = null;
	}
}
