/*
 * Builds and runs a paged SQL search for tasks that sit in a given set of inboxes and that the
 * given users have not voted on, optionally joined to per-task-type business data held in display
 * index tables. executeQuery adds inbox, inbox-type and voter terms to the caller's query, then
 * parseSearchQuery fills a QueryInfo with SQL macros and bind-parameter groups. parseSearchQuery
 * resolves task types to their index tables and unions them into one derived table with a shared
 * column set. It lets the superclass build the main conditions, adds index-table conditions for
 * terms not yet matched, and chooses the ORDER BY and sort-join macros. The chosen template
 * numbers rows with ROW_NUMBER and keeps the window between the FROM and TO parameters.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.object.DateRange;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.dbo.DisplayField;
import com.talrero.portal.service.meta2.dbo.DisplayIndexTable;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskDefinitionService;
import com.talrero.portal.service.task.ITaskInfoFieldConverters;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryTerm;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Paged variant of the inbox search; relies on TableDef, FieldMapper, QueryInfo, taskInboxTables,
 * generateSqlByTerms and orderParameters, which are not declared in this class.
 */
public class TaskSearchFromInboxesPaged extends TaskSearchFromInboxes {
    
	private Logger logger = LoggerFactory.getLogger(getClass());

	public String getName() {
		return "spTaskSearchFromInboxesPaged";
	}
	
	/* 
	 * Macros:
	 * TI, TV, T, IDX
	 * IDX.TABLE.NAME
	 * T.FIELDS
	 * IDX.FIELDS
	 * ORDER_BY, ORDER_ASC, ORDER_BY_SECONDARY, SORT.JOIN
	 */
	public static String INBOX_QUERY=
		"SELECT * FROM (" +
		"SELECT {T.FIELDS}, {IDX.FIELDS}, ROW_NUMBER() OVER(ORDER BY {ORDER_BY} {ORDER_ASC}{ORDER_BY_SECONDARY}) R " +
		"FROM T_TASK T INNER JOIN {IDX.TABLE.NAME} IDX " +
			"ON IDX.TASK_ID = T.TASK_ID " +
			"INNER JOIN (SELECT DISTINCT TASK_ID FROM T_TASK_INBOX TI WHERE ({TI})) TI " +
				"ON TI.TASK_ID = T.TASK_ID " +
			" LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV " +
			"ON T.TASK_ID = TV.TASKID {SORT.JOIN}" +
		" WHERE ({T}) AND ({IDX}) AND TV.TASKID IS NULL" +
		") S WHERE R BETWEEN ? AND ?";
	
	/**
	 * Same shape as INBOX_QUERY without the index-table join, IDX.FIELDS and IDX condition;
	 * executeQuery picks it when no index table was found. In both templates, the DISTINCT inbox
	 * subquery keeps a task in several matching inboxes from appearing once per inbox. The LEFT
	 * JOIN to the vote subquery plus TV.TASKID IS NULL keeps only tasks with no matching vote row.
	 * The outer query keeps rows whose number R lies between the two bound values, inclusive.
	 */
	public static String INBOX_QUERY_NO_BUSDATA=
		"SELECT * FROM (" +
		"SELECT {T.FIELDS}, ROW_NUMBER() OVER(ORDER BY {ORDER_BY} {ORDER_ASC}{ORDER_BY_SECONDARY}) R " +
		"FROM T_TASK T " +
			"INNER JOIN (SELECT DISTINCT TASK_ID FROM T_TASK_INBOX TI WHERE ({TI})) TI " +
				"ON TI.TASK_ID = T.TASK_ID " +
			" LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV " +
			"ON T.TASK_ID = TV.TASKID {SORT.JOIN}" +
		" WHERE ({T}) AND TV.TASKID IS NULL" +
		") S WHERE R BETWEEN ? AND ?";

	/**
	 * Template selecting TASK_ID and one named index column from an index table, filtered by the
	 * IDX condition macro.
	 */
	public static String SEARCH_INDEX_TABLE = 
		"SELECT TASK_ID, {IDX.FIELD.NAME} " +
		"FROM {IDX.TABLE.NAME} " +
		"WHERE {IDX}";
	   
    /**
     * MessageFormat pattern: {0} becomes a T_TASK column name, and the name table is joined on
     * that column's raw value; used when sorting by a single-person field.
     */
    public static String NAME_JOIN = "LEFT OUTER JOIN TBLTHINGNAME N ON N.IDTHING = T.{0}";
    
	/**
	 * MessageFormat patterns in which '','' yields the SQL literal ','; each yields the part of
	 * the column before its first comma, or the whole column when it has no comma. This is the
	 * first id of a comma-separated list, written in each dialect's string functions.
	 */
	private static String NAME_PARSE_SQLSERVER = "(CASE CHARINDEX('','', T.{0}) WHEN 0 THEN T.{0} ELSE LEFT(T.{0}, CHARINDEX('','', T.{0}) - 1) END)";
	private static String NAME_PARSE_ORACLE = "DECODE(INSTR(T.{0}, '',''), 0, T.{0}, SUBSTR(T.{0}, 0, INSTR(T.{0},'','') - 1))";
	private static String NAME_PARSE_DB2 = "(CASE WHEN LOCATE('','', T.{0}) = 0 THEN T.{0} ELSE SUBSTR(T.{0}, 1, LOCATE('','', T.{0}) - 1) END)";
	private static String NAME_PARSE_MYSQL = "(CASE LOCATE('','', T.{0}) WHEN 0 THEN T.{0} ELSE LEFT(T.{0}, LOCATE('','', T.{0}) - 1) END)";
	
