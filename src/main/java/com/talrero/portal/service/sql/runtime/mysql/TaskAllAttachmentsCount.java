/*
 * Counts the distinct IDTHINGITEM values from the same two branches that TaskAllAttachments lists:
 * type 33 items two levels below the given containers, and the non-deleted children of other items
 * at that level. The container column and LIMIT are left out, and the ORDER BY does not change the
 * count.
 */
package com.talrero.portal.service.sql.runtime.mysql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BPMTaskProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskAllAttachmentsCount extends BPMTaskProcedure
{

	private static final String QUERY			= "SELECT count(*) FROM (SELECT IDTHINGITEM FROM (SELECT T.IDTHINGITEM " +
			"FROM TBLREL_CONTAINER T , TBLREL_CONTAINER T1,TBLREL_CONTAINER T2 " +
			"WHERE T1.IDTHINGCONTAINER = T2.IDTHINGITEM AND T2.IDTHINGCONTAINER IN (?) AND T1.IDTHINGXTYPEITEM != 33 AND T.IDTHINGCONTAINER = T1.IDTHINGITEM AND T.ISDELETEDITEM=0 " +
			"UNION SELECT T1.IDTHINGITEM " +
			"from TBLREL_CONTAINER T1,TBLREL_CONTAINER T2 " +
			"WHERE T1.IDTHINGCONTAINER = T2.IDTHINGITEM AND T2.IDTHINGCONTAINER IN (?) AND T1.IDTHINGXTYPEITEM = 33 AND T1.ISDELETEDITEM=0) INNERQUERY  ORDER BY IDTHINGITEM DESC) MAINQUERY ";
	
	@Override
	public String getName()
	{
		return "spTaskAllAttachmentsCount";
	}

	@Override
	public String getPackageName()
	{
		return null;
	}
	
	@Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] inParams) throws SQLException, ServerBusyException, DeadlockException
	{
		// Both IN (?) placeholders are bound from the parameters through the base class helper
		// executeWithIntParams.
		return executeWithIntParams(worker,QUERY,inParams);
	}
		
}
