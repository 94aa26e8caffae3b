/*
 * Drains the connection's dispatch queue on a thread of its own and hands each event to the
 * consumers it belongs to. For each event it collects every consumer, across all sessions and
 * destinations of the connection, whose subscription ID equals the event's. For an event from the
 * database it marks the event delivered through a stored procedure, then calls each consumer's
 * listener with the message, or with every message of a batch. When the queue runs empty after a
 * non-local event, it asks the poll thread to run at once. A stop request lets the loop finish the
 * queued events before the thread ends.
 */
package com.talrero.portal.jms.db.impl;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.rtl.event.BufferingQueue;
import com.talrero.rtl.util.thread.ControllableThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMSDispatcherThread extends ControllableThread {
    private Logger logger = LoggerFactory.getLogger(getClass());

    JMSConnection m_connection;

    public JMSDispatcherThread(JMSConnection connection) {
        // The interval passed to the base is 0, and onRun is left empty because all the work
        // happens in the loop in run.
        super(0);
        setName("JMSDispatcherThread");
        m_connection = connection;
        // The inherited monitor is pointed at the dispatch queue itself, the same object the
        // connection fills.
        m_monitor = m_connection.m_dispatchQueue;
    }

    public void run() {
        try {
            for (;;) {
                // After a stop request the loop keeps taking events and exits only once the queue
                // is empty, so events already queued are still delivered.
                if (m_stopped) {
                    if (m_connection.m_dispatchQueue.isEmpty()) {
                        break;
                    }
                }
    
                JMSEvent event = null;
                try {
                    // Once the queue is shut down, get throws ShutdownException; event then stays
                    // null and the loop goes back to the stop check.
                    event = (JMSEvent) m_connection.m_dispatchQueue.get();
                } catch (BufferingQueue.ShutdownException e) {
                }
    
                // Only polled events (m_isLocal false) trigger this, so the next database batch is
                // fetched as soon as the current one is used up rather than after the poll
                // interval.
                if (m_connection.m_dispatchQueue.isEmpty() && event != null && event.m_isLocal == false) {
                    m_connection.m_pollThread.requestRun();
                }
    
                if (event != null) {
                    // Matching is by subscription ID alone, so one event can reach several
                    // consumers; two consumers created with subscription 7 both receive an event
                    // for subscription 7.
                    List<JMSMessageConsumer> subscribers = new ArrayList<>();
                    for (Iterator<Session> sessionIt = m_connection.m_sessions.iterator(); sessionIt.hasNext();) {
                        JMSSession session = (JMSSession) sessionIt.next();
                        for (Iterator<JMSDestination> destIt = session.m_destinations.iterator(); destIt.hasNext();) {
                            JMSDestination dest = destIt.next();
                            for (Iterator<MessageConsumer> subsIt = dest.m_subscribers.iterator(); subsIt.hasNext();) {
                                JMSMessageConsumer subscriber = (JMSMessageConsumer) subsIt.next();
                                if (subscriber.m_subscriptionID == event.m_subscriptionID)
                                    subscribers.add(subscriber);
                            }
                        }
                    }
                    
                    // With no matching consumer the event is only logged at trace level and then
                    // dropped, and it is not marked delivered.
                    if( subscribers.size() == 0 ) {
                        if( logger.isTraceEnabled() ) {
                            logger.trace("Did not find a subscriber for message: " + event.m_eventID);
                        }
                    }
    
                    if (subscribers.size() > 0) {
                        try {
                            // An event ID above zero means the event has a database row;
                            // spJMSEventDelivered marks the subscription and event pair and
                            // returns the updated row count. An ID of 0 or below skips marking.
                            if (event.m_eventID > 0) {
                                int result = 0;
    
                                try(ISqlWorker worker = DataManager.createWorker(m_connection.m_datasouceName)) {
                                    result = worker.executeUpdateProc("spJMSEventDelivered", new Object[] {
                                            new Integer(event.m_subscriptionID), new Integer(event.m_eventID) });
                                } catch (Exception x) {
                                    logger.warn(x.getMessage(), x);
                                    // skip if serverBusy or deadlock exception
                                    if (x instanceof ServerBusyException || x instanceof DeadlockException) {
                                        // On a busy server or a deadlock the event is not
                                        // dispatched on this pass, and continue moves on to the
                                        // next queued item. Any other error is rethrown to the
                                        // outer catch.
                                        continue;
                                    } else {
                                        throw x;
                                    }
                                }
    
                                // A count of 0 means no row changed, which is read as already
                                // delivered, so the listeners are not called a second time for the
                                // same event.
                                if (result == 0) {
                                    if( logger.isTraceEnabled() )
                                        logger.debug("Message already delivered: " + event.m_eventID);
                                    continue;
                                }
                            }
                            for (Iterator<JMSMessageConsumer> it = subscribers.iterator(); it.hasNext();) {
                                JMSMessageConsumer subscriber = it.next();
                                MessageListener listener = subscriber.m_messageListener;
                                
                                if( event.m_message instanceof JMSMessage ) {
                                    // The message counts as local when its client ID equals this
                                    // connection's; a consumer with noLocal set then skips it.
                                    boolean localEvent = m_connection.m_clientID.equals(((JMSMessage) event.m_message).m_clientID);
                                    if( localEvent && subscriber.m_noLocal) {
                                        if( event.m_message instanceof JMSObjectMessage && ((JMSObjectMessage) event.m_message).getObject() != null )
                                            logger.trace("Skipping local event: " + ((JMSObjectMessage) event.m_message).getObject().getClass() + "[" + ((JMSObjectMessage) event.m_message).getJMSMessageID() + "]");
                                        else
                                            logger.trace("Skipping local event: " + ((JMSMessage) event.m_message).getJMSMessageID() );
                                        continue;
                                    }
                                    
                                    if (logger.isTraceEnabled()) {
                                        if( event.m_message instanceof JMSObjectMessage && ((JMSObjectMessage) event.m_message).getObject() != null )
                                            logger.trace("Received message: " + ((JMSObjectMessage) event.m_message).getObject().getClass() + "[" + ((JMSObjectMessage) event.m_message).getJMSMessageID() + "]");
                                        else
                                            logger.trace("Received message: " + ((JMSObjectMessage) event.m_message).getJMSMessageID() );
                                    }
                                    // A consumer with no listener set silently discards the
                                    // message.
                                    if (listener != null)
                                        listener.onMessage((JMSMessage) event.m_message);
                                }
                                
                                 // A batch is unrolled, and each inner message goes to the same
                                 // listener in list order.
                                 if( event.m_message instanceof JMSTopicBatchMessage ) {
                                     List<JMSMessage> list = ((JMSTopicBatchMessage) event.m_message).messages;
                                     for( JMSMessage message : list) {
                                         if (logger.isTraceEnabled()) {
                                             if( message instanceof JMSObjectMessage && ((JMSObjectMessage) message).getObject() != null )
                                                 logger.trace("Received message: " + ((JMSObjectMessage) message).getObject().getClass() + "[" + ((JMSObjectMessage) message).getJMSMessageID() + "]");
                                             else
                                                 logger.trace("Received message: " + ((JMSObjectMessage) message).getJMSMessageID() );
                                         }
                                         if (listener != null)
                                             listener.onMessage( message );
                                     }
                                 }
                            }
                        } catch (Exception e) {
                            // A failure while marking or inside a listener goes to the
                            // connection's handler, and the loop continues with the next event.
                            m_connection.handleException(e);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Anything thrown outside the per-event handling ends the thread after the stack trace
            // is printed.
            e.printStackTrace();
        }
    }

    public void onRun() {
    }

    public synchronized void requestStop() {
        super.requestStop();
        // The queue is shut down only when it is already empty, which wakes a waiting get without
        // losing events. Otherwise run drains the rest and exits when it finds the queue empty.
        if (m_connection.m_dispatchQueue.isEmpty()) {
            m_connection.m_dispatchQueue.shutdown();
        }
    }
}