	/**
	 * Correlated subqueries that return the name of the first listed id; used as the ORDER BY
	 * expression when sorting by a person-list column.
	 */
	public static String NAME_ORDER_SQLSERVER = "(SELECT N.ITEMNAME FROM TBLTHINGNAME N WHERE N.IDTHING = " + NAME_PARSE_SQLSERVER + ")";
	public static String NAME_ORDER_ORACLE = "(SELECT N.ITEMNAME FROM TBLTHINGNAME N WHERE N.IDTHING = " + NAME_PARSE_ORACLE + ")";
	public static String NAME_ORDER_DB2 = "(SELECT N.ITEMNAME FROM TBLTHINGNAME N WHERE N.IDTHING = " + NAME_PARSE_DB2 + ")";
	public static String NAME_ORDER_MYSQL = "(SELECT N.ITEMNAME FROM TBLTHINGNAME N WHERE N.IDTHING = " + NAME_PARSE_MYSQL + ")";
	/**
	 * Dialect-specific joins from the task row to the name table on the first id of a list column;
	 * used as SORT.JOIN when sorting by a person-list column.
	 */
	public static String NAME_JOIN_SQLSERVER = "LEFT OUTER JOIN TBLTHINGNAME N ON N.IDTHING = " + NAME_PARSE_SQLSERVER;
	public static String NAME_JOIN_ORACLE = "LEFT OUTER JOIN TBLTHINGNAME N ON N.IDTHING = " + NAME_PARSE_ORACLE;
	public static String NAME_JOIN_DB2 = "LEFT OUTER JOIN TBLTHINGNAME N ON N.IDTHING = " + NAME_PARSE_DB2;
	public static String NAME_JOIN_MYSQL = "LEFT OUTER JOIN TBLTHINGNAME N ON N.IDTHING = " + NAME_PARSE_MYSQL;
	
	/**
	 * PostgreSQL form also casts the extracted id to INT. When the column has no comma and is
	 * blank after trimming, it substitutes the smallest IDTHING among rows carrying the
	 * alphabetically lowest ITEMNAME.
	 */
	private static String NAME_PARSE_POSTGRESQLSERVER = "(CASE STRPOS(T.{0},'','') WHEN 0 THEN CASE TRIM(T.{0}) WHEN '''' "+
		"THEN (SELECT MIN(IDTHING) FROM TBLTHINGNAME WHERE ITEMNAME = (SELECT MIN(ITEMNAME) FROM TBLTHINGNAME)) "+
		"ELSE T.{0} ::INT END ELSE LEFT(T.{0}, STRPOS(T.{0},'','') - 1) ::INT END)";
	public static String NAME_ORDER_POSTGRESQLSERVER = "(SELECT N.ITEMNAME FROM TBLTHINGNAME N WHERE N.IDTHING = " + NAME_PARSE_POSTGRESQLSERVER + ")";
	public static String NAME_JOIN_POSTGRESQLSERVER = "LEFT OUTER JOIN TBLTHINGNAME N ON N.IDTHING = " + NAME_PARSE_POSTGRESQLSERVER;

	/**
	 * Index fields whose stored column name starts with this prefix are removed from the vote
	 * table's field mappings before conditions are generated.
	 */
	private static String FIELD_NAME_PREFIX = "FIELD_";
	
	public static String NAME_FIELD = "N.ITEMNAME";
	
	/**
	 * Maps single-person task properties to T_TASK columns; sortBy matching one of these keys
	 * selects the name-join branch in parseSearchQuery.
	 */
	static public TableDef nameTable = new TableDef("TBLTHINGNAME", "N", true, "IDTHING");
        static { // static initializer to be executed after TableDef is initialized
            // Each property is registered twice, as the plain name and as its binding-expression
            // form, so either spelling of a term or sort key resolves to the same column.
            nameTable.addFieldMapper("taskTypeID", "TASK_DEFINITION_ID");
            nameTable.addFieldMapper(bindingExpr("taskTypeID"), "TASK_DEFINITION_ID");
            nameTable.addFieldMapper("createdBy", "CREATED_BY");
            nameTable.addFieldMapper(bindingExpr("createdBy"), "CREATED_BY");
            nameTable.addFieldMapper("lastModifiedBy", "LAST_UPDATED_BY");
            nameTable.addFieldMapper(bindingExpr("lastModifiedBy"), "LAST_UPDATED_BY"); 
            nameTable.addFieldMapper("lastAcceptedBy", "LAST_ACCEPTED_BY");
            nameTable.addFieldMapper(bindingExpr("lastAcceptedBy"), "LAST_ACCEPTED_BY"); 
        }

        /**
         * Maps person-list properties, whose columns hold comma-separated ids, to T_TASK columns;
         * sortBy matching one of these keys orders by the name of the first listed id.
         */
        static public final TableDef nameListTable = new TableDef("TBLTHINGNAME", "N", true, "IDTHING");
        static { // static initializer to be executed after TableDef is initialized
            nameListTable.addFieldMapper("acceptedByList", "ACCEPTED_BY");
            nameListTable.addFieldMapper(bindingExpr("acceptedByList"), "ACCEPTED_BY");
            nameListTable.addFieldMapper("assignedToList", "ASSIGNED_TO");
            nameListTable.addFieldMapper(bindingExpr("assignedToList"), "ASSIGNED_TO");
            nameListTable.addFieldMapper("delegatedToList", "DELEGATED_TO");
            nameListTable.addFieldMapper(bindingExpr("delegatedToList"), "DELEGATED_TO");
            nameListTable.addFieldMapper("delegatedFromList", "DELEGATED_FROM");
            nameListTable.addFieldMapper(bindingExpr("delegatedFromList"), "DELEGATED_FROM"); 
        }
        
	/**
	 * Returns one DisplayField per distinct display name across all tables, in ascending name
	 * order; null input gives an empty list. For each name, the first field that matches ignoring
	 * case is taken, searching tables in list order. Names differing only in case stay as separate
	 * entries because the set compares exactly.
	 */
	protected List<DisplayField> getIndexTableFields(List<DisplayIndexTable> indexTables) {
		if(null == indexTables)
			return Collections.emptyList();
		Set<String> indexFieldNames = new HashSet<String>(11);
		for(DisplayIndexTable table : indexTables) {
			for(DisplayField field : table.getFields()) {
				indexFieldNames.add(field.getDisplayFieldName());
			}
		}
		// The sorted order fixes the column order that getIndexTableName and
		// getIndexTableFieldName both rely on.
		List<String> sortedIndexFieldNames = sortSet(indexFieldNames);
		List<DisplayField> indexTableFields = new ArrayList<DisplayField>(11);
		for(String indexName : sortedIndexFieldNames) {
			boolean foundField = false;
			for(DisplayIndexTable table : indexTables) {
				for(DisplayField field : table.getFields()) {
					if(indexName.equalsIgnoreCase(field.getDisplayFieldName())) {
						indexTableFields.add(field);
						foundField = true;
						break;
					}
				}
				if(foundField) 
					break;
			}
		}
		return indexTableFields;
	}

