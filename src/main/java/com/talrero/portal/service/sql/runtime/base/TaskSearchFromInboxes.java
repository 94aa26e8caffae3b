package com.talrero.portal.service.sql.runtime.base;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.task.ITaskInfoFieldConverters;
import com.talrero.portal.service.task.TaskSearchQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored-procedure style search that returns task id and source inbox for tasks in the given
 * inboxes, leaving out tasks that the given principals have voted on.
 */
public class TaskSearchFromInboxes extends TaskSearchAll implements IStoredProcedure {
    @Override
    public String getName() {
        return "spTaskSearchFromInboxes";
    }

    // If "task.use.oracle.hint" is set and the database is Oracle, an optimizer hint is added to the inbox search query
    public static final String SYSTEM_PROPERTY_TE_USE_ORACLE_HINT = "task.use.oracle.hint";
    public static final String SYSTEM_PROPERTY_TE_TASK_SEARCH_INBOX_HINT = "task.search.inbox.hint";
    
    private static final String DEFAULT_ORACLE_HINT = "USE_NL(TI T)";
    /**
     * Read once at class load, so changing the system property later has no effect until the class
     * is reloaded.
     */
    private static final String SEACH_INBOX_HINT = System.getProperty(SYSTEM_PROPERTY_TE_TASK_SEARCH_INBOX_HINT, DEFAULT_ORACLE_HINT);
    
    /**
     * Starts as a copy of taskTables so that adding inbox and keyword tables here leaves
     * taskTables itself unchanged.
     */
    public static final Map<String, TableDef> taskInboxTables = new HashMap<String, TableDef>(taskTables);

    static {
        TableDef inboxTableDef = new TableDef("T_TASK_INBOX", "TI", false, "");
        inboxTableDef.addFieldMapper("sourceInboxURI", "SOURCE_ID");
        inboxTableDef.addFieldMapper("inboxType", "TYPE");
        inboxTableDef.addFieldMapper("status", getDBFieldName("STATUS"), new ITaskInfoFieldConverters.StatusValueConverter());
        // The status field is mapped twice, as a plain name and as a binding expression, with the
        // same converter in both cases, so that both forms resolve to the same column.
        inboxTableDef.addFieldMapper(bindingExpr("status"), getDBFieldName("STATUS"), new ITaskInfoFieldConverters.StatusValueConverter());
        taskInboxTables.put(inboxTableDef.tableName, inboxTableDef);

        // T_TASK is put in as a new TableDef built from the shared one, so this map holds its own
        // entry for that table.
        TableDef taskTableDef = new TableDef(taskTables.get("T_TASK"));
        taskInboxTables.put(taskTableDef.tableName, taskTableDef);
    }

    protected Map<String, TableDef> getTableDefinitions() {
        return taskInboxTables;
    }
    
    // inbox search query with the configured optimizer hint
    final static String ORACLE_INBOX_SEARCH_QUERY = "SELECT /*+ " + SEACH_INBOX_HINT + " */ "
    		+ "TI.TASK_ID, TI.SOURCE_ID FROM T_TASK_INBOX TI INNER JOIN "
    		+ "T_TASK T ON TI.TASK_ID = T.TASK_ID "
    		
		    // append condition for excluding tasks which are voted ( for doNotShowAcceptedByOthers feature )
		    + " LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV ON T.TASK_ID = TV.TASKID "
    		
    		+ "WHERE ({TI}) AND ({T}) AND TV.TASKID IS NULL ";




    /**
     * Same text as ORACLE_INBOX_SEARCH_QUERY but always with the built-in hint, whatever
     * "task.search.inbox.hint" holds.
     */
    final static String DEFAULT_ORACLE_INBOX_SEARCH_QUERY = "SELECT /*+ "+ DEFAULT_ORACLE_HINT +" */ "
    		+ "TI.TASK_ID, TI.SOURCE_ID FROM T_TASK_INBOX TI INNER JOIN "
    		+ "T_TASK T ON TI.TASK_ID = T.TASK_ID "
    		
