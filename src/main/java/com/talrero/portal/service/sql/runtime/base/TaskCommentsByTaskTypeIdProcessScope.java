/*
 * Runs an inline SQL query that returns TASK_ID and IDTHINGITEM pairs for tasks with the given
 * TASK_DEFINITION_ID. The CTE pairs each task with every TBLTHINGNAME entry whose ITEMNAME
 * contains the task's process instance id. The outer select then takes the items that
 * TBLREL_CONTAINER lists under those entries.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The stored procedure is used to fetch the comment items of the tasks with
 * the given task definition id, matched by their process instance.
 * 
 */
public class TaskCommentsByTaskTypeIdProcessScope extends BaseStoredProcedure
		implements IStoredProcedure {

	final String SOURCE_ID_LIST = "SOURCE_ID_LIST";

	/**
	 * The single ? is the task definition id, so args must hold that one value. The '%' + ... +
	 * '%' expression builds a contains pattern around each task's process instance id.
	 */
	String COMMENTS_QUERY = " with MAIN AS (select TASK_ID,IDTHING from TBLTHINGNAME TTN,T_TASK T  where ITEMNAME like '%' + T.PRT_PROCESS_INSTANCE_ID + '%'  AND  T.TASK_DEFINITION_ID = ? )  select M.TASK_ID,TBRC.IDTHINGITEM from TBLREL_CONTAINER TBRC, MAIN M WHERE TBRC.IDTHINGCONTAINER = M.IDTHING ";

	@Override
	public String getName() {
		return "spTaskCommentsByTaskTypeIdProcessScope";
	}

	@Override
	public String getPackageName() {
		return null;
	}

	@Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] args)
			throws SQLException, ServerBusyException, DeadlockException {

		ResultSet rs = worker.executeQuery(COMMENTS_QUERY, args, null);

		return rs;
	}

}
