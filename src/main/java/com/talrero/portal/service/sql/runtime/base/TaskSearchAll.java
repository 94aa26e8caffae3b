/*
 * Builds and runs a task search that returns the TASK_ID of each matching task. It turns a
 * TaskSearchQuery's terms into a WHERE clause on T_TASK, using a static registry of TableDef and
 * FieldMapper objects that map task-info properties, and their #{currentTask.taskInfo.*} binding
 * forms, to columns. executeQuery picks the base SQL and sort direction. generateSqlByTerms,
 * generateSqlByTerm and generateSqlByField then write condition fragments and bound values into a
 * per-call QueryInfo, grouped by table alias. Finally the {alias} placeholders are replaced and
 * the values are flattened in matching order. The registry is filled once at class load and shared
 * by every instance.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.object.DateRange;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.task.ITaskInfoFieldConverters;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryTerm;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the stored procedure named by getName; the SQL is built in memory on each call, while
 * column mappings come from the static taskTables registry.
 */
public class TaskSearchAll extends BaseStoredProcedure implements
        IStoredProcedure, ITaskInfoFieldConverters {


    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Appended to the end of the generated SQL, after its open ORDER BY clause, to set the sort
     * direction.
     */
    private static final String ASC_ORDER = "ASC";
    private static final String DESC_ORDER = "DESC";

    /**
     * Value lists grouped under an alias starting with this text are moved ahead of all others
     * when executeQuery flattens the bound values, so their ? markers must come first in the SQL.
     */
    public static final String TASK_INDEX_TABLE_PREFIX = "IDX";

    /**
     * Maps a task info property to its database column
     */
    public static class FieldMapper {

        /**
         * Lookup key of the mapper, either a plain property such as "priority" or its binding
         * form; generateSqlByField also tests it to choose special handling for list columns.
         */
        public String propertyName;

        public String dbFieldName;

        public FieldValueConverter converter;

        /**
         * Table the column belongs to; it supplies the SQL alias and the key under which
         * conditions and bound values are grouped in QueryInfo.
         */
        public TableDef tableDef;

        public FieldMapper(TableDef tableDef, String propertyName,
                            String dbFieldName, 
                            FieldValueConverter converter) {
            this.tableDef = tableDef;
            this.propertyName = propertyName;
            this.dbFieldName = dbFieldName;
            this.converter = converter;
        }

        /**
         * Ignores the server type and returns alias plus column, e.g. "T.PRIORITY"; subclasses
         * override it to build server-specific expressions.
         */
        public String getFieldName(int sqlServerType) {
            return tableDef.tablePrefix+"."+dbFieldName;
        }
        
    }
    
    /**
     * For columns holding several entries, surrounds the column with commas so that a search value
     * can match an entry delimited on both sides, including the first and last entry.
     */
    public static class AcceptedByListFieldMapper extends FieldMapper {
        
        final static MessageFormat format = new MessageFormat("{0}{1}{2}");

        public AcceptedByListFieldMapper(TableDef tableDef, String propertyName, String dbFieldName, 
                        FieldValueConverter converter) {
            super(tableDef, propertyName, dbFieldName, converter);
        }

        /**
         * Example for ACCEPTED_BY on alias T: MySQL gives CONCAT(',', T.ACCEPTED_BY, ','), SQL
         * Server gives ',' + T.ACCEPTED_BY + ',', and any other server type gets the ||
         * concatenation form.
         */
        public String getFieldName(int sqlServerType) {
            String fieldName = super.getFieldName(sqlServerType);
            
            if (ISqlWorker.SERVERTYPE_MYSQL == sqlServerType) {
                fieldName = format.format(new Object[]{"CONCAT(',', ",fieldName,", ',')"} );
            } else if (ISqlWorker.SERVERTYPE_MSSQL == sqlServerType) {
                fieldName = format.format(new Object[]{"',' + ",fieldName," + ','"} );
            } else {
                fieldName = format.format(new Object[]{"',' || ", fieldName, " || ','"} );
            }
                    
            return fieldName;
        }
    }

    public static class CurrentUserAcceptedFieldMapper extends FieldMapper {
        
        /**
         * The doubled quotes are MessageFormat escapes and render as '_NULL_' in the SQL; {0} is
         * the table alias, and {1} and {2} open and close the server-specific comma wrap.
         */
        final static MessageFormat format = new MessageFormat("(CASE WHEN {0}.ACCEPTED_BY IS NULL THEN ''_NULL_'' ELSE {1}{0}.ACCEPTED_BY{2} END)");

        public CurrentUserAcceptedFieldMapper(TableDef tableDef, String propertyName, String dbFieldName, 
                        FieldValueConverter converter) {
            super(tableDef, propertyName, dbFieldName, converter);
            
        }

        /**
         * Uses the fixed ACCEPTED_BY column from the pattern, not dbFieldName. On MySQL with alias
         * T the result is (CASE WHEN T.ACCEPTED_BY IS NULL THEN '_NULL_' ELSE CONCAT(',',
         * T.ACCEPTED_BY, ',') END), so a null column compares as a fixed marker instead of NULL.
         */
        public String getFieldName(int sqlServerType) {
            
            String fieldName=null;
            if (ISqlWorker.SERVERTYPE_MYSQL == sqlServerType) {
                fieldName = format.format(new Object[]{tableDef.tablePrefix,"CONCAT(',', ",", ',')"} );
            } else if (ISqlWorker.SERVERTYPE_MSSQL == sqlServerType) {
                fieldName = format.format(new Object[]{tableDef.tablePrefix,"',' + "," + ','"} );
            } else {
                fieldName = format.format(new Object[]{tableDef.tablePrefix,"',' || ", " || ','"} );
            }
                    
            return fieldName;
        }
    }
    
    public static class TableDef {
        /**
         * Keys are case-insensitive, so a term field "Priority" finds the mapper registered as
         * "priority".
         */
        Map<String,FieldMapper> fields = new TreeMap<String,FieldMapper>(String.CASE_INSENSITIVE_ORDER);
        String tableName;
        String tablePrefix;
        String joinField;
        boolean requiresJoin;

        /**
         * Copies the map entries only, so the mappers are shared and their tableDef still refers
         * to the table that was copied.
         */
        public TableDef(TableDef copy) {
            this.tableName = copy.tableName;
            this.tablePrefix = copy.tablePrefix;
            this.requiresJoin = copy.requiresJoin;
            this.joinField = copy.joinField;
            fields.putAll(copy.fields);
        }

        public TableDef(String tableName, String tablePrefix,boolean requiresJoin, String joinField) {
            this.tableName = tableName;
            this.tablePrefix = tablePrefix;
            this.requiresJoin=requiresJoin;
            this.joinField = joinField;
        }
        
        public void addFieldMapper(String propertyName, String dbFieldName) { 
            fields.put(propertyName, new FieldMapper(this, propertyName, dbFieldName, new FieldValueConverter()));
        }

        public void removeFieldMapper(String propertyName) { 
            fields.remove(propertyName);
        }

        /**
         * A null converter is replaced with a default FieldValueConverter, so generateSqlByField
         * never skips a mapper added through this method for lack of one.
         */
        public void addFieldMapper(String propertyName, String dbFieldName, FieldValueConverter converter) { 
            if (converter==null)
                converter = new FieldValueConverter();
            
            fields.put(propertyName, new FieldMapper(this, propertyName, dbFieldName, converter));
        }
        
        /**
         * Stores the given mapper as is, with its own tableDef and converter, and applies no
         * null-converter default.
         */
        public void addFieldMapper(String propertyName, FieldMapper mapper) { 
            
            fields.put(propertyName, mapper);
        }

        /**
         * Hashes the table name alone, consistent with equals; alias, join settings and fields
         * play no part.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((tableName == null) ? 0 : tableName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            TableDef other = (TableDef) obj;
            if (tableName == null) {
                if (other.tableName != null)
                    return false;
            } else if (!tableName.equals(other.tableName))
                return false;
            return true;
        }
        
        
    }

    /**
     * Table name => TableDef
     */
    public static final Map<String,TableDef> taskTables = new HashMap<String,TableDef>();
    
    /**
     * Registers the same column and converter under both the plain property and its binding
     * expression, so "status" and "#{currentTask.taskInfo.status}" give the same SQL. The
     * converter comes from TASK_INFO_FIELD_CONVERTERS_MAP, and TableDef supplies a default when
     * the map has none.
     */
    private static void addFieldMapper(TableDef f, String field, String dbFieldName) {
        FieldValueConverter c = TASK_INFO_FIELD_CONVERTERS_MAP.get(field);
        f.addFieldMapper(field, dbFieldName, c);
        f.addFieldMapper(bindingExpr(field), dbFieldName, c);
    }
    
    static String bindingExpr(String field) {
        return "#{currentTask.taskInfo."+field+"}";
    }
    
    static {
        // T_TASK with alias T is the table the base query selects from; the alias must match the
        // {T} placeholder and the T. prefix written directly in generateSqlByField.
        TableDef f = new TableDef("T_TASK", "T",false,"");

        addFieldMapper(f, "status",getDBFieldName("STATUS"));
        addFieldMapper(f, "taskID","TASK_ID");
        addFieldMapper(f, "taskTypeID","TASK_DEFINITION_ID");
        addFieldMapper(f, "priority","PRIORITY");
        addFieldMapper(f, "expireDate","EXPIRE_DATE");
        addFieldMapper(f, "taskScheduleDate","TASK_SCHEDULE_DATE");
        addFieldMapper(f, "lastModifiedDate","LAST_UPDATED_DATE");
        addFieldMapper(f, "lastAcceptedDate","LAST_ACCEPTED_DATE");
        addFieldMapper(f, "lastModifiedBy","LAST_UPDATED_BY");
        addFieldMapper(f, "lastAcceptedBy","LAST_ACCEPTED_BY");
        addFieldMapper(f, "processInstanceID","PRT_PROCESS_INSTANCE_ID");
        addFieldMapper(f, "processModelID","PRT_PROCESS_MODEL_ID");
        addFieldMapper(f, "processModelVersion","PRT_PROCESS_MODEL_VERSION");
        addFieldMapper(f, "stepID","PRT_STEP_ID");
        addFieldMapper(f, "stepIteration","PRT_STEP_ITERATION");
        addFieldMapper(f, "auditContext","PRT_AUDIT_CONTEXT");
        addFieldMapper(f, "customTaskID","CUSTOM_TASK_ID");
        addFieldMapper(f, "parentTaskID","PARENT_TASK_ID");
        addFieldMapper(f, "collaborationProcessID","COLLAB_PROCESS_ID");
        addFieldMapper(f, "collaborationStepID","COLLAB_STEP_ID");
        addFieldMapper(f, "createdBy","CREATED_BY");
        addFieldMapper(f, "createdDate","CREATED_DATE");
        addFieldMapper(f, "description","TASK_DESCRIPTION");
        addFieldMapper(f, "name","TASK_NAME");
        addFieldMapper(f, "isVotable","IS_VOTABLE");
        
        // List and current-user columns get mapper subclasses, each registered directly under both
        // the plain name and the binding form, because the static helper only creates plain
        // mappers.
        FieldMapper m = new AcceptedByListFieldMapper(f, "acceptedByList", "ACCEPTED_BY", TASK_INFO_FIELD_CONVERTERS_MAP.get("acceptedByList"));
        f.addFieldMapper("acceptedByList", m);
        
        m = new AcceptedByListFieldMapper(f, bindingExpr("acceptedByList"), "ACCEPTED_BY", TASK_INFO_FIELD_CONVERTERS_MAP.get("acceptedByList"));
        f.addFieldMapper(bindingExpr("acceptedByList"), m);

        m = new AcceptedByListFieldMapper(f, "assignedToList", "ASSIGNED_TO", TASK_INFO_FIELD_CONVERTERS_MAP.get("assignedToList"));
        f.addFieldMapper("assignedToList", m);
        
        m = new AcceptedByListFieldMapper(f, bindingExpr("assignedToList"), "ASSIGNED_TO", TASK_INFO_FIELD_CONVERTERS_MAP.get("assignedToList"));
        f.addFieldMapper(bindingExpr("assignedToList"), m);

        m = new CurrentUserAcceptedFieldMapper(f, "currentUserAccepted", "ACCEPTED_BY", TASK_INFO_FIELD_CONVERTERS_MAP.get("currentUserAccepted"));
        f.addFieldMapper("currentUserAccepted", m);

        m = new CurrentUserAcceptedFieldMapper(f, bindingExpr("currentUserAccepted"), "ACCEPTED_BY", TASK_INFO_FIELD_CONVERTERS_MAP.get("currentUserAccepted"));
        f.addFieldMapper(bindingExpr("currentUserAccepted"), m);
        
        m = new AcceptedByListFieldMapper(f, "delegatedToList", "DELEGATED_TO", TASK_INFO_FIELD_CONVERTERS_MAP.get("delegatedToList"));
        f.addFieldMapper("delegatedToList", m);

        m = new AcceptedByListFieldMapper(f, bindingExpr("delegatedToList"), "DELEGATED_TO", TASK_INFO_FIELD_CONVERTERS_MAP.get("delegatedToList"));
        f.addFieldMapper(bindingExpr("delegatedToList"), m);
        
        m = new AcceptedByListFieldMapper(f, "delegatedFromList", "DELEGATED_FROM", TASK_INFO_FIELD_CONVERTERS_MAP.get("delegatedFromList"));
        f.addFieldMapper("delegatedFromList", m);

        m = new AcceptedByListFieldMapper(f, bindingExpr("delegatedFromList"), "DELEGATED_FROM", TASK_INFO_FIELD_CONVERTERS_MAP.get("delegatedFromList"));
        f.addFieldMapper(bindingExpr("delegatedFromList"), m);
        
        taskTables.put(f.tableName, f);

        // The inbox and vote tables are registered with default converters and without
        // binding-expression aliases.
        f = new TableDef("T_TASK_INBOX", "TI",false,"");
        f.addFieldMapper("sourceInboxURI", "SOURCE_ID");
        f.addFieldMapper("inboxType", "TYPE");
        taskTables.put(f.tableName, f);
        
        f = new TableDef("TBLTASKVOTE","TV",false,"");
        f.addFieldMapper("vote_userID", "USERID");
        taskTables.put(f.tableName, f);
    }
    

    /**
     * {T} is replaced by the AND-joined T_TASK conditions, or by (1 = 1) when there are none; the
     * ORDER BY has no direction so that ASC or DESC can be appended.
     */
    static final String SEARCH_ALL_TASKS_QUERY = 
        "SELECT T.TASK_ID FROM T_TASK T WHERE ({T}) ORDER BY T.TASK_ID ";

    
    /**
     * Left-joins the distinct voted task ids that match the {TV} conditions onto alias T.
     */
    protected static final String EXCLUDE_VOTED_QUERY = 
        " LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV"
        +" ON T.TASK_ID = TV.TASKID ";
    
    /**
     * Expects the wrapped subquery text just before it; names that subquery TT and keeps only rows
     * whose TASK_ID appears among the voted task ids.
     */
    protected static final String ACTIVE_VOTE_WRAPPER_QUERY =
        " TT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE ) TV"
        +" ON TT.TASK_ID = TV.TASKID ";
    
    public String getName() {
        return "spTaskSearchAll";
    }
    
    static public class QueryInfo {
        /**
         * Keyed by table alias; each value is the AND-joined condition text substituted for the
         * matching {alias} placeholder, kept in insertion order.
         */
        public Map<String,String> macros = new LinkedHashMap<String,String>();
        /**
         * Keyed by table alias; each list holds bound values in the order their ? markers were
         * written, and the insertion order of the map decides the flattened binding order.
         */
        public Map<String,List<Object>> params = new LinkedHashMap<String,List<Object>>();
        public String sql;
        public boolean hasBusinessDataFields;
        
        public void addParam(TableDef tableDef, Object value) {
            List<Object> paramsList = params.get(tableDef.tablePrefix);
            if (paramsList == null) {
                paramsList = new ArrayList<Object>();
                params.put(tableDef.tablePrefix, paramsList);
            }
            paramsList.add(value);
        }
        /**
         * Joins the new condition with AND onto any earlier one for the same alias, e.g. "(A)"
         * then "(B)" gives "(A) AND (B)"; a key present with a null value, such as T preset by
         * executeQuery, counts as empty.
         */
        public void addMacro(TableDef tableDef, String macro) {

            String s = macros.get(tableDef.tablePrefix);
            if (s==null)
                s="";
            if (s.length()>0)
                s+=" AND ";
            s+=macro;
            macros.put(tableDef.tablePrefix, s);
        }
    }
    
    /**
     * args[0] must be the TaskSearchQuery; an optional args[1] Boolean selects ascending order,
     * and without it the results are descending.
     */
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException,
                    ServerBusyException, DeadlockException {
        
        Boolean isASC = false;
        if(args.length > 1)
        {
            isASC = (Boolean)args[1];
        }

        
        TaskSearchQuery query = (TaskSearchQuery) args[0];
        QueryInfo queryInfo = new QueryInfo();
        
        queryInfo.sql = SEARCH_ALL_TASKS_QUERY;
    	
        //Check active voting and bring only tasks that are voted.
        if(query.isActiveVoting()) {
        	// Wraps the base query so that only tasks with at least one vote remain; this runs
        	// before the direction is appended because the wrapper ends in its own ORDER BY
        	// TASK_ID.
        	shouldIncludeActiveVotingOnly(queryInfo, queryInfo.sql, false);
        }

        //When done query changes - append asc. or desc. (SEARCH_ALL_TASKS_QUERY)
        if(isASC){
        	queryInfo.sql += ASC_ORDER;
        }
        else{
        	queryInfo.sql += DESC_ORDER;
        }

        // Presetting T to null makes {T} become (1 = 1) when no term adds a T_TASK condition, and
        // places T first in macro order.
        queryInfo.macros.put("T",null);

        // Fills macros and params; in raw-where mode this also replaces the sql built above.
        generateSqlByTerms(worker.getServerType(),taskTables,query,queryInfo);
        
        return executeQuery(worker,queryInfo);
        
    }

    protected ResultSet executeQuery(ISqlWorker worker,QueryInfo queryInfo) throws SQLException,
        ServerBusyException, DeadlockException {
        
        // Placeholders are replaced first; the bound values are then flattened so their order
        // matches the ? markers in the final text.
        String sql = replaceMacro(queryInfo.sql, queryInfo.macros.entrySet());
        
        List<Object> paramsList = new ArrayList<Object>();
        Iterator<Map.Entry<String, List<Object>>> paramsIt = queryInfo.params.entrySet().iterator();
        while (paramsIt.hasNext()) {
            Map.Entry<String,List<Object>> e = paramsIt.next();
            List<Object> l = e.getValue();
            // Each list under an IDX-prefixed key is inserted at index 0, so such lists precede
            // all others, with the last one met ending up first; the other lists follow in map
            // insertion order.
            if (e.getKey().startsWith(TASK_INDEX_TABLE_PREFIX)) {
                
                paramsList.addAll(0,l);
            } else {
                
                paramsList.addAll(l);
            }
        }
        
        Object[] params = paramsList.toArray();                
        
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("TaskSearchAll: sql = ["+sql+"]; parameters = ["+paramsList+"]; ");
            }

            // The result is forward-only and read-only, and it is returned without being closed,
            // so the caller must close it.
            ResultSet resultSet = worker.executeQuery(sql, params, 
                    null /*TODO consider cursor name*/, 
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            return resultSet;
        } catch (SQLException e) {
            // Logs only the failing statement text, then rethrows the original exception
            // unchanged.
            logger.warn("Failed execute SQL query: "+sql);
            throw e;
        }        
        
    }
    /**
     * Returns sql unchanged if it is empty or there are no macros. Otherwise each pass replaces
     * every {key} with its value, null giving (1 = 1). Passes repeat while braces remain and the
     * first {…} span differs from the one before, so a value holding another known placeholder
     * gets expanded, while an unknown placeholder ends the loop. Example: "WHERE ({T})" with T =
     * "(T.PRIORITY = ?)" becomes "WHERE ((T.PRIORITY = ?))" in one pass.
     */
    public static String replaceMacro(String sql, Set<Map.Entry<String, String>> entrySet) {
		if(StringTools.isEmpty(sql) || null == entrySet || 0==entrySet.size())
			return sql;
		boolean needReplace = sql.indexOf("{")> -1 && sql.indexOf("}")> -1;
		String firstKey = "";
		if(needReplace)
			firstKey = sql.substring(sql.indexOf("{"),sql.indexOf("}"));
		while(needReplace) {  
			Iterator<Map.Entry<String, String>> it = entrySet.iterator();
			while(it.hasNext()) {
				Map.Entry<String,String> e = it.next();
				String key = "{"+e.getKey()+"}";
				String value = e.getValue();
				if (value==null) {
					value ="(1 = 1)";
				}
		        sql = sql.replace(key, value);
			}
			needReplace = sql.indexOf("{")> -1 && sql.indexOf("}")> -1;
			if(needReplace) {
				needReplace = !firstKey.equals(sql.substring(sql.indexOf("{"), sql.indexOf("}")));
				firstKey = sql.substring(sql.indexOf("{"),sql.indexOf("}"));
			}
		}
		return sql;
	}
	protected void generateSqlByTerms(int sqlServerType, Map<String,TableDef> tableDefs, TaskSearchQuery query, QueryInfo queryInfo) throws SQLException {

        TaskSearchQueryTerm[] terms = query.getTerms();
        // Raw mode applies only when the first term's first field is exactly "rawWhereClause".
        boolean rawSql = !ArrayUtils.isEmpty(terms) && !ArrayUtils.isEmpty(terms[0].getFields())
        		&& terms[0].getFields()[0].equals("rawWhereClause");
        if (rawSql)
        {
        	for (TableDef termFieldMapper: tableDefs.values()) {
        		if ("T_TASK".equalsIgnoreCase(termFieldMapper.tableName))
		        {
	        		// Resets the statement to the plain base query in ascending order, replacing
	        		// any active-voting wrapper and direction set by executeQuery. The term value
	        		// becomes condition text, not a bound parameter, and the remaining terms are
	        		// not processed.
	        		queryInfo.sql = SEARCH_ALL_TASKS_QUERY + ASC_ORDER;
	        		queryInfo.addMacro(termFieldMapper,"("+terms[0].getValue().toString()+")");
	        		break;
		        }
        	}
        }
        else
        {
	        // Each term may AND one more parenthesised condition onto the macro of its table.
	        for (int i = 0;i < terms.length;i++) {
	            TaskSearchQueryTerm term = terms[i];
	        
	            generateSqlByTerm(sqlServerType, tableDefs,term,queryInfo);
	        }
        }
        //Check for filter "DoNotShowAcceptedByOthers"
        //If filter is on then bring only tasks that acceptedByList is null or contains currentUser.
        if(query.isDoNotShowAcceptedByOthers()) {
        	// Runs after the terms, so its value is bound after theirs under the T alias.
        	addHideTasksAcceptedByOthers(sqlServerType, query, queryInfo);
        }
    }

	/**
	 * Without a principal ID the filter is skipped with a warning. Otherwise it asks
	 * generateSqlByField for an "is null" test on the accepted-by column and ORs on an equality
	 * between the comma-wrapped column and the principal ID converted with "=". The whole is ANDed
	 * onto the T_TASK conditions.
	 */
	private void addHideTasksAcceptedByOthers(int sqlServerType,
			TaskSearchQuery searchQuery, QueryInfo queryInfo) throws SQLException {

		if(searchQuery.getPrincipalID() != null){
			TableDef taskFields = taskTables.get("T_TASK");
			FieldMapper acceptedListField = taskFields.fields.get("acceptedByList");
			StringBuilder sqlFragment = generateSqlByField(sqlServerType, acceptedListField, "is null", null, 
	                queryInfo);
			sqlFragment.append(" OR ( "+acceptedListField.getFieldName(sqlServerType)+" = ? )" );
			queryInfo.addParam(acceptedListField.tableDef, acceptedListField.converter.convert(searchQuery.getPrincipalID(),"="));
			 
			
			if(sqlFragment.length() > 0) {
	            queryInfo.addMacro(taskFields, "("+sqlFragment.toString()+")");
	        }
		}
		else{
			logger.warn("could not find current user, ignoring \"DoNotShowAcceptedByOthers\"");
		}
	}

	/**
	 * Possible outcomes: no operator or an empty value marks the term matched and writes no SQL;
	 * "contains" returns without marking it; fields that cannot be resolved leave it unmatched.
	 * Otherwise each field's fragment is ORed into one group, which is ANDed onto its table's
	 * macro.
	 */
	protected void generateSqlByTerm(int sqlServerType,Map<String,TableDef> tableDefs, TaskSearchQueryTerm term, QueryInfo queryInfo) throws SQLException {
        
        String[] fieldNames = term.getFields();

        String operator = term.getOperator();
        
        if (operator==null) {
            
        	term.setMatched(true);
            return;
        }
        
        operator = term.getOperator();
        if (operator.equals("contains")) {
        	return;
        }
        
        if (term.isValueEmpty()) {
        	term.setMatched(true);
            return;
        }
        
        boolean allFieldsAreMapped = true;
        TableDef fieldsMapper = null;
        
        // Without a table name, the first TableDef whose fields include the first field is used,
        // and every other field must be in that same table; if several tables map the name,
        // HashMap iteration order decides which one is used.
        if (term.getTableName()==null) {
            for (TableDef tmpFieldsMapper : tableDefs.values()) {
                
                if (tmpFieldsMapper.fields.containsKey(fieldNames[0])) {
                    fieldsMapper = tmpFieldsMapper;
                    break;
                }
            }
            if (fieldsMapper==null) {
                allFieldsAreMapped = false;
            }
            for (int i=1;allFieldsAreMapped && i < fieldNames.length;i++) {
                
                if (!fieldsMapper.fields.containsKey(fieldNames[i]))
                    allFieldsAreMapped = false;
            }
        } else {
            
            // With a table name, only the table is looked up, by full name such as "T_TASK";
            // fields it lacks are warned about and skipped below.
            fieldsMapper = tableDefs.get(term.getTableName());
            if (fieldsMapper==null) {
                allFieldsAreMapped = false;            
            }
        }
        if (!allFieldsAreMapped)
            return;
        
        // The term is marked matched before any SQL is built, even if every field then yields no
        // fragment.
        term.setMatched(true);
        
        StringBuilder sqlFragment = new StringBuilder();
        
        FieldMapper tmpFieldMapper = null;
        for (String tmpField : fieldNames) {

            tmpFieldMapper = fieldsMapper.fields.get(tmpField);
            if (tmpFieldMapper==null) {
                logger.warn("Unable to find mapper for field '"+tmpField+"', ignoring.");
                continue;
            }
            StringBuilder tmpSqlSubFragment = generateSqlByField(sqlServerType,tmpFieldMapper,operator,term.getValue(), queryInfo);
            // A null fragment, e.g. an "in" with no values, is left out of the OR group.
            if (tmpSqlSubFragment != null) {
                if (sqlFragment.length() > 0)
                    sqlFragment.append(" OR ");
                sqlFragment.append(tmpSqlSubFragment);
            }
        }
        if (sqlFragment.length()>0) {
            
            queryInfo.addMacro(fieldsMapper, "("+sqlFragment.toString()+")");
        }
        
        
    }
    
    /**
     * Returns a parenthesised condition for one column and appends its bound values to aQueryInfo
     * under the mapper's alias, in ? order. Returns null when the mapper or its converter is
     * missing or an in-list has no values. The converter may rewrite the operator based on the
     * value.
     */
    protected StringBuilder generateSqlByField(int anSqlServerType, FieldMapper aFieldMapper, String aTermOperator, Object aTermValue,
                                                QueryInfo aQueryInfo)
            throws SQLException {

        if (aFieldMapper==null) {
            logger.warn("Null mapper "+aFieldMapper+":"+aTermOperator+":"+aTermValue+", ignoring.");
            return null;
        }

        if (aFieldMapper.converter==null) {
            logger.warn("Null converter for mapper "+aFieldMapper+":"+aTermOperator+":"+aTermValue+", ignoring.");
            return null;
        }

        String operator = aFieldMapper.converter.operator(aTermValue,aTermOperator);
        StringBuilder result = new StringBuilder();

        // "is empty" becomes "(T.COL = '') OR (T.COL is null )" and "is not empty" becomes "(T.COL
        // <> '') AND (T.COL is not null )", with the T alias written directly; for name the first
        // gives "(T.TASK_NAME = '') OR (T.TASK_NAME is null )".
        if (operator.equals("is empty")){
            operator = "is null";
            result.append("(T." + aFieldMapper.dbFieldName + " = '') OR ");
        }
        else if(operator.equals("is not empty")){
            operator = "is not null";
            result.append("(T." + aFieldMapper.dbFieldName + " <> '') AND ");
        }

    	String fieldName = null;
    	// Null tests on the accepted-by and assigned-to lists use the raw column, because the
    	// comma-wrapped form is never null on a server whose concatenation treats NULL as empty
    	// text, such as Oracle.
    	if((operator.equals("is null") || operator.equals("is not null")) && 
    			(aFieldMapper.propertyName.equals("acceptedByList") || aFieldMapper.propertyName.equals("assignedToList"))){
    		fieldName = "T."+aFieldMapper.dbFieldName;
    	}
    	else{
    		fieldName = aFieldMapper.getFieldName(anSqlServerType);
    	}
    	result.append("(").append(fieldName);
        
         Boolean setOperator = false;
         //in operator should be using "like" for searchin 'in' method for multiple fields
         //example: (T.ACCEPTED_BY like ? OR T.ACCEPTED_BY like ?)

         if("in".equals(operator) && ( aFieldMapper.propertyName.contains("acceptedByList") || 
        		 aFieldMapper.propertyName.contains("assignedToList") ||
        		 aFieldMapper.propertyName.contains("delegatedToList") ||
        		 aFieldMapper.propertyName.contains("delegatedFromList") ))
         {
        	 result.append(" ").append("like").append(" ");
        	 setOperator = true;
         }
    	 if(!setOperator)
    	 {
        	 result.append(" ").append(operator).append(" ");
    	 }
        
        if (!operator.equals("in") && !operator.equals("not in")) {

            // A Collection is turned into an array whose first two elements are the bounds, a
            // DateRange gives its calculated start and end, and a String serves as both bounds.
            // Example: "(T.EXPIRE_DATE between  ? AND ?)" with two bound values.
            if (operator.equals("between")) {

                if (aTermValue instanceof Collection)
                    aTermValue = ((Collection)aTermValue).toArray();

                Object f1 = null,f2 = null;
                if (aTermValue instanceof Object[] || aTermValue instanceof Date[]) {
                    Object[] v = (Object[])aTermValue;
                    f1 = v[0];
                    f2 = v[1];
                }
                else if (aTermValue instanceof DateRange) {
                    DateRange v = (DateRange)aTermValue;
                    f1 = v.calculateStart();
                    f2 = v.calculateEnd();
                }
                else if (aTermValue instanceof String) {
                	f1 = aTermValue;
                	f2 = aTermValue;
                }
                if (f1!=null) {
                    result.append(" ? AND ?");
                    aQueryInfo.addParam(aFieldMapper.tableDef, aFieldMapper.converter.convert(f1,operator));
                    aQueryInfo.addParam(aFieldMapper.tableDef, aFieldMapper.converter.convert(f2,operator));
                }
            }
            else if (!operator.equals("is null")
                     && !operator.equals("is not null")) {
                 result.append("?");
                 aQueryInfo.addParam(aFieldMapper.tableDef, aFieldMapper.converter.convert(aTermValue,operator));
            }
            
        } else {

            if (setOperator)
            {
                // Example with two values on MySQL for acceptedByList: "(CONCAT(',',
                // T.ACCEPTED_BY, ',') like ? OR CONCAT(',', T.ACCEPTED_BY, ',') like ?)", each
                // value converted with operator "in" and bound in order.
                Object[] values = value_as_array(aTermValue);
                for (int k = 0; k < values.length;k++) {
                    result.append("?");
                    	if(k<values.length-1){
                            //Like does not have an array style like "in", therefore, need adding OR clouse:
                    		result.append(" OR ");
                    		result.append(fieldName);
                    		result.append(" ").append("like").append(" ");
                    	}
                    aQueryInfo.addParam(aFieldMapper.tableDef,aFieldMapper.converter.convert(values[k],operator));
    		    }
    		}
    		else
    		{
                Object[] values = value_as_array(aTermValue);
                if (!ArrayUtils.isEmpty(values))
                {
                    result.append(" (");
		            // Discards the text built so far and writes the tuple form, which avoids the
		            // single-list limit; each (1,?) pair binds one converted value.
		            if (anSqlServerType == ISqlWorker.SERVERTYPE_ORACLE && values.length >= 1000) {
			            //ORA-01795: maximum number of expressions in a list is 1000
			            //((1, TASK_ID) in ((1, ?),(1, ?),(1, ?)))
			            result = new StringBuilder();
			            result.append("((1,").append(fieldName).append(") ").append(operator);
			            result.append(" (");

                                    for (int k = 0; k < values.length;k++) {
                                        result.append("(1,?)");

					                    if (k < values.length - 1)
					                       result.append(",");


                                        aQueryInfo.addParam(aFieldMapper.tableDef,aFieldMapper.converter.convert(values[k],operator));
                                    }
                     }
                     else
                     {
                                    // Example with three values: "(T.TASK_ID in  (?,?,?))", three
                                    // values bound in order.
                                    for (int k = 0; k < values.length;k++) {
                                        result.append("?");

					                    if (k < values.length - 1)
						                   result.append(",");


                                        aQueryInfo.addParam(aFieldMapper.tableDef,aFieldMapper.converter.convert(values[k],operator));
                                    }
                    }
 
                    result.append(")");
                    
                }
                else
                {
                    logger.info("No values specified for field ["+fieldName+"] using operator ["+operator+"]");
                    // Null tells generateSqlByTerm to skip this field.
                    result = null;
                }
            }

        }
        if (result!=null)
            result.append(")");
        
        return result;
    }
    

  
    /**
     * Rebuilds params so that aliases follow the order given in params and any alias not listed is
     * dropped; the IDX list is added at the end when hasBusinessDataFields is set.
     */
    protected void orderParameters(QueryInfo queryInfo, String[] params) {
        QueryInfo temp = new QueryInfo();
        temp.params.putAll(queryInfo.params);
        queryInfo.params.clear();
        for (String param: params) {
            queryInfo.params.put(param, temp.params.get(param));
        }
        if (queryInfo.hasBusinessDataFields) {
            queryInfo.params.put(TASK_INDEX_TABLE_PREFIX, temp.params.get(TASK_INDEX_TABLE_PREFIX));
        }
        temp = null;
    }

	/**
	 * Removes the base ORDER BY and wraps the rest as a subquery joined to the distinct vote task
	 * ids. With doCount it counts rows, changing COUNT(*) inside to T.TASK_ID; otherwise it
	 * re-adds ORDER BY TASK_ID so the caller can append a direction, e.g. "SELECT * FROM (SELECT
	 * T.TASK_ID FROM T_TASK T WHERE ({T})  )  TT JOIN … ORDER BY TASK_ID ".
	 */
	protected void shouldIncludeActiveVotingOnly(QueryInfo queryInfo, String originalQuery, boolean doCount){
		
		String select ="*";
		
		originalQuery = originalQuery.replace("ORDER BY T.TASK_ID", "");
		if(doCount){
			originalQuery = originalQuery.replace("COUNT(*)", "T.TASK_ID");
			select = "COUNT(*)";
			queryInfo.sql = "SELECT " + select+ " FROM ("+ originalQuery + ") "+ ACTIVE_VOTE_WRAPPER_QUERY;
		}
		else{
			queryInfo.sql = "SELECT " + select+ " FROM ("+ originalQuery + ") "+ ACTIVE_VOTE_WRAPPER_QUERY+" ORDER BY TASK_ID ";
		}
   	}
	
	/**
	 * An array is used as given, a Collection is copied into an array, and any other value, null
	 * included, becomes a one-element array.
	 */
	private Object[] value_as_array(Object in)
	{
		Object[] values = null;
		if (in instanceof Object[])
		{
           values = (Object[])in;
		} 
	    else if (in instanceof Collection) {
	         values = ((Collection<Object>)in).toArray();
	    	}
		else 
		{
		   values = new Object[] {in};
		}
		return values;
	}
}
