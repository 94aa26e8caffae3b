package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryV2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Paged tag search over the tasks in the given inboxes.
 */
public class TaskSearchFromInboxesByTagPaged extends TaskSearchFromInboxesPaged {

    /**
     * Adds a join on task keywords to the paged inbox search, so only tasks with matching tags are
     * returned.
     */
    @Override
    public String getName() {
        //return sql procedure name
        return "spTaskSearchFromInboxesByTagPaged";
    }

    static {        
        //Define the TableDef for the foreign key table search
        TableDef kwsTableDef = new TableDef("TBLSOCIALTASKKEYWORDS", "KWS", false, "");
        // The tags field filters on KEYWORD_ID in TBLSOCIALTASKKEYWORDS.
        kwsTableDef.addFieldMapper("tags", "KEYWORD_ID");
        // Puts the keyword table into the shared taskInboxTables map once this class is loaded, so
        // the subclasses that use it see it too.
        taskInboxTables.put(kwsTableDef.tableName, kwsTableDef);
    }

    //paged search query to search the input and return actual result
    public static String INBOX_QUERY = 
		"SELECT * FROM (SELECT {T.FIELDS}, {IDX.FIELDS}, ROW_NUMBER() OVER(ORDER BY {ORDER_BY} {ORDER_ASC}{ORDER_BY_SECONDARY}) R" +
            " FROM T_TASK T INNER JOIN {IDX.TABLE.NAME} IDX" +
            " ON IDX.TASK_ID = T.TASK_ID" +
            " INNER JOIN (SELECT DISTINCT TASK_ID FROM T_TASK_INBOX TI WHERE ({TI})) TI" +
            " ON TI.TASK_ID = T.TASK_ID "

            // append condition for excluding tasks which are voted ( for doNotShowAcceptedByOthers feature )
            + " LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV ON T.TASK_ID = TV.TASKID "

            + " INNER JOIN (SELECT DISTINCT TASK_ID FROM TBLSOCIALTASKKEYWORDS KWS WHERE ({KWS})) KWS"
            + " ON KWS.TASK_ID = T.TASK_ID "
            + "{SORT.JOIN} WHERE ({T}) AND ({IDX}) AND TV.TASKID IS NULL) S WHERE R BETWEEN ? AND ?";
    
    /**
     * Same row-numbered page as INBOX_QUERY, without the index table fields, join and condition.
     */
    public static String INBOX_QUERY_NO_BUSDATA = 
    		"SELECT * FROM (SELECT {T.FIELDS}, ROW_NUMBER() OVER(ORDER BY {ORDER_BY} {ORDER_ASC}{ORDER_BY_SECONDARY}) R" +
            " FROM T_TASK T INNER JOIN" 
            + " (SELECT DISTINCT TASK_ID FROM T_TASK_INBOX" + 
            " TI WHERE ({TI})) TI" + " ON TI.TASK_ID = T.TASK_ID "

            // append condition for excluding tasks which are voted ( for doNotShowAcceptedByOthers feature )
            + " LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV ON T.TASK_ID = TV.TASKID "

            + " INNER JOIN (SELECT DISTINCT TASK_ID" 
            + " FROM TBLSOCIALTASKKEYWORDS KWS WHERE ({KWS})) KWS "
            + "ON KWS.TASK_ID = T.TASK_ID {SORT.JOIN} "
            + "WHERE ({T}) AND TV.TASKID IS NULL) S WHERE R BETWEEN ? AND ?"; 


    @Override
    protected String getInboxQuery() {
    	//return search paged query
        return INBOX_QUERY;
    }

    @Override
    protected String getInboxQueryNoBusData() {
    	//return search paged query no business data
        return INBOX_QUERY_NO_BUSDATA;
    }

    @Override
    protected void parseSearchQuery(int sqlServerType, Map<String, TableDef> tableDefs,
                                    TaskSearchQuery searchQuery, QueryInfo queryInfo,
                                    boolean includeBusData) throws SQLException {
    	//register the macros and parameters of the keyword table for the tag search
        queryInfo.macros.put("KWS", null);
        // The KWS macro and parameter list must be registered before the base parsing runs, so
        // that tag terms have a place to go.
        queryInfo.params.put("KWS", new ArrayList<Object>());
        queryInfo.macros.put("KWS.TABLE.NAME", "TBLSOCIALTASKKEYWORDS");
        super.parseSearchQuery(sqlServerType, tableDefs, searchQuery, queryInfo, includeBusData);
    }

    @Override
    public ResultSet executeQuery(ISqlWorker worker, Object[] dbbinds)
            throws SQLException, ServerBusyException, DeadlockException {
    	//cast the arguments to the call to variables
        TaskSearchQueryV2 query = (TaskSearchQueryV2)dbbinds[0];
        //Boolean includeBusData class is used to disable or enable business data fields.
        Boolean includeBusData  = (Boolean)dbbinds[1];

        // define a query to call the task inbox search results
        query.addQueryTerm(new String[]{"sourceInboxURI"}, "in", Arrays.asList(dbbinds).subList(2, dbbinds.length-1).toArray());
        
        //Check to see if ROLE will be included.
        Boolean includeRoles  = (Boolean)dbbinds[dbbinds.length-1];
        if(!includeRoles)  {
            // Tasks in inbox type 6 are left out unless includeRoles is true.
            query.addQueryTerm(new String[]{"inboxType"}, "not in", new Object[]{6});
        }
        
        // collect the vote users. The users as principals. A query term is generated from "vote_userID" field.
        query.addQueryTerm(new String[]{"vote_userID"}, "in",
                Arrays.asList(dbbinds).subList(2, dbbinds.length-1).toArray());

        QueryInfo queryInfo = new QueryInfo();
        //parse the search query into the query info
        parseSearchQuery(worker.getServerType(), taskInboxTables, query, queryInfo, includeBusData);

        // bind parameters in the order their macros appear in the query
        String[] params = {"TI", "TV", "KWS","T", "FROM", "TO"};
        // FROM and TO come last because they bind the "R BETWEEN ? AND ?" placeholders that close
        // the query.
        orderParameters(queryInfo, params);
        //check if the queryInfo has business data fields and then bind the correct query to the queryInfo
        if (queryInfo.hasBusinessDataFields) {
            queryInfo.sql = getInboxQuery();
        } else {
            queryInfo.sql = getInboxQueryNoBusData();
        }
        return executeQuery(worker, queryInfo);
    }
}
