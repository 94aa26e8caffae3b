package com.talrero.portal.service.sql.runtime.base;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.task.TaskSearchQueryV2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * Counts the tasks in the given inboxes.
 */
public class TaskSearchFromInboxesCount extends TaskSearchFromInboxesPaged {
    /**
     * Counts what the paged inbox search would match, with an optional list of inbox types taken
     * from the last bind.
     */
    @Override
    public String getName() {
        return "spTaskSearchFromInboxesCount";
    }

    // count search query to search the input and return count
    public static String COUNT_SEARCH_QUERY = "SELECT COUNT(*) FROM T_TASK T INNER JOIN {IDX.TABLE.NAME} IDX" +
            " ON IDX.TASK_ID = T.TASK_ID" +
            " INNER JOIN (SELECT DISTINCT TASK_ID FROM T_TASK_INBOX TI WHERE ({TI})) TI" +
            " ON TI.TASK_ID = T.TASK_ID "

            // append condition for excluding tasks which are voted ( for doNotShowAcceptedByOthers feature )
            + " LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV ON T.TASK_ID = TV.TASKID"

            + " WHERE ({T}) AND ({IDX}) AND TV.TASKID IS NULL "; 
    
    /**
     * Used when no business data fields are queried, so the index table is not joined.
     */
    public static String COUNT_SEARCH_QUERY_NO_BUSDATA = "SELECT COUNT(*) FROM T_TASK T INNER JOIN" 
            + " (SELECT DISTINCT TASK_ID FROM T_TASK_INBOX" + 
            " TI WHERE ({TI})) TI" + " ON TI.TASK_ID = T.TASK_ID "

            // append condition for excluding tasks which are voted ( for doNotShowAcceptedByOthers feature )
            + " LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV ON T.TASK_ID = TV.TASKID"

            + " WHERE ({T})"
            + " AND TV.TASKID IS NULL "; 

	// execute the query on the input values and get result of count
    @Override
    public ResultSet executeQuery(ISqlWorker worker, Object[] dbbinds) throws SQLException, ServerBusyException,
            DeadlockException {

        TaskSearchQueryV2 query = (TaskSearchQueryV2)dbbinds[0];
        Boolean includeBusData  = (Boolean)dbbinds[1];
     
        query.addQueryTerm(new String[]{"sourceInboxURI"}, "in", Arrays.asList(dbbinds).subList(2, dbbinds.length-1).toArray());

		// collect the vote users. The users as principals. A query term is generated from "vote_userID" field.
        query.addQueryTerm(new String[]{"vote_userID"}, "in",
                Arrays.asList(dbbinds).subList(2, dbbinds.length-1).toArray());
        
        // get values from the client and check for the not null value
        String inboxTypesArg = (String)dbbinds[dbbinds.length-1];
        // An empty or missing inbox types string adds no inboxType filter.
        if(StringTools.notEmpty(inboxTypesArg)) {
            // Pass the list of values into a temporary list
            List<String> inboxTypeList = ListTools.stringToList(inboxTypesArg);   
            if(inboxTypeList.size() > 0) {
                // Create a Integer[] object
                Integer [] inboxTypes = new Integer[inboxTypeList.size()];       
                String inboxTypeStr;
                // For every inbox type do a parse
                for(int i = 0; i< inboxTypeList.size(); i++) {
                    inboxTypeStr = inboxTypeList.get(i);
                    // Each entry must parse as an integer; any other text throws
                    // NumberFormatException.
                    inboxTypes[i] = Integer.parseInt(inboxTypeStr);                          
                }
                // and then add the query term.
                query.addQueryTerm(new String[]{"inboxType"}, "in", inboxTypes);
            }
        }

        QueryInfo queryInfo = new QueryInfo();
        parseSearchQuery(worker.getServerType(), taskInboxTables, query, queryInfo, includeBusData);

        // for Count there is no need for pagination
        queryInfo.params.remove("FROM");
        // No row range in the count SQL, so the paging binds are removed.
        queryInfo.params.remove("TO");

        // bind parameters in the order their macros appear in the query
        String[] params = { "TI", "TV", "T"};
        // Matches the macro order TI, TV, T in both count queries.
        orderParameters(queryInfo, params);
        if (queryInfo.hasBusinessDataFields) {
            queryInfo.sql = COUNT_SEARCH_QUERY;
        } else {
            queryInfo.sql = COUNT_SEARCH_QUERY_NO_BUSDATA;
        }
        
        return executeQuery(worker, queryInfo);
    }
}
