/*
 * Builds and runs a search over process instances held in WMPROCESSTASK. executeQuery reads a
 * BpmProcessSearchQuery from params[0], and formatQuery turns each term into a WHERE condition
 * with bind parameters. When a term names a step or user field, formatQuery also adds INNER JOINs
 * to those tables. Both clauses are then filled into a fixed SELECT DISTINCT template. A static
 * registry maps each "TABLE.COLUMN" field to its column, alias and value converter, and operators
 * are checked against a fixed set before they reach the SQL text.
 */
package com.talrero.bpm.process.impl.db.common;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.bpm.process.BpmProcessSearchQuery;
import com.talrero.bpm.process.BpmProcessSearchQueryTerm;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SearchProcesses extends BaseStoredProcedure
{
	@Override
	public String getName()
	{
		return "spSearchProcesses";
	}

	/**
	 * Base converter: it leaves the operator unchanged, and it maps null or an empty string to a
	 * null bind value before subclasses reformat the value.
	 */
	static class FieldValueConverter
	{
		String operator(Object value, String operator)
		{
			return operator;
		}
		Object convert(Object value, String operator)
		{
			if (value == null || "".equals(value)) return null;
			// For "like" and "not like", '*' wildcards become SQL '%', e.g. "ord*" becomes "ord%".
			if ("like".equalsIgnoreCase(operator) || "not like".equalsIgnoreCase(operator))
				value = value.toString().replace('*','%');
			return value;
		}
	}
	
	/**
	 * Turns a Date into epoch milliseconds and parses a String as a decimal long, so "123" binds
	 * as 123L. A non-numeric string throws NumberFormatException.
	 */
	static class DateValueConverter extends FieldValueConverter
	{
		@Override
		Object convert(Object value, String operator)
		{
			value = super.convert(value,operator);
			
			if (value instanceof Date)
				value = new Long(((Date)value).getTime());
			
			if (value instanceof String)
				value = new Long(Long.parseLong((String)value));
			return value;
		}
	}
	
	/**
	 * Maps a task status name to its integer code through the ITaskHelper OSGi service, which is
	 * looked up again on every call. Values that are not strings pass through unchanged.
	 */
	static class TaskStatusConverter extends FieldValueConverter
	{
		@Override
		Object convert(Object value, String operator)
		{
			value = super.convert(value,operator);
			ITaskHelper taskHelper = MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
			if (value instanceof String)
				value = new Integer(taskHelper.getIntStatus((String)value));
			return value;
		}
	}
	
	/**
	 * Narrows any Number to an int, so 3.9 binds as 3, and parses a String as an int. An
	 * unparsable string throws NumberFormatException.
	 */
	static class IntValueConverter extends FieldValueConverter
	{
		@Override
		Object convert(Object value, String operator)
		{
			value = super.convert(value,operator);
			
			if (value instanceof Number)
				value = new Integer(((Number)value).intValue());
			
			if (value instanceof String)
				value = new Integer((String)value);
			return value;
		}
	}
	
	/**
	 * Links a search property such as "WMPROCESSTASK.STATUS" to its column name ("STATUS") and to
	 * the converter applied to its values.
	 */
	static class FieldMapper
	{
		String propertyName;
		String dbFieldName;
		FieldValueConverter converter;
		
		public FieldMapper(String propertyName, String dbFieldName, FieldValueConverter converter)
		{
			this.propertyName = propertyName;
			this.dbFieldName = dbFieldName;
			this.converter = converter;
		}

	}
	
	/**
	 * Describes one searchable table. joinTable is the table it joins to, and each name in
	 * joinFields is a column compared for equality on both aliases.
	 */
	static class TableDef 
	{
		/**
		 * The lookup ignores case, so "wmprocesstask.status" finds the same mapper as
		 * "WMPROCESSTASK.STATUS".
		 */
		Map<String ,FieldMapper> fields = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		String tableName;
		String tablePrefix;
		String[] joinFields;
		TableDef joinTable;
		boolean requiresJoin;
		
		public TableDef(String tableName, String tablePrefix,  boolean requiresJoin, TableDef joinTable, String[] joinFields)
		{
			this.tableName = tableName;
			this.tablePrefix = tablePrefix;
			this.requiresJoin = requiresJoin;
			this.joinTable = joinTable;
			this.joinFields = joinFields;
		}
		
		public void addFieldMapper(String propertyName)
		{
			addFieldMapper(propertyName, new FieldValueConverter());
		}
		
		public void addFieldMapper(String propertyName, FieldValueConverter converter)
		{
			// The column is the text after the first dot, so "WMPROCESSTASKSTEP.TASKID" gives
			// "TASKID". A name without a dot is used whole, because indexOf returns -1 and
			// substring starts at 0.
			String dbFieldName = propertyName.substring(propertyName.indexOf('.')+1);
			fields.put(propertyName, new FieldMapper(propertyName, dbFieldName, converter));
		}
	}
	/**
	 * Keyed by the exact table name; unlike the field maps, this HashMap is case-sensitive.
	 */
	static final Map<String,TableDef> processTables = new HashMap<String,TableDef>();
	static
	{
		// The process table is the root and needs no join. Step joins process on INSTANCEID, and
		// user joins step on INSTANCEID and STEPID, so a user field brings in both joins.
		TableDef process = new TableDef("WMPROCESSTASK", "P",false, null, null);
		process.addFieldMapper("WMPROCESSTASK.INSTANCEID");
		process.addFieldMapper("WMPROCESSTASK.CREATEDBY");
		process.addFieldMapper("WMPROCESSTASK.CREATEDDATE", new DateValueConverter());
		process.addFieldMapper("WMPROCESSTASK.UPDATEDBY");
		process.addFieldMapper("WMPROCESSTASK.UPDATEDDATE", new DateValueConverter());
		process.addFieldMapper("WMPROCESSTASK.PROCESSNAME");
		process.addFieldMapper("WMPROCESSTASK.STATUS", new IntValueConverter());
		processTables.put(process.tableName, process);
		
		TableDef step = new TableDef("WMPROCESSTASKSTEP", "S",true, process, new String[] {"INSTANCEID"});
		step.addFieldMapper("WMPROCESSTASKSTEP.TASKID");
		step.addFieldMapper("WMPROCESSTASKSTEP.STEPNAME");
		step.addFieldMapper("WMPROCESSTASKSTEP.TASKSTATUS",new TaskStatusConverter());
		step.addFieldMapper("WMPROCESSTASKSTEP.TASKTYPEID");
		processTables.put(step.tableName, step);

		TableDef user = new TableDef("WMPROCESSTASKUSER", "U",true, step, new String[] {"INSTANCEID","STEPID"});
		user.addFieldMapper("WMPROCESSTASKUSER.TASKUSER");
		processTables.put(user.tableName, user);
	}
	
	/**
	 * {0} receives the join clause and {1} the WHERE clause built by formatQuery.
	 */
	private static final String PROCESS_SEARCH_QUERY
		    = "SELECT DISTINCT P.INSTANCEID, P.PARENTINSTANCEID, P.PARENTSTEPID, P.PROCESSNAME, P.PROCESSKEY," +
		    "\tP.CREATEDDATE, P.UPDATEDDATE, P." + getDBFieldName( "STATUS" ) + ", P.CREATEDBY, P.UPDATEDBY" +
		    " FROM WMPROCESSTASK P {0} {1}";
	private static final MessageFormat PROCESS_SEARCH_QUERY_FORMAT 
		            = new MessageFormat(PROCESS_SEARCH_QUERY);
	
	/**
	 * Allowed operators, written in lowercase with single spaces, which is the form checkOperator
	 * compares against.
	 */
	private static final Set<String> SQL_OPERATORS = new HashSet<String>(java.util.Arrays.asList(
			"=", "<>", "!=", "<", ">", "<=", ">=", "like", "not like", "in"));
	
	/**
	 * Trims the operator, collapses inner whitespace and lowercases it, so "  NOT   Like " becomes
	 * "not like". A null operator or any operator outside the set throws IllegalArgumentException.
	 */
	private static String checkOperator(String operator)
	{
		if (operator == null)
			throw new IllegalArgumentException("Missing search operator");
		String normalized = operator.trim().replaceAll("\\s+", " ").toLowerCase(java.util.Locale.ENGLISH);
		if (!SQL_OPERATORS.contains(normalized))
			throw new IllegalArgumentException("Unsupported search operator: " + operator);
		return normalized;
	}
	
	
    @Override
    public ResultSet executeQuery(ISqlWorker sqlWorker, Object[] params) throws SQLException, ServerBusyException, DeadlockException
    {
    	StringBuffer joinClause = new StringBuffer(); 
    	StringBuffer whereClause = new StringBuffer(); 

        BpmProcessSearchQuery query = (BpmProcessSearchQuery) params[0];
        
        Object[] paramValues = formatQuery(query, joinClause, whereClause);
        // The results are fetched 1000 rows at a time over a forward-only, read-only cursor.
        int fetchSize = 1000;
        String sql = PROCESS_SEARCH_QUERY_FORMAT.format(new Object[] 
        	{ joinClause.toString(), whereClause.toString() ,});
		return sqlWorker.executeQuery(sql,paramValues,null,ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, fetchSize);
    }

    /*
     * Iterate over the query terms, mapping each field to its table column,
     * adding the joins its table needs and collecting the converted values
     * as bind parameters for the query.
     */
    private static Object[] formatQuery(final BpmProcessSearchQuery query, final StringBuffer joinClause, final StringBuffer whereClause)
    {
    	// Values are added in the same order as their "?" placeholders appear in the WHERE clause.
    	final List<Object> params = new ArrayList<Object>();
    	
    	BpmProcessSearchQueryTerm[] terms = query.getTerms();
    	// Records tables already joined, so each table is joined once however many terms use it.
    	Set<String> joins = new HashSet<String>(3);
    	for (int i = 0; i < terms.length; i++)
    	{        
            String fieldName = terms[i].getField();
            String operator = terms[i].getOperator();
            Object value = terms[i].getValue();
            
            //extract the table name
            int dotIndex = fieldName.indexOf('.');
            // The field must contain a dot; without one, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException.
            String tableName = fieldName.substring(0, dotIndex);
            TableDef table = processTables.get(tableName);
            addJoin(table,joins,joinClause);
            
            FieldMapper fieldMapper = table.fields.get(fieldName);
            
            // The converter may rewrite the operator before it is validated; the base converter
            // keeps it as given.
            operator = checkOperator(fieldMapper.converter.operator(value, operator));
    		
    		// The first term opens the WHERE clause, and every later term is joined with AND.
    		if (whereClause.length() == 0)
    			whereClause.append(" WHERE ");
    		else 
    			whereClause.append(" AND ");

    		whereClause.append(table.tablePrefix).append(".");
    		whereClause.append(fieldMapper.dbFieldName).append(" ").append(operator);
    		// For "in", the value must be an Object[]. Three values give "in(?,?,?)", and each
    		// value is converted on its own.
    		if ("in".equalsIgnoreCase(operator))
    		{
    			Object[] values = (Object[])value;
    			whereClause.append("(");
    			
    			for (int k = 0; k < values.length; k++) {
    				whereClause.append("?");
    				if (k < values.length-1)
    					whereClause.append(",");
    				
    				params.add(fieldMapper.converter.convert(values[k], operator));
    			}
    			
    			whereClause.append(")");
    		}
    		else {
    			// Any other operator binds one converted value. For "like", "ord*" is bound as
    			// "ord%".
    			whereClause.append(" ?");
    			params.add(fieldMapper.converter.convert(value, operator));
    		}
    		
    		
       	}
    	
        return params.toArray();
    }
    
    /**
     * Adds the parent's join first by recursion, so its alias already exists when this table's ON
     * clause refers to it. For WMPROCESSTASKUSER this emits "INNER JOIN WMPROCESSTASKSTEP S ON
     * P.INSTANCEID = S.INSTANCEID" and then "INNER JOIN WMPROCESSTASKUSER U ON S.INSTANCEID =
     * U.INSTANCEID AND S.STEPID = U.STEPID".
     */
    private static void addJoin(TableDef table, Set<String> joins, StringBuffer joinClause) {
    	if (table.requiresJoin && !joins.contains(table.tableName))
    	{
    		addJoin(table.joinTable,joins,joinClause);
    		
    		joinClause.append(" INNER JOIN ").append(table.tableName).append(" ").append(table.tablePrefix);
    		joinClause.append(" ON ");
    		for (int i =0; i<table.joinFields.length; i++)
    		{
    			if (i > 0)
    				joinClause.append(" AND ");
        		joinClause.append(table.joinTable.tablePrefix).append(".").append(table.joinFields[i]);
        		joinClause.append(" = ");
        		joinClause.append(table.tablePrefix).append(".").append(table.joinFields[i]);
    		}
    		joinClause.append(" ");
    		joins.add(table.tableName);
    	}
    }
}
