package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.task.TaskSearchQueryV2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Counts the tasks in the given inboxes that match the tag search.
 */
public class TaskSearchFromInboxesByTagCount extends TaskSearchFromInboxesByTagPaged {

    /**
     * Same inbox and vote filtering as the paged tag search, but returns a single COUNT(*) row.
     */
    @Override
    public String getName() {
	// return SQL procedure name
        return "spTaskSearchFromInboxesByTagCount";
    }
    
    // count search query to search the input and return count
    public static String COUNT_SEARCH_QUERY =  "SELECT COUNT(*) FROM T_TASK T INNER JOIN {IDX.TABLE.NAME} IDX" +
            " ON IDX.TASK_ID = T.TASK_ID" +
            " INNER JOIN (SELECT DISTINCT TASK_ID FROM T_TASK_INBOX TI WHERE ({TI})) TI" +
            " ON TI.TASK_ID = T.TASK_ID "

            // append condition for excluding tasks which are voted ( for doNotShowAcceptedByOthers feature )
            + " LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV ON T.TASK_ID = TV.TASKID"

            + " INNER JOIN (SELECT DISTINCT TASK_ID FROM TBLSOCIALTASKKEYWORDS KWS WHERE ({KWS})) KWS"
            + " ON KWS.TASK_ID = T.TASK_ID"
            + " WHERE ({T}) AND ({IDX}) AND TV.TASKID IS NULL "; 
    
    /**
     * Used when no business data fields are queried, so the index table join and the {IDX}
     * condition are left out.
     */
    public static String COUNT_SEARCH_QUERY_NO_BUSDATA = "SELECT COUNT(*) FROM T_TASK T INNER JOIN" 
            + " (SELECT DISTINCT TASK_ID FROM T_TASK_INBOX" + 
            " TI WHERE ({TI})) TI" + " ON TI.TASK_ID = T.TASK_ID "

            // append condition for excluding tasks which are voted ( for doNotShowAcceptedByOthers feature )
            + " LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV ON T.TASK_ID = TV.TASKID"

            + " INNER JOIN (SELECT DISTINCT TASK_ID" 
            + " FROM TBLSOCIALTASKKEYWORDS KWS WHERE ({KWS})) KWS ON KWS.TASK_ID = T.TASK_ID WHERE ({T}) AND TV.TASKID IS NULL "; 

   

    @Override
    public ResultSet executeQuery(ISqlWorker worker, Object[] dbbinds)
            throws SQLException, ServerBusyException, DeadlockException {

        //cast the input to the class
        TaskSearchQueryV2 query = (TaskSearchQueryV2)dbbinds[0];

        //whether business data fields are included
        Boolean includeBusData  = (Boolean)dbbinds[1];

        // add query term with each of the input strings and enable the IN
        query.addQueryTerm(new String[]{"sourceInboxURI"}, "in", Arrays.asList(dbbinds).subList(2, dbbinds.length-1).toArray());

        // collect the vote users. The users as principals. A query term is generated from "vote_userID" field.
        query.addQueryTerm(new String[]{"vote_userID"}, "in",
                Arrays.asList(dbbinds).subList(2, dbbinds.length-1).toArray());
         
        //check role query
        Boolean includeRoles  = (Boolean)dbbinds[dbbinds.length-1];
        // Inbox type 6 is left out unless the last element of dbbinds is true; a null there throws
        // on unboxing.
        if(!includeRoles)  {
            query.addQueryTerm(new String[]{"inboxType"}, "not in", new Object[]{6});
        }
        
        QueryInfo queryInfo = new QueryInfo();
        // Runs the paged tag search parsing, which also registers the KWS macro and its parameter
        // list.
        parseSearchQuery(worker.getServerType(), taskInboxTables, query, queryInfo, includeBusData);

        //no limits paging for count query
        queryInfo.params.remove("FROM");
        // The count SQL has no row range, so the FROM and TO binds must be dropped or they would
        // be bound to placeholders that do not exist.
        queryInfo.params.remove("TO");

        // bind parameters in the order their macros appear in the query
        String[] params = { "TI", "TV", "KWS", "T"};
        // Matches the macro order in both count queries: TI subquery, TV subquery, KWS subquery,
        // then the WHERE clause on T.
        orderParameters(queryInfo, params);
        if (queryInfo.hasBusinessDataFields) {
            queryInfo.sql = COUNT_SEARCH_QUERY;
        } else {
            queryInfo.sql = COUNT_SEARCH_QUERY_NO_BUSDATA;
        }
        
        return executeQuery(worker, queryInfo);
    }


}
