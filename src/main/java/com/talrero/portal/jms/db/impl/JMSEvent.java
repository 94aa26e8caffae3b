/*
 * One pending delivery on the dispatch queue: the message or batch, its database event ID, its
 * subscription ID and a local flag.
 */
package com.talrero.portal.jms.db.impl;

public class JMSEvent {
    Object m_message;

    int m_eventID;

    int m_subscriptionID;
    
    boolean m_isLocal;

    public JMSEvent(Object message, int eventID, int subscriptionID, boolean isLocal) {
        m_message = message;
        m_eventID = eventID;
        m_subscriptionID = subscriptionID;
        m_isLocal = isLocal;
    }
}
