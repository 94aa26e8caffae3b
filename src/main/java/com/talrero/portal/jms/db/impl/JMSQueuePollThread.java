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

				// Every loaded object must be a JMSMessage; any other type throws
				// ClassCastException, which goes to the handler.
				JMSMessage message = (JMSMessage) ObjectUtil.load(body, !JMSPollThread.LIBRARY_MODE);

				if (message != null)
					m_connection.dispatchMessage(message, eventID,
							subscriptionID);
			}

		} catch (Exception e) {
			m_connection.handleException(e);
		}
	}
}
