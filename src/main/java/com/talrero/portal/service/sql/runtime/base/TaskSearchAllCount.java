/*
 * Counts the tasks that match a search query with a single COUNT(*) statement, joining the
 * business data index table only when parsing found business data fields. For an active voting
 * search, the chosen template is then passed to shouldIncludeActiveVotingOnly. The FROM and TO
 * paging parameters are removed before the inherited executeQuery runs.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.task.TaskSearchQueryV2;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Counts the tasks matching a search query.
 *
 * <OL>
 * <LI>TaskSearchQueryV2:	Search query (required)</LI>
 * <LI>Boolean:		Business Data join requested (required)</LI>
 * </OL>
 */
public class TaskSearchAllCount extends TaskSearchFromInboxesPaged
{
	public static String COUNT_ALL_QUERY =
		"SELECT COUNT(*) FROM T_TASK T " +
        "INNER JOIN {IDX.TABLE.NAME} IDX ON IDX.TASK_ID = T.TASK_ID " +
        "WHERE ({T}) AND ({IDX})";

	public static String COUNT_ALL_QUERY_NO_BUSDATA =
		"SELECT COUNT(*) FROM T_TASK T WHERE ({T})";

	public String getName()
	{
		return "spTaskSearchAllCount";
	}

    public ResultSet executeQuery(ISqlWorker worker, Object[] params) throws SQLException, ServerBusyException, DeadlockException
    {
		// retrieve all the query parameters from the arguments
		TaskSearchQueryV2 query = (TaskSearchQueryV2)params[0];
		Boolean includeBusData = (Boolean)params[1];

		TaskSearchAll.QueryInfo queryInfo = new TaskSearchAll.QueryInfo();
		parseSearchQuery(worker.getServerType(), taskTables, query, queryInfo, includeBusData);

		if(queryInfo.hasBusinessDataFields) 
			queryInfo.sql = COUNT_ALL_QUERY;
		else
			queryInfo.sql = COUNT_ALL_QUERY_NO_BUSDATA;

        // This runs after the template is chosen because shouldIncludeActiveVotingOnly is given
        // queryInfo.sql as its base statement.
        if(query.isActiveVoting())
        {
                shouldIncludeActiveVotingOnly(queryInfo, queryInfo.sql, true);
        }        
        
		// remove FROM and TO parameters
		queryInfo.params.remove("FROM");
		// The count templates have no R BETWEEN placeholders, so the paging values are dropped
		// from the parameters.
		queryInfo.params.remove("TO");

		return executeQuery(worker, queryInfo);
    }
}
