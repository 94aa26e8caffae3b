/*
 * A consumer that delivers only through a listener. The dispatcher thread finds it by subscription
 * ID and calls the listener set here; every receive method returns null and no selector is kept.
 */
package com.talrero.portal.jms.db.impl;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

public class JMSMessageConsumer implements MessageConsumer {
    JMSDestination m_destination;

    JMSSession m_session;

    /**
     * When true, the dispatcher skips single messages whose client ID equals the connection's own.
     */
    boolean m_noLocal;

    int m_subscriptionID;

    MessageListener m_messageListener;

    public JMSMessageConsumer(JMSDestination destination, JMSSession session, boolean noLocal, int subscriptionID ) {
        m_destination = destination;
        m_session = session;
        m_noLocal = noLocal;
        m_subscriptionID = subscriptionID;
    }

    @Override
    public void close() throws JMSException {
        // Closing removes it from the destination's subscriber list, which is where the dispatcher
        // looks for consumers, so later events no longer reach it.
        m_destination.removeSubscriber(this);
    }

    @Override
    public MessageListener getMessageListener() throws JMSException {
        return m_messageListener;
    }

    @Override
    public String getMessageSelector() throws JMSException {
        return null;
    }

    @Override
    public Message receive() throws JMSException {
        return null;
    }

    @Override
    public Message receive(long wait) throws JMSException {
        return null;
    }

    @Override
    public Message receiveNoWait() throws JMSException {
        return null;
    }

    @Override
    public void setMessageListener(MessageListener messageListener) throws JMSException {
        m_messageListener = messageListener;
    }
}