	protected List<String> getIndexTableFieldNames(List<DisplayField> indexTableFields) {
		List<String> indexTableFieldNames = new ArrayList<String>(11);
		for(DisplayField field : indexTableFields) {
			indexTableFieldNames.add(field.getDisplayFieldName());
		}
		return indexTableFieldNames;
	}

	/**
	 * Builds the select list for the index columns: each name becomes IDX."name" "IDX.name",
	 * separated by commas. Example for SQL Server with [amount, due]: IDX."amount" "IDX.amount",
	 * IDX."due" "IDX.due". An empty list gives an empty string.
	 */
	protected String getIndexTableFieldName(List<String> indexTableFieldNames, int sqlServerType) {
		StringBuffer indexTableFieldName = new StringBuffer();
		int count=0;
		for(String fieldName : indexTableFieldNames) {
			indexTableFieldName.append("IDX.")
				   .append(getWrappedIdentifierForServerType(sqlServerType, fieldName))
				   .append(" \"IDX.").append(fieldName).append("\"");
			// count++ compared with size - 1 puts a separator after every entry but the last.
			if(count++ < indexTableFieldNames.size() - 1)
				indexTableFieldName.append(", ");
		}
		return indexTableFieldName.toString();
	}

	/**
	 * Given a set of index tables, constructs the SELECT statement necessary to 
	 * union/join all index tables into a single result set.
	 */
	protected String getIndexTableName(int sqlServerType, List<DisplayIndexTable> indexTables, List<String> indexTableFields) {
		// Builds SELECT TASK_ID, <names> FROM (<branch> UNION <branch> ...) INDEX_TABLES, where
		// every branch selects the same columns in the same order, as UNION requires. A table that
		// lacks a shared name contributes null under that alias. Example: table A has amount in
		// column FIELD_1, and table B has due in FIELD_2. A's branch is SELECT TASK_ID, FIELD_1
		// "amount", null "due" FROM A, and B's branch uses null "amount" and FIELD_2 "due". Null
		// tables give an empty string.
		StringBuffer indexTableNameBuffer = new StringBuffer();
		if(null == indexTables)
			return indexTableNameBuffer.toString();
		
		indexTableNameBuffer.append("SELECT TASK_ID, ");
		int count = 0;
		for(String indexField : indexTableFields) {
			indexTableNameBuffer.append(getWrappedIdentifierForServerType(sqlServerType, indexField));
			if(count++ < indexTableFields.size() - 1) indexTableNameBuffer.append(", ");
		}
		indexTableNameBuffer.append(" FROM (");
		count = 0;
		for(DisplayIndexTable table : indexTables) {
			Set<String> tableIndexFields = new HashSet<String>(11);
			StringBuffer tableIndexBuffer = new StringBuffer();
			tableIndexBuffer.append("SELECT TASK_ID, ");
			for(DisplayField field: table.getFields()) {
				tableIndexFields.add(field.getDisplayFieldName());
			}
			List<String> sortedTableIndexFields = sortSet(tableIndexFields);
			for(int i=0;i<indexTableFields.size();i++) {
				String indexField=indexTableFields.get(i);
				if(sortedTableIndexFields.contains(indexField)) {
					DisplayField field = table.getDisplayFieldForIndex(indexField);
					tableIndexBuffer.append(field.getFieldName())
									.append(" ")
									.append(getWrappedIdentifierForServerType(sqlServerType, indexField));
				} else {
					tableIndexBuffer.append("null ")
									.append(getWrappedIdentifierForServerType(sqlServerType, indexField));
				}
				if(i < indexTableFields.size() - 1) tableIndexBuffer.append(", ");
			}
			indexTableNameBuffer.append(tableIndexBuffer.toString())
								.append(" FROM ")
								.append(table.getTableName())
								.append(" ");
			if(count++ < indexTables.size() - 1) indexTableNameBuffer.append( " UNION ");
		}
		// Closes the derived table and gives it its alias; protected, so a subclass may override
		// the alias syntax.
		indexTableNameBuffer.append(addIndexTableAlias());
		return indexTableNameBuffer.toString();
	}
	
	protected String addIndexTableAlias() {
		return ") INDEX_TABLES ";
	}

	/**
	 * Converts an unsorted set into a sorted (ascending) list
	 */
	private List<String> sortSet(Set<String> unsortedSet) {
		// Natural String order, which is case-sensitive, so uppercase names sort before lowercase
		// ones.
		List<String> list = new ArrayList<String>(unsortedSet);
		Collections.sort(list);
		return list;
	}
	
	/**
	 * A String[] is returned as is, and other object arrays are converted element by element
	 * through string concatenation, so a null element becomes "null". Any other value, including
	 * null or a primitive array, becomes a single-element array.
	 */
	private String[] toStringArray(Object value) {
		if(value instanceof String[])
			return (String[]) value;
		else if(value instanceof Object[]) {
			Object[] valueArray = (Object[]) value;
			String[] result = new String[valueArray.length];
			for(int i=0; i<valueArray.length; i++) {
				result[i] = "" + valueArray[i];
			}
			return result;
		}
		return new String[] {"" + value};
	}
	
