package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.task.TaskSearchQueryV2;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
* Retrieve task search result count by specified tag
*
* <OL>
* <LI>TaskSearchQueryV2:   Search query (required)</LI>
* <LI>Boolean:             Business Data join requested (required)</LI>
* </OL>
*/
public class TaskSearchAllByTagCount extends TaskSearchAllByTagPaged
{
    /**
     * The query text joins the index table so that business data conditions can be applied.
     */
    public static String COUNT_ALL_QUERY =
        "SELECT COUNT(*) FROM T_TASK T " +
        "INNER JOIN {IDX.TABLE.NAME} IDX ON IDX.TASK_ID = T.TASK_ID " +
        "INNER JOIN (SELECT DISTINCT TASK_ID FROM TBLSOCIALTASKKEYWORDS KWS WHERE ({KWS})) KWS ON KWS.TASK_ID = T.TASK_ID " +
        "WHERE ({T}) AND ({IDX}) ";

    /**
     * The DISTINCT keyword subquery keeps a task matching several tags from being counted more
     * than once.
     */
    public static String COUNT_ALL_QUERY_NO_BUSDATA =
        "SELECT COUNT(*) FROM T_TASK T " +
        "INNER JOIN (SELECT DISTINCT TASK_ID FROM TBLSOCIALTASKKEYWORDS KWS WHERE ({KWS})) KWS ON KWS.TASK_ID = T.TASK_ID " +
        "WHERE ({T})";


    public String getName()
    {
        return "spTaskSearchAllByTagCount";
    }

    public ResultSet executeQuery(ISqlWorker worker, Object[] params) throws SQLException, ServerBusyException, DeadlockException
    {
        // retrieve all the query parameters from the arguments
        TaskSearchQueryV2 query = (TaskSearchQueryV2)params[0];
        Boolean includeBusData = (Boolean)params[1];

        TaskSearchAll.QueryInfo queryInfo = new TaskSearchAll.QueryInfo();
        parseSearchQuery(worker.getServerType(), taskTables, query, queryInfo, includeBusData);

        // The query is chosen only after parsing, because parsing decides whether business data
        // fields are involved.
        if(queryInfo.hasBusinessDataFields)
            queryInfo.sql = COUNT_ALL_QUERY;
        else
            queryInfo.sql = COUNT_ALL_QUERY_NO_BUSDATA;

        // remove FROM and TO parameters
        queryInfo.params.remove("FROM");
        queryInfo.params.remove("TO");

        return executeQuery(worker, queryInfo);
    }
}
