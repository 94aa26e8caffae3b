package com.talrero.rtl.msg.jms;

/**
 * Extension of JMSBaseMsgRouter that creates <code>JMSQueue</code> objects
 * for routing control messages.
 * <p>
 */
public class JMSQueueMsgRouter 
	extends JMSBaseMsgRouter
{
	/**
	 * The router creates producers through the queue connection factory named by
	 * JMSQueue.CONNECTION_FACTORY.
	 */
	public JMSQueueMsgRouter()
	{
		// Use the queue factory.
		setConnectionFactory(JMSQueue.CONNECTION_FACTORY);
	}

	/**
	 * May throw PortalRuntimeException if no provider exists or the name is not a registered
	 * queue.
	 */
	@Override
	protected JMSDestination instantiateDestination(String name)
	{
		return new JMSQueue(name);
	}
}