	/**
	 * Converts a searchQuery into the query macros and parameters
	 * @throws SQLException
	 */
	protected void parseSearchQuery(int sqlServerType, 
					Map<String, TableDef> tableDefs, 
					TaskSearchQuery searchQuery, 
					QueryInfo queryInfo,
					boolean businessData) throws SQLException {
		// Collects one display index table per resolvable task type whose index table has at least
		// one field.
		List<DisplayIndexTable> taskIndexTables = new ArrayList<DisplayIndexTable>();
		// The query must be a TaskSearchQueryV2, otherwise the cast throws ClassCastException.
		TaskSearchQueryV2 searchQueryV2 = (TaskSearchQueryV2) searchQuery;
		String sortBy = searchQueryV2.getSortBy();
		// sortBy may name several comma-separated keys; a null sortBy gives an empty list.
		List<String> sortByFieldList = getFromDelimitedString(sortBy);
        // orderByFields starts with one null slot per sort key, so each key's column can be set at
        // the same position as the key in sortByFieldList.
        String[] fieldMapperArray = new String[sortByFieldList.size()];
        Arrays.fill(fieldMapperArray, null);
        List<String> orderByFields = new LinkedList<String>(Arrays.asList(fieldMapperArray));
        TableDef sortByTableDef = null;
		FieldMapper sortByFieldMapper = null;
                
                // Starts from the caller's flag and is cleared below when no index table is found;
                // executeQuery picks the SQL template from it.
                queryInfo.hasBusinessDataFields = businessData;
		if(businessData) {
			// Business data requires a task-type term, looked up as taskTypeID =, then its
			// binding-expression form with =, then taskTypeID in. With none of them a localized
			// SQLException is thrown.
			TaskSearchQueryTerm taskTypeTerm = searchQuery.findTerm("taskTypeID", "=");
			if(taskTypeTerm == null) {
				// fall back to the binding expression form of the task type
				taskTypeTerm = searchQuery.findTerm(bindingExpr("taskTypeID"), "=");
			}
			if(null == taskTypeTerm) {
				taskTypeTerm = searchQuery.findTerm("taskTypeID", "in");
			}
			tableDefs = new HashMap<String, TableDef>(tableDefs);
			if(taskTypeTerm == null) {
				IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
				throw new SQLException(gp.localizeMessage(Service.class, "POP.004.0204", null));
			}
			try
			{
				// Each task-type value is resolved to a URI; unresolvable ids are logged and
				// skipped, and a PortalException becomes an SQLException carrying the same
				// message.
				String[] taskTypeIDs = toStringArray(taskTypeTerm.getValue());
				for(String taskTypeID : taskTypeIDs) {
					IURI taskDefUri = PortalSystem.getPortalSystem().acquireURI(taskTypeID);
					if(null == taskDefUri) {
						logger.warn("no task definition found for task type ID[" + taskTypeID + "]");
					} else {
						ITaskDefinition taskType = null;
						ITaskSystem taskSystem = (ITaskSystem) PortalSystem.getTaskProvider();

						ITaskDefinitionService taskDef = taskSystem.getTaskDefinitionService();
						taskType = taskDef.getTaskDefinition(taskDefUri);
						DisplayIndexTable indexTable = taskType.getDisplayIndexTable();
						if(indexTable != null && indexTable.getFields().size() > 0) {
							taskIndexTables.add(indexTable);
						}
					}
				}
				
			}
			catch ( PortalException e )
			{
				logger.warn(e.getMessage(), e);
				throw new SQLException(e.getMessage());
			}
			// If no index table was found, the query runs without business data.
			if(0 == taskIndexTables.size())
				queryInfo.hasBusinessDataFields = false;
		}

		List<DisplayField> indexTableFields = getIndexTableFields(taskIndexTables);
		List<String> indexTableFieldNames = getIndexTableFieldNames(indexTableFields);
		// Index columns are addressed through the IDX alias under their display names, because the
		// union aliases every column to its display name. Date-typed fields get a date converter
		// for bound values.
		TableDef indexTableDef = new TableDef("INDEX_TABLES", "IDX", false, null);
		for(DisplayField indexField : indexTableFields) {
			if(indexField.getBizDataType().equals(Date.class.getName()))
				indexTableDef.addFieldMapper(indexField.getDisplayFieldName(), indexField.getDisplayFieldName(), new ITaskInfoFieldConverters.DateValueConverter());
			else
				indexTableDef.addFieldMapper(indexField.getDisplayFieldName(), indexField.getDisplayFieldName());

			// An index field matches a sort key by display name, binding expression or the
			// #{currentTask.taskData["name"]} form. On a match, the IDX-prefixed column fills that
			// key's slot. Example: sortBy "amount,createdBy" with index field amount sets slot 0
			// to IDX."amount".
			String sortKey = getIndexedFieldSortKey(indexField, sortByFieldList);
			if (sortKey != null) {
                sortByTableDef = indexTableDef;
                sortByFieldMapper = indexTableDef.fields.get(indexField.getDisplayFieldName());
				int index = sortByFieldList.indexOf(sortKey);
				orderByFields.set(index, getPrefixedColumnName(sortByTableDef.tablePrefix, 
	                    							sortByFieldMapper.dbFieldName,
	                    							sqlServerType));
			}
		}
		//preset all
        queryInfo.macros.put("TI", null);
        queryInfo.macros.put("T", null);
        queryInfo.macros.put("TV", null);
        queryInfo.macros.put("IDX", null);
        //preset parameters for all
        queryInfo.params.put("TI", new ArrayList<Object>());
        queryInfo.params.put("T", new ArrayList<Object>());
        queryInfo.params.put("TV", new ArrayList<Object>());
        queryInfo.params.put("IDX", new ArrayList<Object>());
        
		// Assumes tableDefs holds a TBLTASKVOTE entry; a missing one would throw
		// NullPointerException here.
		for(DisplayField field : indexTableFields) {
			// index fields stored in FIELD_ columns are not matched against the vote table
			if(field.getFieldName().startsWith(FIELD_NAME_PREFIX))
				tableDefs.get("TBLTASKVOTE").fields.remove(field.getDisplayFieldName());
		}

		// Must run before getIndexTableWhereClause, which skips terms whose matched flag is
		// already set.
		super.generateSqlByTerms(sqlServerType, tableDefs, searchQuery, queryInfo);

		// The IDX.TABLE.NAME macro is the parenthesized union with its WHERE clause, or an empty
		// string when no index table was found.
		StringBuffer indexTableNames = new StringBuffer();
		if(taskIndexTables.size() > 0) {
			indexTableNames.append('(')
						   .append(getIndexTableName(sqlServerType, taskIndexTables, indexTableFieldNames));
			indexTableNames.append(getIndexTableWhereClause(sqlServerType, searchQuery, queryInfo, indexTableDef, indexTableFields));
			indexTableNames.append(')');
		}
		queryInfo.macros.put("IDX.TABLE.NAME", indexTableNames.toString());

		// Every table definition is checked against every sort key. Each match fills the key's
		// slot and records its table and mapper, so for a single key the last matching table in
		// the map's iteration order wins, overriding an index-table match.
		Iterator<TableDef> itTableDefs = tableDefs.values().iterator();
        if(sortBy != null) {
            while (itTableDefs.hasNext()) {
                TableDef fm = itTableDefs.next();
                for (String sortField: sortByFieldList) {
                    int index = -1;
                    if (fm.fields.containsKey(sortField)) {
                        sortByTableDef = fm;
                        sortByFieldMapper = fm.fields.get(sortField);
                        if (sortByFieldMapper != null) {
                            index = sortByFieldList.indexOf(sortField);
                            orderByFields.set(index, getPrefixedColumnName(sortByTableDef.tablePrefix, sortByFieldMapper.dbFieldName, sqlServerType));
                        } else if (logger.isDebugEnabled()) {
                            logger.debug("No mapper found for field" + sortField + ", table " + sortByTableDef.tableName);
                        }
                    }
                }
            }
        }
		// With no sort table found, rows are numbered by T.TASK_ID with no extra join.
		if (sortByTableDef == null) {
	        if(sortBy != null) {
	          	logger.warn("Unable to sort task list by: " + sortBy + "; sort by TASK_ID instead.");
	        }
	        queryInfo.macros.put("ORDER_BY", "T.TASK_ID");
	        queryInfo.macros.put("ORDER_BY_SECONDARY", "");
	        queryInfo.macros.put("SORT.JOIN", "");
		} else if (nameListTable.fields.containsKey(sortBy)) {
        	// Applied to sort by person lists
        	String sortJoinMacro = MessageFormat.format(
        			getNameJoinForSqlServerType(sqlServerType),
        			new Object[]{sortByFieldMapper.dbFieldName});

			// The whole sortBy string is tested against the name tables, so only a single sort key
			// reaches the two person branches. For an unknown server type, the raw field name is
			// used and MessageFormat leaves it unchanged.
			String orderByMacro = MessageFormat.format(
					getOrderByForSqlServerType(sqlServerType, sortByFieldMapper.dbFieldName),
					new Object[]{sortByFieldMapper.dbFieldName});

			queryInfo.macros.put("ORDER_BY", orderByMacro);
			queryInfo.macros.put("ORDER_BY_SECONDARY", "");
			queryInfo.macros.put("SORT.JOIN", sortJoinMacro);
        } else if (nameTable.fields.containsKey(sortBy)){
        	// Applied to Sort by person
        	String sortJoinMacro = MessageFormat.format(NAME_JOIN, new Object[]{sortByFieldMapper.dbFieldName});
			
			// Orders by the stored id column itself while still adding the join to the name table.
			queryInfo.macros.put("ORDER_BY", sortByTableDef.tablePrefix + "." +
											 sortByFieldMapper.dbFieldName);
			queryInfo.macros.put("ORDER_BY_SECONDARY", "");
			queryInfo.macros.put("SORT.JOIN", sortJoinMacro);
		} else {
			// The mapper is null here only when a matching key mapped to a null value. In that
			// case a binding such as #{currentTask.taskData["amount"]} is cut down to amount by
			// taking the text from two past '[' to one before ']'. The result is then looked up
			// exactly in the sort table, without a table prefix.
			String orderBy = null;
            if (null == sortByFieldMapper) {
                String indexName = sortBy.trim();
                if (indexName.startsWith("#{") && (indexName.indexOf("[") > -1) && (indexName.indexOf("]") > -1)) {
                        indexName = indexName.substring(indexName.indexOf("[") + 2, indexName.indexOf("]") - 1);
                }
                for (Iterator<String> it = sortByTableDef.fields.keySet().iterator(); it.hasNext(); ) {
                    String propertyName = it.next();
                    if (propertyName.equals(indexName)) {
                        sortByFieldMapper = sortByTableDef.fields.get(propertyName);
                        orderBy = getWrappedIdentifierForServerType(sqlServerType, sortByFieldMapper.dbFieldName);
                        break;
                    }
                }
            } else if(orderByFields.size() > 1) {
                //multifield sorting
                orderBy = getMultifieldOrder(searchQueryV2.getSortOrder().toUpperCase(), orderByFields);
            } else {
                // The trailing space separates the column from the ORDER_ASC macro that the
                // template appends.
                orderBy = sortByTableDef.tablePrefix + "." + getWrappedIdentifierForServerType(sqlServerType, sortByFieldMapper.dbFieldName) + " ";
            }
			if (null == sortByFieldMapper) {
	          	logger.warn("Unable to sort task list by: " + sortBy);
	        	queryInfo.macros.put("ORDER_BY", "T.TASK_ID");
			} else {
				queryInfo.macros.put("ORDER_BY", orderBy);
			}
			// T.TASK_ID ASC is appended as a tiebreaker unless the ordering already names TASK_ID,
			// quoted or not, so rows with equal sort values keep the same numbers across pages.
			String orderBySecondary = "";
			if(!orderBy.contains("T.TASK_ID") && !orderBy.contains("T.\"TASK_ID\"")) {
				orderBySecondary = ", T.TASK_ID ASC";
			}
			queryInfo.macros.put("ORDER_BY_SECONDARY", orderBySecondary);
			queryInfo.macros.put("SORT.JOIN", "");
		}

		// A single sort key takes a normalized ASC or DESC, or an empty string that leaves the
		// database default.
		if (orderByFields.size() > 1) { //multifield sorting
          queryInfo.macros.put("ORDER_ASC", "");
		} else {
		  queryInfo.macros.put("ORDER_ASC", toSortDirection(searchQueryV2.getSortOrder(), ""));
		}
		
		addFromIndexParams(queryInfo.params, searchQueryV2);
		// T.FIELDS comes from TaskLoad, and IDX.FIELDS uses the aliased index column list built
		// from the same sorted names as the union.
		queryInfo.macros.put("T.FIELDS", TaskLoad.TASK_FIELDS);
		queryInfo.macros.put("IDX.FIELDS", getIndexTableFieldName(indexTableFieldNames, sqlServerType));
	}
	
