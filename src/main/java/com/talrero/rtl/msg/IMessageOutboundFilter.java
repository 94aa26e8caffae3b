package com.talrero.rtl.msg;

import com.talrero.rtl.msg.jms.JMSDestination;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Outbound filter intercepts publish methods in JMS-related classes
 */
public interface IMessageOutboundFilter {

	/**
	 * Process outbound message
	 * 
	 * @param message original JMS message 
	 * @param destination destination the message is published to
	 * @return processed message
	 * @throws JMSException
	 */
	abstract public Message onMessage(Message message, JMSDestination destination) throws JMSException;
	
}
