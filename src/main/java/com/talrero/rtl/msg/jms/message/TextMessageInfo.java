/*
 * Keeps a String as the body of an in-memory TextMessage, with properties inherited from
 * SimpleMessageInfo; getProperties hands out the live property map, and clearBody resets only the
 * text.
 */
package com.talrero.rtl.msg.jms.message;

import java.io.Serializable;
import java.util.HashMap;

import javax.jms.JMSException;
import javax.jms.TextMessage;

public class TextMessageInfo extends SimpleMessageInfo implements TextMessage, Serializable {
	private static final long serialVersionUID = -6359580245421673815L;
	String m_text = null;

	public TextMessageInfo(String text) {
		m_text = text;
	}

	public String getText() throws JMSException {
		return m_text;
	}

	public void setText(String text) throws JMSException {
		m_text = text;
	}

	@Override
	public void clearBody() throws JMSException {
		m_text = null;
	}

	public HashMap<String, Object> getProperties() {
		return m_properties;
	}
}
