package com.talrero.portal.service.sql.runtime.mysql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BPMTaskProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <b>Task Comments Stored Procedure - MySQL Implementation </b>
 * <p>
 * Lists the comments under the given task containers. The second parameter is the 1-based first row and
 * the third the last row; both are turned into the offset and row count of the LIMIT clause.
 */
public class TaskComments extends BPMTaskProcedure
{
	private static final String QUERY			=
		"SELECT CONTAINER, IDTHINGITEM " +
		" FROM (SELECT T1.IDTHINGITEM,T2.IDTHINGCONTAINER as CONTAINER FROM TBLREL_CONTAINER T1,TBLREL_CONTAINER T2" +
		" WHERE T1.IDTHINGCONTAINER = T2.IDTHINGITEM AND T1.IDTHINGXTYPEITEM !=33 " +
		"AND T2.IDTHINGCONTAINER IN (?) ORDER BY T1.IDTHINGITEM DESC ) MAINQUERY LIMIT  ? , ?";
	
	@Override
	public String getName()
	{
		return "spTaskComments";
	}

	@Override
	public String getPackageName()
	{
		return null;
	}
	
	@Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] inParams) throws SQLException, ServerBusyException, DeadlockException
	{
		convertStringParams(inParams);
		// From first row 11 and last row 20, the offset becomes 10 and the count 20 - 10 = 10.
		final int offset = (Integer)inParams[1] - 1;
		inParams[1] = offset;
		// Computed after slot 1 is overwritten, so it uses the offset, not the first row.
		inParams[2] = ((Integer)inParams[2]).intValue() - offset;
		return worker.execute(QUERY, inParams, null);
	}
}
