package com.talrero.rtl.msg;

import javax.jms.Message;

/**
 * matcher pattern interface
 */
public interface IMsgPattern
{
	/**
	 * convert message to prepared object to optimize matches
	 * @param msg JMS message
	 * @return prepared object for matches
	 */
	Object prepareMessage(Message msg);
	/**
	 * matches JMS message
	 * @param msg JMS message
	 * @return true on match
	 */
	boolean matches(Message msg);
	/**
	 * matches prepared object
	 * @param msg prepared object
	 * @return true on match
	 */
	boolean matches(Object msg);
}
