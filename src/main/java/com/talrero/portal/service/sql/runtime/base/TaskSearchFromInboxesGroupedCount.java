package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.socialbpm.charts.SocialBPMSearchQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * <p>
 * Implements the grouped by counting for tasks inboxes search without text (tags) search.
 * </p>
 */
public class TaskSearchFromInboxesGroupedCount extends TaskSearchFromInboxesPaged {
    /**
     * Unlike the other inbox counts, there is no vote exclusion here and no tag join.
     */
    @Override
    public String getName() {
        return "spTaskSearchFromInboxesGroupedCount";
    }

    // count search query to search the input and return count, with variable grouping
    public static String COUNT_SEARCH_QUERY = "SELECT COUNT(*) {group} FROM T_TASK T INNER JOIN {IDX.TABLE.NAME} IDX" +
            " ON IDX.TASK_ID = T.TASK_ID" +
            " INNER JOIN (SELECT DISTINCT TASK_ID FROM T_TASK_INBOX TI WHERE ({TI})) TI" +
            " ON TI.TASK_ID = T.TASK_ID"
            + " WHERE ({T}) AND ({IDX}) GROUP BY {group1}";
    
    /**
     * {group} becomes ",col,..." after COUNT(*), and {group1} is the same list without the leading
     * comma, used in GROUP BY.
     */
    public static String COUNT_SEARCH_QUERY_NO_BUSDATA = "SELECT COUNT(*) {group} FROM T_TASK T INNER JOIN" 
            + " (SELECT DISTINCT TASK_ID FROM T_TASK_INBOX" + 
            " TI WHERE ({TI})) TI" + " ON TI.TASK_ID = T.TASK_ID"
            + " WHERE ({T}) GROUP BY {group1}"; 

	// execute the query on the input values and get result of count for groups of tasks
    @Override
    public ResultSet executeQuery(ISqlWorker worker, Object[] dbbinds) throws SQLException, ServerBusyException,
            DeadlockException {

        SocialBPMSearchQuery query = (SocialBPMSearchQuery) dbbinds[0];
        Boolean includeBusData  = (Boolean) dbbinds[1];
     
        query.addQueryTerm(new String[]{"sourceInboxURI"}, "in", Arrays.asList(dbbinds).subList(2, dbbinds.length-1).toArray());

      	// check whether role inboxes are included
        Boolean includeRoles  = (Boolean)dbbinds[dbbinds.length-1];
        // Inbox type 6 is left out unless the last bind is true.
        if(!includeRoles)  {
            query.addQueryTerm(new String[]{"inboxType"}, "not in", new Object[]{6});
        }
        
        QueryInfo queryInfo = new QueryInfo();
        parseSearchQuery(worker.getServerType(), taskInboxTables, query, queryInfo, includeBusData);

        // for Count there is no need for pagination
        queryInfo.params.remove("FROM");
        queryInfo.params.remove("TO");

        if (queryInfo.hasBusinessDataFields) {
            queryInfo.sql = COUNT_SEARCH_QUERY;
        } else {
            queryInfo.sql = COUNT_SEARCH_QUERY_NO_BUSDATA;
        }
        String []param = null;
        TableDef tableDef = taskTables.get("T_TASK");
        // The group field must be a field name mapped on T_TASK; an unknown name gives null here
        // and fails when its column name is read.
        FieldMapper fieldMapper = tableDef.fields.get(query.getGroupByField());
        FieldMapper taskTypeMapper = tableDef.fields.get("taskTypeID");
        if (query.isGroupByTaskType()) {
            // With task type grouping the task type column comes first, for example "T.<typeCol>,
            // T.<groupCol>".
            param = new String[]{"T."+taskTypeMapper.dbFieldName, "T."+fieldMapper.dbFieldName};
        } else {
            param = new String[] {"T."+fieldMapper.dbFieldName};
        }
        // Grouping is put into the SQL last, after the count query has been chosen.
        queryInfo.sql = addGrouping(queryInfo.sql, param);

        return executeQuery(worker, queryInfo);
    }

    /**
     * <p>
     * Updates the SQL query statement with grouping parameters
     * </p>
     * 
     * @param   sql         SQL query statement that should be updated
     * @param   groupFields list of field names which SQL statement should be grouped BY
     * 
     * @return  SQL statement with grouping parameters
     */
    String addGrouping(String sql, String[] groupFields){
        // Without group fields the GROUP BY keyword and both placeholders are removed, so the
        // query returns one total count.
        if (groupFields == null || groupFields.length < 1) {
            sql    = sql.replace("GROUP BY","")
                        .replace("GROUP BY", "")
                        .replace("{group}",""); 
            sql    = sql.replace("{group1}","");            
            return sql;
        }

        String   group        = "";
        boolean  hasGrouping  = false;

        for(int i=0; i<groupFields.length; i++){
            
            // An entry is added when it is null or not empty; empty strings are skipped.
            if (groupFields[i] == null || ! "".equals(groupFields[i])) {
                group  +="," + groupFields[i];
                hasGrouping = true;
            }
        }
        
        if (hasGrouping) {       
            sql     = sql.replace("{group}",group);
            // Removes the leading comma, for example ",T.A,T.B" becomes "T.A,T.B" for the GROUP BY
            // list.
            group   = group.substring(1);
            sql     = sql.replace("{group1}",group);
        } else {
            // Every field was empty, so grouping is removed; {group1} is not replaced on this
            // path.
            sql    = sql.replace("GROUP BY","")
                        .replace("GROUP BY", "")
                        .replace("{group}",""); 
            
        }
        return sql;
    }
}
