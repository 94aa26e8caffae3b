package com.talrero.portal.jms.db.impl;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.thread.ControllableThread;

import java.sql.ResultSet;

/**
 * Polls queue events for one topic connection's client ID and dispatches them.
 */
public class JMSQueuePollThread extends ControllableThread {
	/**
	 * Shares the interval property name with JMSPollThread but defaults to 500 milliseconds.
	 */
	static final int QUEUE_POLL_INTERVAL = Integer.parseInt(System.getProperty(
			"db.jms.queue.poll.interval", "500"));

	static final int QUEUE_POLL_BATCH_SIZE = Integer.parseInt(System
			.getProperty("db.jms.queue.poll.batch.size", "10"));

	JMSTopicConnection m_connection;

	public JMSQueuePollThread(JMSTopicConnection connection) {
		super(QUEUE_POLL_INTERVAL);
		m_connection = connection;
	}

	public void onRun() {
		try (ISqlWorker worker = DataManager.createWorker(m_connection.m_datasouceName)) {
			ResultSet rs = worker.executeQueryProcResult(
					"spJMSQueueEventPoll", new Object[] { m_connection.m_clientID });

			int i = 0;
			// Reads at most QUEUE_POLL_BATCH_SIZE plus one rows per run.
			while (i++ <= QUEUE_POLL_BATCH_SIZE && rs.next()) {
				int subscriptionID = rs.getInt(1);
				int eventID = rs.getInt(2);
				byte[] body = rs.getBytes(3);

				// As in JMSPollThread, compressed and batch bodies are dispatched, and a body that
				// loads as null or fails to load is marked delivered so the next poll does not
				// return it again; marking runs on this worker and closes its result set.
				Object message = null;
				try {
					message = ObjectUtil.load(body, !JMSPollThread.LIBRARY_MODE);
					if (message instanceof JMSConnection.CompressedObject)
						message = m_connection.deserializeMessage((JMSConnection.CompressedObject) message);
				} catch (Throwable e) {
					m_connection.logger.warn("Failed to load event: " + eventID, e);
					message = null;
				}

				if (message instanceof JMSMessage)
					m_connection.dispatchMessage((JMSMessage) message, eventID,
							subscriptionID);
				if (message instanceof JMSTopicBatchMessage)
					m_connection.dispatchMessage((JMSTopicBatchMessage) message, eventID,
							subscriptionID);
				if (message == null) {
					worker.executeUpdateProc("spJMSEventDelivered", new Object[] {
							new Integer(subscriptionID), new Integer(eventID) });
					break;
				}
			}

		} catch (Exception e) {
			m_connection.handleException(e);
		}
	}
}