        /* row numbers start at 0 for MySQL and at 1 otherwise */
        protected void addFromIndexParams(Map<String, List<Object>> params, TaskSearchQueryV2 searchQueryV2) {
           // fromIndex is an offset added to the first row number, and a negative result is
           // clamped to that minimum; TO is bound unchanged. Example with fromIndex 20 and toIndex
           // 40: R BETWEEN 21 AND 40 normally, and R BETWEEN 20 AND 40 on MySQL.
           int minIndex = getDatabaseRuntime().getRuntimeType().equals("mysql") ? 0 : 1;
	   int startIndex = searchQueryV2.getFromIndex() + minIndex;
	   if(startIndex < minIndex)
	      startIndex = minIndex;
	   params.put("FROM", Collections.singletonList((Object)startIndex));
	   params.put("TO", Collections.singletonList((Object)searchQueryV2.getToIndex())); 
	}
	
	/**
	 * Builds the WHERE clause for the index-table union from the terms that no main task field has
	 * matched. A term is skipped when its first field is status (ignoring case) and its table is
	 * T_TASK or T_TASK_INBOX. The parts a term produces across all index fields are OR-ed, and
	 * separate terms are AND-ed. Example: amount > 5 gives WHERE "amount" > ( ? ). No usable term
	 * gives an empty string.
	 */
	private String getIndexTableWhereClause(int sqlServerType, TaskSearchQuery searchQuery, QueryInfo queryInfo, TableDef indexTableDef, List<DisplayField> indexTableFields) {
		StringBuffer result = new StringBuffer();
		List<String> whereClauses = new ArrayList<String>();
		if(!ArrayUtils.isEmpty(searchQuery.getTerms())) {
			for(TaskSearchQueryTerm term : searchQuery.getTerms()) {
				if(term.getMatchedValue()) {
					if(logger.isDebugEnabled()) {
						String[] fields = term.getFields(); 
						String value = (fields != null && fields.length > 0) ? fields[0] : "[no fields]";
						logger.debug("term for " + value + " already matched a main task field, skipping match against indexed business data");
					}
					continue;
				}
				List<String[]> termParts = new ArrayList<String[]>();
				if(!ArrayUtils.isEmpty(term.getFields()) 
						&& (term.getFields()[0] == null 
								|| !term.getFields()[0].equalsIgnoreCase("status")
								|| !("T_TASK".equals(term.getTableName()) || "T_TASK_INBOX".equals(term.getTableName())))) {
					for(DisplayField propertyName : indexTableFields) {
						termParts.addAll(parseTermFields(sqlServerType, queryInfo, indexTableDef, propertyName, term));
					}
					if(!termParts.isEmpty())
						whereClauses.add(buildWhereFields(termParts, sqlServerType));
				}
			}
		}
		int i=0;
		for(String termClause : whereClauses) {
			result.append(termClause);
			if(i++ < whereClauses.size() - 1)
				result.append(" AND ");
		}
		if(result.length() > 0)
			result.insert(0, " WHERE ");
		return result.toString();
	}
	
