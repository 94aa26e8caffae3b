/*
 * Returns one page of T_TASK_AUDIT rows for a single task, newest CREATED_DATE first.
 */
package com.talrero.portal.service.sql.runtime.mysql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskAuditPaginatedListLoad extends BaseStoredProcedure
{
	@Override
	public String getName()
	{
		return "spTaskAuditPaginatedListLoad";
	}

	@Override
	public String getPackageName()
	{
		return null;
	}

	@Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] params) throws SQLException, ServerBusyException, DeadlockException
	{
		// The parameters bind unchanged, in order, to TASK_ID and then to the LIMIT offset and row
		// count. The offset is 0-based, so {7, 20, 10} gives rows 21 to 30 of task 7.
		final ResultSet rs = worker.executeQuery(
				"SELECT TASK_AUDIT_ID,TASK_ID, CREATED_DATE,OPERATION, SOURCE_ID,TASK_VERSION_NUMBER,AUDIT_DATA FROM " + 
				"(SELECT TA.TASK_AUDIT_ID,TA.TASK_ID,TA.CREATED_DATE, TA.OPERATION, TA.SOURCE_ID, TA.TASK_VERSION_NUMBER, TA.AUDIT_DATA" + 
				" FROM T_TASK_AUDIT TA WHERE TA.TASK_ID =? ORDER BY TA.CREATED_DATE DESC) MAINQUERY LIMIT ?,?", params, null);
		return rs;
	}
}
