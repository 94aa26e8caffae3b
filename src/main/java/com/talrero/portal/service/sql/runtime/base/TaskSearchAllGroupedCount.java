/*
 * Counts the tasks that match a SocialBPMSearchQuery, grouped by a task column that the query
 * names, with the task type column optionally placed before it. executeQuery parses the query and
 * chooses a template with or without the index join. It resolves the column names through the
 * T_TASK definition in taskTables, and addGrouping fills the grouping placeholders. The FROM and
 * TO paging parameters are then removed and the inherited executeQuery runs.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.socialbpm.charts.SocialBPMSearchQuery;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Counts the tasks matching a search query, grouped by the query's group field.
 *
 * <OL>
 * <LI>SocialBPMSearchQuery:	Search query (required)</LI>
 * <LI>Boolean:		Business Data join requested (required)</LI>
 * </OL>
 */
public class TaskSearchAllGroupedCount extends TaskSearchFromInboxesPaged
{
	/**
	 * {group} receives the column list with a leading comma, so it follows COUNT(*) in the select
	 * list; {group1} receives the same list without that comma for GROUP BY.
	 */
	public static String COUNT_ALL_QUERY =
		"SELECT COUNT(*) {group} FROM T_TASK T " +
        "INNER JOIN {IDX.TABLE.NAME} IDX ON IDX.TASK_ID = T.TASK_ID " +
        "WHERE ({T}) AND ({IDX}) GROUP BY {group1}";

	public static String COUNT_ALL_QUERY_NO_BUSDATA =
		"SELECT COUNT(*) {group} FROM T_TASK T WHERE ({T}) GROUP BY {group1}";


	public String getName()
	{
		return "spTaskSearchAllGroupedCount";
	}

    @Override
    public ResultSet executeQuery(ISqlWorker worker, Object[] params) throws SQLException, ServerBusyException, DeadlockException
    {
        // retrieve all the query parameters from the arguments
        SocialBPMSearchQuery query = (SocialBPMSearchQuery) params[0];
        Boolean includeBusData = (Boolean)params[1];

        TaskSearchAll.QueryInfo queryInfo = new TaskSearchAll.QueryInfo();
        parseSearchQuery(worker.getServerType(), taskTables, query, queryInfo, includeBusData);

        if(queryInfo.hasBusinessDataFields)
            queryInfo.sql = COUNT_ALL_QUERY;
        else
            queryInfo.sql = COUNT_ALL_QUERY_NO_BUSDATA;
        String[] param = null;

        TaskSearchAll.TableDef tableDef = taskTables.get("T_TASK");
        // The query's group field must be mapped in the T_TASK table definition, since its
        // dbFieldName is read below.
        TaskSearchAll.FieldMapper fieldMapper = tableDef.fields.get(query.getGroupByField());
        TaskSearchAll.FieldMapper taskTypeMapper = tableDef.fields.get("taskTypeID");
        
        if(query.isGroupByTaskType())
        {
            // Task type comes first, so for columns X and Y addGrouping yields SELECT COUNT(*)
            // ,T.X,T.Y ... GROUP BY T.X,T.Y.
            param = new String[] { "T." + taskTypeMapper.dbFieldName, "T." + fieldMapper.dbFieldName } ;
        }
        else
        {
            param = new String[] { "T." + fieldMapper.dbFieldName } ;
        }
        queryInfo.sql = addGrouping(queryInfo.sql, param);
        // remove FROM and TO parameters
        queryInfo.params.remove("FROM");
        queryInfo.params.remove("TO");

        return executeQuery(worker, queryInfo);
    }

    String addGrouping(String sql, String []groupFields)
    {
        // A null or empty array removes the GROUP BY keyword and both placeholders, which leaves a
        // plain total count.
        if (groupFields == null || groupFields.length < 1)
        {
            sql = sql.replace("GROUP BY", "").replace("{group}", "").replace("{group1}", "");
            return sql;
        }
        String group = "";
        boolean hasGrouping = false;
        for (int i = 0; i < groupFields.length; i++)
        {
            // Empty-string entries are skipped; each remaining entry is appended with a leading
            // comma.
            if (groupFields[i] == null || !"".equals(groupFields[i]))
            {
                group = group + "," + groupFields[i];
                hasGrouping=true;
            }
        }
        if (hasGrouping)
        {
            sql = sql.replace("{group}", group);
            // Drops the leading comma; for example ",T.X,T.Y" becomes "T.X,T.Y".
            group = group.substring(1);
            sql = sql.replace("{group1}", group);
        }
        else
        {
            sql = sql.replace("GROUP BY", "").replace("GROUP BY", "").replace("{group}", "");
        }
        return sql;
    }
}