	/**
	 * A single part is returned unwrapped, and several are OR-ed inside parentheses. Example with
	 * two parts: ("a" = ( ? ) OR "b" = ( ? )).
	 */
	private String buildWhereFields(List<String[]> whereFields, int sqlServerType) {
		if(whereFields.size() == 1)
			return buildWhereField(whereFields.get(0), sqlServerType);
		StringBuffer result = new StringBuffer();
		result.append('(');
		int i = 0;
		for(String[] whereField : whereFields) {
			result.append(buildWhereField(whereField, sqlServerType));
			if(i++ < whereFields.size() - 1) 
				result.append(" OR ");
		}
		result.append(')');
		return result.toString();
	}
	
	/**
	 * Each part is {column, operator} or {column, operator, placeholder list}. The array is
	 * changed in place when PostgreSQL needs the column cast to VARCHAR for LIKE. Example:
	 * {"\"amount\"", "in", "?, ?"} gives "amount" in ( ?, ? ). The null tests bind nothing, and
	 * between always emits two placeholders.
	 */
	private String buildWhereField(String[] whereField, int sqlServerType) {
		StringBuffer result = new StringBuffer();
		if((whereField[1].equals("like") || whereField[1].equals("not like")) 
				&& sqlServerType == ISqlWorker.SERVERTYPE_POSTGRESQL) {
			whereField[0] = String.format("CAST (%s AS VARCHAR)", whereField[0]);
		}
		result.append(whereField[0]).append(" ").append(whereField[1]);
		if(whereField[1].equals("in") || whereField[1].equals("not in")) {
			result.append(" ( ").append(whereField[2]).append(" ) ");
		} else if("between".equals(whereField[1])) {
			result.append("  ? and ?  ");
		} else if(whereField[1].equals("is null") || whereField[1].equals("is not null")) {
			// no value to bind
		} else {
		    if(whereField[0].startsWith("UPPER")) result.append(" ( UPPER( ? ) ) ");
		    else result.append(" ( ? ) ");
		}
		return result.toString();
	}
	
