package com.talrero.rtl.msg;

import javax.jms.Message;

/**
 * Message filter is an object that is invoked either before subscriber's onMessage() or before publish(). 
 * This interface exposes only one method, and publisher or subscriber can choose to do anything with the message.
 */
public interface IMessageFilter
{
	/**
	 * Receives a message either after it is published by publisher or before it is received by listener.
	 * @param msg to process
	 * @return an adjusted message
	 */
	Message onMessage(Message msg);
}
