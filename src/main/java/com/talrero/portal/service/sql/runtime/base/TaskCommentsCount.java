/*
 * Counts the items two container levels below the given containers in TBLREL_CONTAINER, skipping
 * rows whose IDTHINGXTYPEITEM is 33, and returns a one-row, one-column result.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The stored procedure is used to fetch the comments count of the given
 * containers from the TBLREL_CONTAINER table.
 * 
 */
public class TaskCommentsCount extends BPMTaskProcedure {

	/**
	 * T2 links a given container to an intermediate item, and T1 links that item to the counted
	 * rows; the ROW_NUMBER column has no effect on the count.
	 */
	private static final String QUERY = "SELECT COUNT(*)  FROM (SELECT T1.IDTHINGITEM,T2.IDTHINGCONTAINER as CONTAINER, ROW_NUMBER() OVER (ORDER BY T1.IDTHINGITEM DESC) AS ROWNUMBER FROM TBLREL_CONTAINER T1,TBLREL_CONTAINER T2 WHERE T1.IDTHINGCONTAINER = T2.IDTHINGITEM AND T1.IDTHINGXTYPEITEM !=33 AND T2.IDTHINGCONTAINER IN (?) ) MAINQUERY";

	@Override
	public String getName() {
		return "spTaskCommentsCount";
	}

	@Override
	public String getPackageName() {
		return null;
	}

	@Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] args)
			throws SQLException, ServerBusyException, DeadlockException {
		return executeWithIntParams(worker, QUERY, args);
	}

}
