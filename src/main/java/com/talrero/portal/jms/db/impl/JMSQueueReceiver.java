/*
 * A queue consumer that always passes noLocal as false, so the dispatcher also delivers local
 * messages to it; getQueue returns its destination cast to Queue.
 */
package com.talrero.portal.jms.db.impl;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;

public class JMSQueueReceiver extends JMSMessageConsumer implements QueueReceiver {
    public JMSQueueReceiver(JMSDestination destination, JMSSession session, int subscriptionID) {
        super(destination, session, false, subscriptionID);
    }

    @Override
    public Queue getQueue() throws JMSException {
        return (Queue) m_destination;
    }
}
