/*
 * Reads the item rows held under the tasks of one process model, limited to a window of two row
 * numbers. The query first lists the items contained in each matching task, newest task update
 * first. It then joins the rows contained in those items, leaving out deleted rows and rows of
 * item type 33. MySQL user variables number the result as it is produced, and executeQuery binds
 * the caller's arguments straight to the five placeholders.
 */
package com.talrero.portal.service.sql.runtime.mysql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskCommentsByProcessModelId 
	extends BaseStoredProcedure implements IStoredProcedure
{
	//@formatter:off
	String COMMENTS_QUERY = "SELECT TASK_ID,IDTHINGITEM,ROWNUMBER1,ROWNUMBER2 "
			+ "FROM  "
			+ "(SELECT IDTHINGITEM  , "
 			+ " @row_number1:=CASE "
			+ " WHEN @taskid = TASK_ID THEN @row_number1 + 1 "
			+ " ELSE 1 "
			+ " END AS ROWNUMBER1, "
			+ " @taskid:=TASK_ID as TASK_ID , "
			+ " ROWNUMBER2 " 
			+ " FROM ( "
			+ "SELECT T1.IDTHINGITEM , T2.TASK_ID , "
			+ " @row_number2:=CASE "
			+ " WHEN @taskid != T2.TASK_ID THEN @row_number2 + 1 "
			+ " ELSE @row_number2 "
			+ " END AS ROWNUMBER2, "
			+ " @taskid:=T2.TASK_ID  " 
			+ " FROM TBLREL_CONTAINER T1 INNER JOIN "
			+ " (SELECT  T.TASK_ID,IDTHINGITEM,T.LAST_UPDATED_DATE "
			+ " FROM TBLREL_CONTAINER TRC "
			+ " INNER JOIN T_TASK T INNER JOIN (SELECT @row_number1:=0) AS TR1 "
			+ " ON TRC.IDTHINGCONTAINER = T.TASK_ID WHERE T.PRT_PROCESS_MODEL_ID "
			+ " = ? ORDER BY LAST_UPDATED_DATE DESC ) T2 "
			+ " INNER JOIN (SELECT @row_number2:=0) AS TR2 "
			+ "   ON T1.IDTHINGCONTAINER = T2.IDTHINGITEM WHERE "
			+ " T1.IDTHINGXTYPEITEM != 33 AND "
			+ " T1.ISDELETEDITEM = 0 ORDER BY IDTHINGITEM DESC ) MAINQUERY "
			+ ") OUTERQUERY "
			+ " WHERE ROWNUMBER1 BETWEEN ? AND ? AND ROWNUMBER2 BETWEEN ? AND ? ";
			//@formatter:on

	@Override
	public String getName()
	{

		return "spTaskCommentsByProcessModelId";
	}

	@Override
	public String getPackageName()
	{
		return null;
	}

	@Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException,
					ServerBusyException, DeadlockException

	{
		// args must be {process model id, ROWNUMBER1 low, ROWNUMBER1 high, ROWNUMBER2 low,
		// ROWNUMBER2 high}. With {id, 1, 3, 1, 10}, only rows numbered 1 to 3 within their run and
		// lying in runs 1 to 10 are kept.
		ResultSet rs = worker.executeQuery(
		COMMENTS_QUERY, args, null);

		return rs;
	}

}
