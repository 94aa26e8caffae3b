/*
 * Lists items two container levels below the given containers, each paired with that top
 * container, with the highest IDTHINGITEM first, cut to one page by LIMIT. A type 33 item at that
 * level is listed itself. Any other item at that level contributes its non-deleted children
 * instead.
 */
package com.talrero.portal.service.sql.runtime.mysql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BPMTaskProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskAllAttachments extends BPMTaskProcedure
{
	private static final String QUERY			= 
			"SELECT IDTHINGITEM,CONTAINER FROM (SELECT IDTHINGITEM , CONTAINER FROM (SELECT T.IDTHINGITEM,  T2.IDTHINGCONTAINER as CONTAINER " + 
			"FROM TBLREL_CONTAINER T , TBLREL_CONTAINER T1,TBLREL_CONTAINER T2 " +
			"WHERE T1.IDTHINGCONTAINER = T2.IDTHINGITEM AND T2.IDTHINGCONTAINER IN (?) AND T1.IDTHINGXTYPEITEM != 33 AND T.IDTHINGCONTAINER = T1.IDTHINGITEM AND T.ISDELETEDITEM=0 " +
			"UNION SELECT T1.IDTHINGITEM ,  T2.IDTHINGCONTAINER as CONTAINER " +
			"from TBLREL_CONTAINER T1,TBLREL_CONTAINER T2 " +
			"WHERE T1.IDTHINGCONTAINER = T2.IDTHINGITEM AND T2.IDTHINGCONTAINER IN (?) AND T1.IDTHINGXTYPEITEM = 33 AND T1.ISDELETEDITEM=0 " +
			" ORDER BY IDTHINGITEM DESC) INNERQUERY ) MAINQUERY LIMIT ? , ?";
	
	@Override
	public String getName()
	{
		return "spTaskAllAttachments";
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
		// The third parameter is a 1-based first row and becomes a 0-based offset clamped at 0: 1
		// gives 0, 11 gives 10, and 0 gives 0. The fourth parameter is the row count.
		final int offset = ((Integer)inParams[2]).intValue() - 1;
		inParams[2] = offset<0?0:offset;
		return worker.execute(QUERY, inParams, null);
	}
}