		    // append condition for excluding tasks which are voted ( for doNotShowAcceptedByOthers feature )
		    + " LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV ON T.TASK_ID = TV.TASKID "
    		
    		+ "WHERE ({TI}) AND ({T}) AND TV.TASKID IS NULL ";
    
    final static String INBOX_SEARCH_QUERY = "SELECT TI.TASK_ID, TI.SOURCE_ID FROM T_TASK_INBOX TI INNER JOIN "
        + "T_TASK T ON TI.TASK_ID = T.TASK_ID "
        
        // append condition for excluding tasks which are voted ( for doNotShowAcceptedByOthers feature )
        + " LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV ON T.TASK_ID = TV.TASKID "
        
        + "WHERE ({TI}) AND ({T}) AND TV.TASKID IS NULL ";
    
	// fetch task data and source inbox
    @Override
    public ResultSet executeQuery(ISqlWorker worker, Object[] dbbinds) throws SQLException, ServerBusyException,
            DeadlockException {
        // Expected layout of dbbinds: the query first, then the principal URIs, and last the inbox
        // types string; fewer than two elements fails in subList.
        TaskSearchQuery query = (TaskSearchQuery) dbbinds[0];
      
      // collect the vote users. The users as principals. A query term is generated from "vote_userID" field.
        Object[] principals = Arrays.asList(dbbinds).subList(1, dbbinds.length-1).toArray();
        // The same principals serve both as the inboxes to search and as the voters whose voted
        // tasks are left out.
        query.addQueryTerm(new String[]{"sourceInboxURI"}, "in", principals);

        query.addQueryTerm(new String[]{"vote_userID"}, "in",
                Arrays.asList(dbbinds).subList(1, dbbinds.length-1).toArray());

		// get values from the client and check for the not null value
        String inboxTypesArg = (String)dbbinds[dbbinds.length-1]; 
        // An empty or missing inbox types string adds no inboxType term, so tasks in every inbox
        // type are returned.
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
                    // Each entry must be a decimal integer, for example "1,6" gives {1, 6}; any
                    // other text throws NumberFormatException before the query runs.
                    inboxTypes[i] = Integer.parseInt(inboxTypeStr);                              
                }
				// and then add the query term.
                query.addQueryTerm(new String[]{"inboxType"}, "in", inboxTypes);
            }
        }

        QueryInfo queryInfo = new QueryInfo();

        queryInfo.macros.put("TI", null);
        queryInfo.macros.put("T", null);
        
        queryInfo.macros.put("TV", null);
        
        queryInfo.params.put("TI", new ArrayList<Object>());
        queryInfo.params.put("T", new ArrayList<Object>());
        
        queryInfo.params.put("TV", new ArrayList<Object>());
        
        // bind parameters in the order their macros appear in the query
        String[] params = { "TV","TI", "T"};
        // The order here must match the order of the {TV}, {TI} and {T} macros in the SQL; the TV
        // subquery comes first, so its binds go first.
        orderParameters(queryInfo, params);
        
        generateSqlByTerms(worker.getServerType(), getTableDefinitions(), query, queryInfo);
        
        // server type 2 is Oracle
        boolean isOracle = worker.getServerType() == ISqlWorker.SERVERTYPE_ORACLE,
        		isPropAvailable = System.getProperty( SYSTEM_PROPERTY_TE_USE_ORACLE_HINT ) != null;
        
        // The configured hint is used only when doNotShowAcceptedByOthers is set; otherwise Oracle
        // with the property gets the built-in hint, and other databases get no hint.
        if( isOracle && isPropAvailable && query.isDoNotShowAcceptedByOthers() ){
        	queryInfo.sql = ORACLE_INBOX_SEARCH_QUERY;
        }else if( isOracle && isPropAvailable ){
        	queryInfo.sql = DEFAULT_ORACLE_INBOX_SEARCH_QUERY;
        }
        else
        {
            queryInfo.sql = INBOX_SEARCH_QUERY;
        }
		
		return executeQuery(worker, queryInfo);
    }
    
}
