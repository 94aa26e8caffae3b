/*
 * Builds and runs the DB2 poll that fetches queued events with their bodies for a set of
 * subscriptions. executeQuery turns the set into an OR-ed WHERE clause with two bound parameters
 * per ID. It then passes the query template, the clause and the batch size to the worker. A system
 * property decides whether the query ends with an OPTIMIZE FOR hint.
 */
package com.talrero.portal.jms.db.impl.db2;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventPoll extends com.talrero.portal.jms.db.impl.oracle.EventPoll {
	protected static Logger logger = LoggerFactory.getLogger(EventPoll.class);

	/**
	 * Set with -Devent.poll.db2.fetch.switch=true to leave the
	 * OPTIMIZE FOR clause out of the poll query.
	 */
	public static final boolean DB2_FETCH_SWITCH = Boolean.parseBoolean(System.getProperty("event.poll.db2.fetch.switch", "false"));
	
	static {
		// Logged once at class load, so the chosen mode appears in the log.
		logger.warn("event.poll.db2.fetch.switch: " + DB2_FETCH_SWITCH);
	}
	
	@Override
	protected String getQuery(int batchSize) {
		if (DB2_FETCH_SWITCH) {
			// No OPTIMIZE FOR
			return "SELECT EQ.SUBSCRIPTION_ID, EQ.EVENT_ID, E.EVENT_BODY "
					+ "FROM T_JMS_QUEUE EQ INNER JOIN T_JMS_EVENTS E "
					+ "ON EQ.EVENT_ID = E.EVENT_ID " + "WHERE {0} ";
		} else {
			// {0} marks where the generated WHERE text goes; with batchSize 50 the query ends in
			// OPTIMIZE FOR 50 ROW.
			return "SELECT EQ.SUBSCRIPTION_ID, EQ.EVENT_ID, E.EVENT_BODY "
					+ "FROM T_JMS_QUEUE EQ INNER JOIN T_JMS_EVENTS E "
					+ "ON EQ.EVENT_ID = E.EVENT_ID " + "WHERE {0} OPTIMIZE FOR " + batchSize + " ROW";
		}
	}

	@Override
	public String getName() {
		return "spJMSEventPoll";
	}

	@Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] ins) throws SQLException, ServerBusyException, DeadlockException {
		// Extract request parameters
		Set<Integer> subscriptions = (Set<Integer>)ins[0];
		int batchSize = (Integer)ins[1];
		// Verify inputs
		if ( subscriptions.size() == 0 ) return null;
		// Compile query components
		StringBuffer where = new StringBuffer();
		// An empty set has already returned null, so the clause below always holds at least one
		// range.
		List<Integer> params = new ArrayList<Integer>();
		for ( Iterator<Integer> it = subscriptions.iterator(); it.hasNext(); ) {
			Integer subID = it.next();
			where.append("(EQ.SUBSCRIPTION_ID BETWEEN ? AND ?)");
			// Each ID becomes a BETWEEN range with the same value as both bounds. For IDs 3 and 7
			// the clause is two ranges joined by OR, with parameters 3, 3, 7, 7. The set's
			// iteration order decides the order of the ranges.
			if ( it.hasNext() ) where.append(" OR ");
			params.add(subID);
			params.add(subID);
		}
		return worker.executeQuery(
				getQuery(batchSize),
				params.toArray(),
				new Object[] {where.toString()},
				ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY,
				batchSize);
	}

}
