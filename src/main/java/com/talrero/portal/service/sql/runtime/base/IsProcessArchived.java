/*
 * Answers whether the process instance id in params[0] counts as archived. The result is a
 * one-element array holding Boolean true when PRA_PROCESS has no row with that INSTANCEID.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class IsProcessArchived extends BaseStoredProcedure{
	@Override
	public String getName() {
		return "spIsProcessArchived";
	}

	@SuppressWarnings("resource")
    @Override
	public Object[] executeQuery( ISqlWorker context, Object[] params, int[] nullIfEmpty ) throws SQLException, ServerBusyException, DeadlockException {
		String processID = (String)params[0];
		ResultSet results = context.executeQuery("SELECT INSTANCEID FROM PRA_PROCESS WHERE INSTANCEID = ?", new Object[]{processID}, null);
		// Only the existence of a row is checked: a present row gives false and an absent one
		// gives true.
		return new Object[]{!results.next()};
	}
}
