/*
 * Callbacks for a JMS connection being re-established or lost.
 */
package com.talrero.rtl.msg.jms;

public interface IJMSConnectionEvent
{
	void onReconnect();
	void onDisconnect();
}