	/**
	 * For each term field that names this index field by binding expression or display name
	 * (ignoring case), a null test adds a column and operator pair. A non-empty value marks the
	 * term matched, binds its values into the index parameter group in order, and adds a condition
	 * part. Empty arrays and empty strings are skipped without marking the term.
	 */
	private List<String[]> parseTermFields(int sqlServerType, QueryInfo queryInfo, TableDef indexTableDef, DisplayField propertyName, TaskSearchQueryTerm term) {
	    List<String[]> whereFieldList = new ArrayList<String[]>(11);
	    Object termValue = term.getValue();
	    String operator = term.getOperator();
	    for(String field : term.getFields()) {
		if(termMatchByBindingOrName(field, propertyName)) {
		    boolean isNullOp = "is null".equals(operator) || "is not null".equals(operator);
		    if(isNullOp) {
			FieldMapper mapper = indexTableDef.fields.get(propertyName.getDisplayFieldName());
                        whereFieldList.add(new String[]{getWrappedIdentifierForServerType(sqlServerType, mapper.propertyName), operator});
		    }
		    if(null != termValue) {
			  if(termValue instanceof Object[] && ArrayUtils.isEmpty((Object[]) termValue))
				  continue;
			  else if(termValue instanceof String && StringTools.isEmpty((String) termValue))
				  continue;
		      term.setMatched(true);
		      FieldMapper mapper = indexTableDef.fields.get(propertyName.getDisplayFieldName());
		      Iterator<Map.Entry<String, List<Object>>> paramsIt = queryInfo.params.entrySet().iterator();
		      // params always has entries at this point, because parseSearchQuery presets four
		      // groups before this method runs.
		      if(paramsIt.hasNext()) {
		    	  if("in".equals(operator) || "not in".equals(operator)) {
		    		  Object[] values = (Object[]) termValue;
					  if(ArrayUtils.isEmpty(values)) {
						  logger.info("No values specified for field [" + mapper.propertyName + "] using operator [" + operator + "]");
						  continue;
					  } else {
						  StringBuffer param = new StringBuffer();
						  // Oracle allows no more than 1000 items in one IN ()
						  if (sqlServerType == ISqlWorker.SERVERTYPE_ORACLE && values.length >= 1000) {
							  // Each value is bound once and written as the pair (1, ?), so the
							  // list holds two-element tuples rather than single values.
							  int indValInd = 1; 
							  param.append("(");
							  for(int k=0;k<values.length;k++) {
								  queryInfo.addParam(indexTableDef, mapper.converter.convert(values[k], operator));
								  param.append("(" + indValInd + ", ?)");
								  if(k < values.length - 1) param.append(", ");
							  }
							  param.append(")");
							  whereFieldList.add(new String[] {"\"(1, " + mapper.propertyName + ")\"", operator, param.toString()}); 
						  } else {
							  for(int k=0;k<values.length;k++) {
								  queryInfo.addParam(indexTableDef, mapper.converter.convert(values[k], operator));
								  param.append("?");
								  if(k < values.length - 1) param.append(", ");
							  }
							  whereFieldList.add(new String[] {getWrappedIdentifierForServerType(sqlServerType, mapper.propertyName), operator, param.toString()});
						  }
					  }
				  } else if("between".equals(operator)) {
					  // Date[] and Object[] bind their first two elements, so they need at least
					  // two. DateRange binds its calculated start and end, and a String is bound
					  // as both bounds.
					  if(termValue instanceof Date[]) {
						  Date[] values = (Date[]) termValue;
						  queryInfo.addParam(indexTableDef, mapper.converter.convert(values[0], operator));
						  queryInfo.addParam(indexTableDef, mapper.converter.convert(values[1], operator));
					  } else if(termValue instanceof Object[]) {
						  Object[] values = (Object[]) termValue;
						  queryInfo.addParam(indexTableDef, mapper.converter.convert(values[0], operator));
						  queryInfo.addParam(indexTableDef, mapper.converter.convert(values[1], operator));
					  } else if(termValue instanceof DateRange) {
						  DateRange dateRange = (DateRange) termValue;
						  queryInfo.addParam(indexTableDef, mapper.converter.convert(dateRange.calculateStart(), operator));
						  queryInfo.addParam(indexTableDef, mapper.converter.convert(dateRange.calculateEnd(), operator));
					  } else if(termValue instanceof String) {
						  String value = (String) termValue;
						  queryInfo.addParam(indexTableDef, mapper.converter.convert(value, operator));
						  queryInfo.addParam(indexTableDef, mapper.converter.convert(value, operator));
					  }
				  } else {
					  queryInfo.addParam(indexTableDef, mapper.converter.convert(termValue, operator));
				  }
		    	  if(!"in".equals(operator) && !"not in".equals(operator)) {
		    		  // Case-insensitive string terms compare UPPER of the double-quoted column,
		    		  // and buildWhereField then pairs this with an UPPER(?) placeholder.
		    		  if(term.isCaseInsensitive() && termValue instanceof String) {
		    			  whereFieldList.add(new String[] {        		  
		    				  "UPPER(\"" + mapper.propertyName + "\")", 
		    				  operator});
		    		  } else {          	   		  
		    			  whereFieldList.add(new String[] {
		    					  getWrappedIdentifierForServerType(sqlServerType, mapper.propertyName), 
		    					  operator});
		    		  }
		    	  }
		      }
		    }
		}
	    }
	    return whereFieldList;
	}

        /**
	 * Generates multifield sort order:
	 * [sortField1, sortField2, ...]
	 * sortOrder could be not set, one order direction or a list:
	 * [sortOrder1, sortOrder2, ...]; sortOrder1 applys to sortField1, sortOrder2 to sortField2	
	 * @param sortOrder ASC or DESC, or a comma separated list of them
	 */
	private String getMultifieldOrder(String sortOrder, List<String> orderByFields) {
	    // Example: fields [IDX."amount", T."CREATED_BY"] with sortOrder "DESC" give IDX."amount"
	    // DESC, T."CREATED_BY" ASC. Fields beyond the listed directions, and unrecognized
	    // directions, get ASC.
	    StringBuffer orderByBuffer = new StringBuffer("");
	    String strDelim = ", ";
	    List<String> sortOrderList = getFromDelimitedString(sortOrder);
	    int numSortOrder = sortOrderList.size(); 
	    int countSortOrder = 0;
            String currentSortOrder;
            for (String each: orderByFields) {
                if(orderByFields.size() > 1 && orderByBuffer.length() > 0)
                    orderByBuffer.append(strDelim);
                orderByBuffer.append(each);
                if (countSortOrder < numSortOrder && numSortOrder > 0) {
                    currentSortOrder = toSortDirection(sortOrderList.get(countSortOrder), "ASC");  
                    countSortOrder = countSortOrder + 1;
                } else {
                    currentSortOrder = "ASC";
                }
                orderByBuffer.append(' ')
                             .append(currentSortOrder);
            }
	    return orderByBuffer.toString();
	}
	
        /**
         * Trims and uppercases the input; null or anything other than ASC or DESC returns the
         * fallback.
         */
        private static String toSortDirection(String sortOrder, String fallback) {
            if (sortOrder != null) {
                String direction = sortOrder.trim().toUpperCase();
                if ("ASC".equals(direction) || "DESC".equals(direction)) {
                    return direction;
                }
            }
            return fallback;
        }

        /**
         * A null source gives an empty list; otherwise each comma-separated element is trimmed in
         * place.
         */
        private List<String> getFromDelimitedString(String sourceString) {
            List<String> result = Collections.emptyList();
            if (sourceString != null) {
                result = StringTools.getListFromDelimitedString(sourceString, ","); 
                for(int i = 0; i < result.size(); i++) {
                    result.set(i, result.get(i).trim());
                }
            }
            return result;
        }

        /**
         * Returns the sort key in the exact form it appears in sortColumns, so the caller can find
         * that key's slot with indexOf. Example: display name amount with sortColumns containing
         * #{currentTask.taskData["amount"]} returns that binding string.
         */
        private String getIndexedFieldSortKey(DisplayField field, List<String> sortColumns) {
            String displayName = field.getDisplayFieldName();
            if (sortColumns.contains(displayName)){
                return displayName;
            }
            String bindingExpression = field.getBindingExpression();
            if (sortColumns.contains(bindingExpression)){
                return bindingExpression;
            }
            String sortByBindingKey = "#{currentTask.taskData[\"" + field.getDisplayFieldName() + "\"]}";
            if (sortColumns.contains(sortByBindingKey)){
                return sortByBindingKey;//taskData[\"DisplayName\"]
            }
            return null;
        }

        /**
         * Example: ("IDX", "amount") gives IDX."amount" on SQL Server, and ("T", "CREATED_BY")
         * gives T."created_by" on PostgreSQL.
         */
        private String getPrefixedColumnName(String table, String columnName, int serverType) {
                return new StringBuffer(table)
                        .append('.')
                        .append(getWrappedIdentifierForServerType(serverType, columnName))
                        .toString();
        }
	 
