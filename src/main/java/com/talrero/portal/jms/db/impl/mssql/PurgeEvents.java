package com.talrero.portal.jms.db.impl.mssql;

import com.talrero.portal.jms.db.impl.JMSConnection;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class purges messages stored in JMS event and queue tables of persistent store.
 */
public class PurgeEvents extends BaseStoredProcedure {
	private Logger LOG = LoggerFactory.getLogger(this.getClass().getName());

	private static final String SQL_DEL_JMS_QUEUE = "DELETE FROM T_JMS_QUEUE WHERE NOT EXISTS (SELECT 1 FROM T_JMS_EVENTS E WHERE E.EVENT_ID = T_JMS_QUEUE.EVENT_ID)";

	/**
	 * Caps the rows removed per run. The value is inserted as text into DELETE TOP (...), so it
	 * must be a plain number. The default is 100000.
	 */
	protected String NUM_OF_DELETED_EVENTS = System.getProperty("jms.purge.events.rows.limit", "100000");

	/**
	 * Setting the system property to true makes every run a no-op.
	 */
	protected boolean DISABLE_PURGING = new Boolean(System.getProperty("jms.purge.disable.purge", "false"));


	public PurgeEvents() {
		super();
	}

	public String getName() {
		return "spJMSPurgeEvents";
	}

	/**
	 * Always returns 0. The deleted count is only logged at debug level.
	 */
	public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
		if (DISABLE_PURGING)
			return 0;

		long currentTime = System.currentTimeMillis();
		// Cutoff in epoch milliseconds. With an age of 3600000, any event created more than an
		// hour ago qualifies.
		long time = currentTime - JMSConnection.EVENT_AGE_PURGE;
		// purge from events first
		int countEvents = worker.executeUpdate(getDeleteEventsQuery(), new Object[] {Long.valueOf(time)}, null);
		//purge additionally from queue - orphaned records
		worker.executeUpdate(SQL_DEL_JMS_QUEUE);

		if (LOG.isDebugEnabled()){
			long elapsedTime = System.currentTimeMillis() - currentTime;
			StringBuilder sb = new StringBuilder();
			sb.append("Purged ").append(countEvents).append(" JMS events in ").append(elapsedTime).append(" ms");
			LOG.debug(sb.toString());
		}

		return 0;
	}

	/**
	 * Obtain the select query to list all events that need to be deleted. 
	 * @return
	 */
	protected String getSelectEventsQuery() {
		return "SELECT EVENT_ID FROM T_JMS_EVENTS (NOLOCK) WHERE CREATED < ?";
	}

	/**
	 * Obtain the select query to select all events from the queue table. 
	 * @return
	 */
	protected String getSelectQueueQuery() {
		return "SELECT EVENT_ID FROM T_JMS_QUEUE (NOLOCK)"; 
	}

	/** 
	 * Obtain the delete query for events table.  
	 * @return
	 */
	protected String getDeleteEventsQuery() { 
		// A run removes at most NUM_OF_DELETED_EVENTS rows. Older backlog is taken up on later
		// runs.
		return "DELETE TOP (" + NUM_OF_DELETED_EVENTS + ") FROM T_JMS_EVENTS WHERE CREATED < ?";
	}
}
