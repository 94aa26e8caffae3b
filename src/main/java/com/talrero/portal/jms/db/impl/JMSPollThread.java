/*
 * Reads pending events for the connection's subscriptions from the database in batches and hands
 * them to the connection for dispatch. Each row gives a subscription ID, an event ID and a
 * serialized body, which is loaded, decompressed if needed and passed to dispatchMessage. A body
 * that loads as null or fails to load is marked delivered at once, and the poll query is run
 * again.
 */
package com.talrero.portal.jms.db.impl;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.thread.ControllableThread;

import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMSPollThread extends ControllableThread {
    private Logger logger = LoggerFactory.getLogger(getClass());
    
	static final boolean LIBRARY_MODE = System.getProperty("com.talrero.library.mode") != null;
	/**
	 * Library mode polls every 30000 instead of 2000; the db.jms.queue.poll.interval property
	 * overrides either value.
	 */
	static final String QUEUE_POLL_INTERVAL_DEFAULT = LIBRARY_MODE ? "30000" : "2000";
	
	public static final int QUEUE_POLL_INTERVAL = Integer.parseInt(System.getProperty("db.jms.queue.poll.interval", QUEUE_POLL_INTERVAL_DEFAULT));

    static final int QUEUE_POLL_BATCH_SIZE = Integer.parseInt(System.getProperty("db.jms.queue.poll.batch.size", "10"));

    JMSConnection m_connection;

    public JMSPollThread(JMSConnection connection) {
        super(QUEUE_POLL_INTERVAL);
        setName("JMSPollThread");
        m_connection = connection;
    }

    public void onRun() {
        ISqlWorker worker = null;

        try {
            worker = DataManager.createWorker(m_connection.m_datasouceName);

            boolean batchCompleted = false;
            while (batchCompleted == false) {
                batchCompleted = true;

                ResultSet rs = worker.executeQueryProcResult("spJMSEventPoll", new Object[] { m_connection.m_subscriptions,
                        new Integer(QUEUE_POLL_BATCH_SIZE) });

                if (rs == null)
                    return;

                int i = 0;
                // The post-increment test lets i run from 0 to QUEUE_POLL_BATCH_SIZE, so up to
                // batch size plus one rows are read; with the default 10 that is 11 rows, if the
                // result set holds that many.
                while (i++ <= QUEUE_POLL_BATCH_SIZE && rs.next()) {
                    int subscriptionID = rs.getInt(1);
                    int eventID = rs.getInt(2);
                    byte[] body = rs.getBytes(3);
                    
                    try {
                        Object o = ObjectUtil.load(body, !LIBRARY_MODE);

                        if (o instanceof com.talrero.portal.jms.db.impl.JMSConnection.CompressedObject)
                            o = m_connection.deserializeMessage((com.talrero.portal.jms.db.impl.JMSConnection.CompressedObject) o);

                        if( o instanceof JMSMessage ) {
                            JMSMessage message = (JMSMessage) o;
                            m_connection.dispatchMessage( message, eventID, subscriptionID );
                        }
                        
                        if( o instanceof JMSTopicBatchMessage ) {
                            JMSTopicBatchMessage batchMessage = (JMSTopicBatchMessage) o;
                            m_connection.dispatchMessage( batchMessage, eventID, subscriptionID );
                        }
                        
						if (o == null) {
							worker.executeUpdateProc("spJMSEventDelivered", new Object[] { new Integer(subscriptionID),
									new Integer(eventID) });
							// Clearing batchCompleted and breaking starts a fresh poll query
							// instead of continuing the current result set.
							batchCompleted = false;
							break;
						}
                        
                    } catch (Throwable e) {
                        logger.warn("Failed to load event: " + eventID, e);
                        
                        // The worker is replaced before marking, so the update runs on a new
                        // worker whatever state the failure left the old one in.
                        worker.close();
                        worker = DataManager.createWorker(m_connection.m_datasouceName);
                        worker.executeUpdateProc("spJMSEventDelivered", new Object[] { new Integer(subscriptionID),
                                new Integer(eventID) });
                        batchCompleted = false;
                        break;
                    }
                }   

            }

        } catch (Exception e) {
            // Errors from the query or from marking go to the connection's handler, and the
            // finally block closes whichever worker is current.
            m_connection.handleException(e);
        } finally {
            if (worker != null)
                worker.close();
        }
    }
}