	/**
	 * Unknown server types fall back to NAME_JOIN, which joins on the raw column value rather than
	 * the first id of a list.
	 */
	private String getNameJoinForSqlServerType(int sqlServerType) {
        String nameJoin = null;
        switch (sqlServerType) 
        {
            case ISqlWorker.SERVERTYPE_MSSQL:
            	nameJoin = NAME_JOIN_SQLSERVER;
                break;
            case ISqlWorker.SERVERTYPE_ORACLE:
            	nameJoin = NAME_JOIN_ORACLE;
                break;
            case ISqlWorker.SERVERTYPE_DB2:
            	nameJoin = NAME_JOIN_DB2;
                break;
            case ISqlWorker.SERVERTYPE_MYSQL:
            	nameJoin = NAME_JOIN_MYSQL;
                break;
            case ISqlWorker.SERVERTYPE_POSTGRESQL:
                nameJoin = NAME_JOIN_POSTGRESQLSERVER;
                break;
            default: nameJoin = NAME_JOIN;
        }
        return nameJoin;
    }
	
	/**
	 * Unknown server types return the bare field name as the ORDER BY expression.
	 */
	private String getOrderByForSqlServerType(int sqlServerType, String fieldName) {
        String orderBy = null;
        switch (sqlServerType) 
        {
            case ISqlWorker.SERVERTYPE_MSSQL:
            	orderBy = NAME_ORDER_SQLSERVER;
                break;
            case ISqlWorker.SERVERTYPE_ORACLE:
            	orderBy = NAME_ORDER_ORACLE;
                break;
            case ISqlWorker.SERVERTYPE_DB2:
            	orderBy = NAME_ORDER_DB2;
                break;
            case ISqlWorker.SERVERTYPE_MYSQL:
            	orderBy = NAME_ORDER_MYSQL;
                break;
            case ISqlWorker.SERVERTYPE_POSTGRESQL:
                orderBy = NAME_ORDER_POSTGRESQLSERVER;
                break;
            default: orderBy = fieldName;
        }
        return orderBy;
	}
	
	/**
	 * MySQL quotes identifiers with backticks, and every other type uses double quotes.
	 */
	private String getQuotationMarkForSqlServerType(int sqlServerType) {
        String quotationMark = null;
        switch (sqlServerType) 
        {
            case ISqlWorker.SERVERTYPE_MYSQL:
            	quotationMark = "`";
                break;
            default: quotationMark = "\"";
        }
        return quotationMark;
	}
	
	/**
	 * PostgreSQL folds unquoted identifiers to lowercase and treats quoted ones case-sensitively,
	 * so names are lowercased before quoting there.
	 */
	private String getWrappedIdentifierForServerType(int sqlServerType, String name) {
	    String quotationMark = getQuotationMarkForSqlServerType(sqlServerType);
	    if(sqlServerType == ISqlWorker.SERVERTYPE_POSTGRESQL) {
	        name = name.toLowerCase();
	    }
	    return new StringBuffer().append(quotationMark).append(name).append(quotationMark).toString();
	}
    
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
    	// Expected args: [0] the query, [1] a non-null Boolean business-data flag, [2..n-2] inbox
    	// URIs, [n-1] a comma-separated inbox-type string. The caller's query object receives the
    	// added terms.
    	TaskSearchQueryV2 query = (TaskSearchQueryV2) args[0];
    
    	Boolean includeBusData = (Boolean) args[1];

    	// The same middle slice of args serves as both the inbox URIs and the voter ids. Example:
    	// {q, true, "u1", "u2", "1,2"} gives sourceInboxURI in (u1, u2), inboxType in (1, 2) and
    	// vote_userID in (u1, u2).
    	query.addQueryTerm( 
         new String[] { "sourceInboxURI" }, 
         "in", 
         Arrays.asList(args).subList( 2, args.length - 1 ).toArray() );
        
    	String inboxTypesArg = (String) args[args.length - 1];
        if (StringTools.notEmpty(inboxTypesArg)) {
    		List<String> inboxTypeList = ListTools.stringToList(inboxTypesArg);
    		if(inboxTypeList.size() > 0) {
    			Integer[] inboxTypes = new Integer[inboxTypeList.size()];
    			for(int i = 0; i < inboxTypeList.size(); i++) {
    				String inboxTypeStr = inboxTypeList.get(i);
    				// Each inbox type must parse as an int, otherwise NumberFormatException
    				// propagates.
    				inboxTypes[i] = Integer.parseInt(inboxTypeStr);
    			}
    			query.addQueryTerm(new String[] { "inboxType" }, "in", inboxTypes);
    		}
    	}

        query.addQueryTerm( 
                new String[] { "vote_userID" }, 
                "in", 
                Arrays.asList(args).subList( 2, args.length - 1 ).toArray() );
        
        QueryInfo queryInfo = new QueryInfo();
        parseSearchQuery(worker.getServerType(), taskInboxTables, query, queryInfo, includeBusData);

        // Lists the parameter groups in the order their placeholders appear in the TI, TV and T
        // conditions and the final BETWEEN.
        String[] params = new String[]{"TI", "TV", "T", "FROM", "TO"};
        orderParameters(queryInfo, params);
        
        if(queryInfo.hasBusinessDataFields) 
        	queryInfo.sql = getInboxQuery();
        else
        	queryInfo.sql = getInboxQueryNoBusData();
        return executeQuery(worker, queryInfo);
    }

	/**
	 * Null on either side gives false; otherwise the term field matches the binding expression or
	 * the display name, ignoring case.
	 */
	private static boolean termMatchByBindingOrName(String fieldTerm, DisplayField field) {
		if(fieldTerm != null && field != null) {
			return fieldTerm.equalsIgnoreCase(field.getBindingExpression()) || fieldTerm.equalsIgnoreCase(field.getDisplayFieldName());
		}
		return false;
	}

	/**
	 * Protected hooks, so a subclass may supply different templates that use the same macros.
	 */
	protected String getInboxQuery() {
		return TaskSearchFromInboxesPaged.INBOX_QUERY;
	}
	
	protected String getInboxQueryNoBusData() {
		return TaskSearchFromInboxesPaged.INBOX_QUERY_NO_BUSDATA;
	}
}
