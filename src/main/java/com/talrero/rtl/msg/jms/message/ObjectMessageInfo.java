/*
 * Keeps a serializable object as the body of an in-memory ObjectMessage, with properties and
 * message ID inherited from SimpleMessageInfo. getProperties returns the live property map itself,
 * so changes made through it show up in the message.
 */
package com.talrero.rtl.msg.jms.message;

import java.io.Serializable;
import java.util.HashMap;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

public class ObjectMessageInfo extends SimpleMessageInfo implements ObjectMessage, Serializable {
	private static final long serialVersionUID = -2566757546815234245L;
	Serializable m_object = null;

	public ObjectMessageInfo(Serializable object) {
		m_object = object;
	}

	public Serializable getObject() throws JMSException {
		return m_object;
	}

	public void setObject(Serializable object) throws JMSException {
		m_object = object;
	}

	@Override
	public void clearBody() throws JMSException {
		m_object = null;
	}

	public HashMap<String, Object> getProperties() {
		return m_properties;
	}
}
