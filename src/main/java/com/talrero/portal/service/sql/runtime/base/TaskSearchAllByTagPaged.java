/*
 * Runs a paged task search limited to tasks that have matching keyword rows, and returns the
 * result set. The static block adds the keyword table to the static taskTables map, so
 * parseSearchQuery can map the tags field to KEYWORD_ID. executeQuery parses the query into a
 * QueryInfo, picks a template through the overridable getters and passes it to the inherited
 * executeQuery.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.task.TaskSearchQueryV2;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
* Retrieve task search result by specified tag
*
* <OL>
* <LI>TaskSearchQueryV2:   Search query (required)</LI>
* <LI>Boolean:             Business Data join requested (required)</LI>
* </OL>
*/
public class TaskSearchAllByTagPaged extends TaskSearchFromInboxesByTagPaged
{
    /**
     * The inner select numbers rows with ROW_NUMBER in the requested sort order, and the outer
     * WHERE keeps only rows whose R falls between the two bound range values. The DISTINCT keyword
     * subquery keeps a task with several matching keywords to one row.
     */
    public static String ALL_QUERY =
        "SELECT * FROM (SELECT {T.FIELDS}, {IDX.FIELDS}, ROW_NUMBER() OVER(ORDER BY {ORDER_BY} {ORDER_ASC}{ORDER_BY_SECONDARY}) R " +
        "FROM T_TASK T INNER JOIN {IDX.TABLE.NAME} IDX ON IDX.TASK_ID = T.TASK_ID " +
        "INNER JOIN (SELECT DISTINCT TASK_ID FROM TBLSOCIALTASKKEYWORDS KWS WHERE ({KWS})) KWS ON KWS.TASK_ID = T.TASK_ID {SORT.JOIN} " +
        "WHERE ({T}) AND ({IDX})) S WHERE R BETWEEN ? AND ?";

    /**
     * Same paging and keyword filter as ALL_QUERY, but without the index table join.
     */
    public static String ALL_QUERY_NO_BUSDATA =
        "SELECT * FROM (SELECT {T.FIELDS}, ROW_NUMBER() OVER(ORDER BY {ORDER_BY} {ORDER_ASC}{ORDER_BY_SECONDARY}) R " +
        "FROM T_TASK T " +
        "INNER JOIN (SELECT DISTINCT TASK_ID FROM TBLSOCIALTASKKEYWORDS KWS WHERE ({KWS})) KWS ON KWS.TASK_ID = T.TASK_ID {SORT.JOIN} " +
        "WHERE ({T})) S WHERE R BETWEEN ? AND ?";

    static {
        // The alias KWS matches the alias used by the keyword subquery in the templates.
        TaskSearchAll.TableDef f = new TaskSearchAll.TableDef("TBLSOCIALTASKKEYWORDS", "KWS", false, "");
        f.addFieldMapper("tags", "KEYWORD_ID");
        taskTables.put(f.tableName, f);
    }

    public String getName()
    {
        return "spTaskSearchAllByTagPaged";
    }

    public ResultSet executeQuery(ISqlWorker worker, Object[] params) throws SQLException, ServerBusyException, DeadlockException
    {
        // retrieve all the query parameters from the arguments
        TaskSearchQueryV2 query = (TaskSearchQueryV2)params[0];
        Boolean includeBusData = (Boolean)params[1];

        TaskSearchAll.QueryInfo queryInfo = new TaskSearchAll.QueryInfo();
        parseSearchQuery(worker.getServerType(), taskTables, query, queryInfo, includeBusData);

        // The template with the index join is chosen only when parsing found business data fields.
        if(queryInfo.hasBusinessDataFields)
            queryInfo.sql = getAllQuery();
        else
            queryInfo.sql = getAllQueryNoBusData();

        return executeQuery(worker, queryInfo);
    }

    protected String getAllQuery()
    {
        return ALL_QUERY;
    }

    protected String getAllQueryNoBusData()
    {
        return ALL_QUERY_NO_BUSDATA;
    }
}
