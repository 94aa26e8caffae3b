/*
 * Turns the caller's task definition list into bound placeholders inside COMMENTS_QUERY and runs
 * the query. splitList parses the list, and executeQuery rebuilds the parameter array so that it
 * matches the placeholder order.
 */
package com.talrero.portal.service.sql.runtime.mysql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Lists comments of the tasks of the given task definitions. The first parameter is the comma separated
 * task definition list, each entry bound as a parameter in place of TASK_DEF_LIST; parameters 2 to 5 are
 * the row number bounds.
 */
public class TaskCommentsAll extends BaseStoredProcedure implements IStoredProcedure
{
	/**
	 * This token in COMMENTS_QUERY is replaced by executeQuery with one placeholder per list
	 * entry.
	 */
	final String TASK_DEF_LIST = "TASK_DEF_LIST";
	final String SOURCE_ID_LIST = "SOURCE_ID_LIST";
	
	String COMMENTS_QUERY		=
			"SELECT TASK_ID,IDTHINGITEM,ROWNUMBER1,ROWNUMBER2 FROM  " +
			"(SELECT IDTHINGITEM  ,  @row_number1:=CASE  " + 
			"WHEN @taskid = TASK_ID THEN @row_number1 + 1  " + 
			"ELSE 1  " + 
			"END AS ROWNUMBER1,  " + 
			"@taskid:=TASK_ID as TASK_ID ,  " +
			"ROWNUMBER2  " +
			"FROM ( SELECT T1.IDTHINGITEM , T2.TASK_ID ,  " + 
			"@row_number2:=CASE " + 
			" WHEN @taskid != T2.TASK_ID THEN @row_number2 + 1  " + 
			"ELSE @row_number2  " + 
			"END AS ROWNUMBER2,  " + 
			"@taskid:=T2.TASK_ID   " + 
			"FROM TBLREL_CONTAINER T1 " + 
			"INNER JOIN  (SELECT  T.TASK_ID,IDTHINGITEM,T.LAST_UPDATED_DATE  " + 
			"FROM TBLREL_CONTAINER TRC  INNER JOIN T_TASK T INNER JOIN (SELECT @row_number1:=0) AS TR1  " + 
			"ON TRC.IDTHINGCONTAINER = T.TASK_ID WHERE T.TASK_DEFINITION_ID  IN (TASK_DEF_LIST) ORDER BY LAST_UPDATED_DATE DESC ) T2  " + 
			"INNER JOIN (SELECT @row_number2:=0) AS TR2    ON T1.IDTHINGCONTAINER = T2.IDTHINGITEM WHERE  T1.IDTHINGXTYPEITEM != 33 AND  T1.ISDELETEDITEM = 0 ORDER BY IDTHINGITEM DESC ) MAINQUERY ) OUTERQUERY  " + 
			"WHERE ROWNUMBER1 BETWEEN ? AND ? AND ROWNUMBER2 BETWEEN ? AND ? ";  
	
	@Override
	public String getName()
	{
		return "spTaskCommentsAll";
	}

	@Override
	public String getPackageName()
	{
		return null;
	}

	@Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] inParams) throws SQLException, ServerBusyException, DeadlockException
	{
        String taskDefList = (String) inParams[0];
        String[] taskDefs = splitList(taskDefList);
        // The array has one slot per entry plus the four bounds, and inParams[1] is never bound.
        // For example, "'D1','D2'" gives {D1, D2, p2, p3, p4, p5} and the placeholders "?,?".
        Object[] newArgs = new Object[taskDefs.length + 4];
        System.arraycopy(taskDefs, 0, newArgs, 0, taskDefs.length);
        System.arraycopy(inParams, 2, newArgs, taskDefs.length, 4);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < taskDefs.length; i++)
        {
            if (i > 0)
            {
                placeholders.append(',');
            }
            placeholders.append('?');
        }
        String query = COMMENTS_QUERY.replace(TASK_DEF_LIST, placeholders.toString());
        return worker.executeQuery(query, newArgs, null);
	}

	/**
	 * Splits on commas and trims each entry. If an entry is wrapped in single quotes, the quotes
	 * are dropped and each doubled quote becomes one, so " 'O''B' " becomes O'B. Unquoted entries
	 * are only trimmed.
	 */
	private static String[] splitList(String list)
	{
		String[] items = list.split(",");
		for (int i = 0; i < items.length; i++)
		{
			String item = items[i].trim();
			if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'"))
			{
				item = item.substring(1, item.length() - 1).replace("''", "'");
			}
			items[i] = item;
		}
		return items;
	}
}
