package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The stored procedure is used to fetch a range of the process level comments
 * of the given containers from the TBLREL_CONTAINER table.
 * 
 */
public class TaskCommentsProcess extends BPMTaskProcedure {

	/**
	 * Rows are numbered newest first, by IDTHINGITEM descending. The last two placeholders are
	 * inclusive ROWNUMBER bounds, so 1 and 10 returns the first ten comments.
	 */
	private static final String QUERY = "SELECT CONTAINER, IDTHINGITEM  FROM (SELECT IDTHINGCONTAINER as CONTAINER,IDTHINGITEM, ROW_NUMBER() OVER (ORDER BY IDTHINGITEM DESC) AS ROWNUMBER FROM TBLREL_CONTAINER where IDTHINGCONTAINER IN (?)) MAINQUERY WHERE ROWNUMBER BETWEEN ? AND ?";

	@Override
	public String getName() {
		return "spTaskCommentsProcess";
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
