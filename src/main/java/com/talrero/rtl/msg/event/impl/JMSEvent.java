/*
 * IJMSEvent implementation that keeps the Message given to its constructor and returns that same
 * reference from getMessage.
 */
package com.talrero.rtl.msg.event.impl;

import com.talrero.rtl.event.Event;
import com.talrero.rtl.msg.event.IJMSEvent;

import javax.jms.Message;

public class JMSEvent extends Event implements IJMSEvent
{
	private static final long serialVersionUID = -3957209817521222993L;
    protected Message m_message;

	public JMSEvent(Message message)
	{
		m_message = message;
	}

	public Message getMessage()
	{
		return m_message;
	}
}
