package com.talrero.portal.service.meta2.dbo.impl;

import com.talrero.caf.common.StringTools;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * BaseDBCoder class, this class common database related methods
 * 
 */
class BaseDBCoder
{
	public static final int MAX_FIELD_LENGTH = 31;
	protected String m_identifierQuoteString = "";
	protected int m_maxTableNameLen = 0;
	protected int m_maxFieldNameLen = 0;
	protected int m_maxKeyNameLen = 0;
	protected int m_maxProcNameLen = 0;

	/*****************************************************************
	 * DB Coder creation methods
	 *****************************************************************/

	/**
	 * Create a BaseDBCoder
	 *
	 * @param conn - Database connection to use
	 * @return an object of BaseDBCoder class or subclass
	 */
	public static BaseDBCoder createDBCoder(Connection conn) throws SQLException
	{
		DatabaseMetaData dbmd = conn.getMetaData();
		String dbName = dbmd.getDatabaseProductName().toLowerCase();
		
		// Sybase is recognized by driver name, not product name, and is checked first. Order
		// matters because product names are matched by substring. Any unmatched product throws.
		if (dbmd.getDriverName().equalsIgnoreCase("sybase"))
			return new SybaseCoder(dbmd, conn);
		else if (dbName.indexOf("oracle") >= 0)
			return new OracleCoder(dbmd, conn);
		else if (dbName.indexOf("sql server") >= 0 || dbName.indexOf("azure") >= 0)
			return new MSSQLCoder(dbmd, conn);
		else if (dbName.indexOf("db2") >= 0)
			return new DB2Coder(dbmd, conn);
		else if (dbName.indexOf("derby") >= 0)
			return new DerbyCoder(dbmd, conn);
		else if (dbName.indexOf("mysql") >= 0)
		    return new MySqlCoder(dbmd, conn);
        else if (dbName.indexOf("postgresql") >= 0)
            return new PostgreSQLCoder(dbmd, conn);
		
		throw new SQLException("Unsupported database: "+dbName);
	}

	BaseDBCoder(DatabaseMetaData dbmd, Connection conn) throws SQLException
	{
		/* Fill up database capabilities/limitations */

		m_identifierQuoteString = dbmd.getIdentifierQuoteString();
		m_maxTableNameLen = dbmd.getMaxTableNameLength();
		m_maxFieldNameLen = dbmd.getMaxColumnNameLength();
		// Index, PK and FK names are capped by this same value through getMaxIndexNameLength and
		// getMaxFKNameLength.
		m_maxKeyNameLen = dbmd.getMaxCursorNameLength(); // cursor name length is used as the key name limit
		m_maxProcNameLen = dbmd.getMaxProcedureNameLength();
	}

	/*****************************************************************
	 * Table initialization methods
	 *****************************************************************/

	/**
	 * Fill all table and fields defaults
	 *
	 * @param t - Database table to process
	 */
	public void initTable(Table t)
	{
		defineTableName(t);

		// Shared across all fields of the table so that truncated names stay unique within it.
		// Fields must be processed in a stable order for the names to come out the same each time.
		List<String> fieldNameList = new ArrayList<String>(); // used to store transformed and uniquified field names

		for (int i = 0; i < t.m_fields.size(); i ++) {
			Table.Field f = t.m_fields.get(i);
			defineFieldName(f, fieldNameList);
			defineFieldTypeAndSize(f);
		}
	}

	/*****************************************************************
	 * DDL generation methods
	 *****************************************************************/

	/**
	 * Create SQL statement to create table
	 *
	 * @param t - database table
	 * @return create table statement
	 */
	protected SQLStatement generateCreateTableDDL(Table t)
	{
		StringBuffer b = new StringBuffer();

		b.append("CREATE TABLE ");
		if (t.m_schemaName != null) // add schema name if need
			b.append(t.m_schemaName).append(".");
		b.append(wrapIdentifierName(t, t.m_tableName)).append("(");

		String strField;
		List<Table.Field> fields = t.m_fields;
		for (int i = 0; i < fields.size(); i ++) {
			Table.Field f = fields.get(i);
			strField = getSingleFieldDDL(f);
			b.append(strField);
			if (i < fields.size() - 1)
				b.append(",");
		}

		b.append(")");
		b.append(getDataTablespaceDef());

		return new SQLStatement(b.toString());
	}

	/**
	 * Generate table removal DDL
	 *
	 * @param t - database table
	 * @return generated DDL
	 */
	public SQLStatement generateDropTableDDL(Table t)
	{
		StringBuffer b = new StringBuffer();
		b.append("DROP TABLE ").append(getSchemaPrefix(t)).append(wrapIdentifierName(t, t.m_tableName));
		return new SQLStatement(b.toString());
	}

	/**
	 * Create DDL to create foreign keys
	 *
	 * @param t - database table
	 * @return generated DDL
	 *
	 * NOTE: foreign keys are processed automatically from table object.
	 */
	public SQLStatement generateCreateFKsDDL(Table t)
	{
		// Null means there is nothing to run. Callers must accept a null statement.
		if (t.m_foreignKeys.size() == 0)
			return null;

		String[] res = new String[t.m_foreignKeys.size()];

		// This list is separate from the one used for indexes, so an FK name and an index name may
		// coincide.
		List<String> indexNameList = new ArrayList<String>(); // used to store transformed and uniquified foreign key names

		for (int i = 0 ; i < t.m_foreignKeys.size(); i ++)
			{	
			Table.ForeignKey fk = t.m_foreignKeys.get(i);
			res[i] = getCreateSingleFKDDL(t, fk, indexNameList);
			}

		return new SQLStatement(res);
	}
	
	public SQLStatement generateDropFKTriggersDDL(Table t)
    {
	    return null;
    }
	
	public SQLStatement generateFKTriggersDDL(Table table)
	{
	    return null;
	}

	/**
	 * Create DDL to create primary key
	 *
	 * @param t - database table
	 * @return generated DDL
	 */
	public SQLStatement generateCreatePKDDL(Table t)
	{
		Table.Field f = t.m_pkField;
		if (f != null) {
			StringBuffer b = new StringBuffer();

			b.append("ALTER TABLE ").append(wrapIdentifierName(t, t.m_tableName)).append(" ADD CONSTRAINT ");
			// No filter list is passed, so a too-long PK name gets the hash suffix form.
			String name = generateUniqueName("PK_"+t.m_tableName, getMaxIndexNameLength(t)); // default pk name = PK_<TableName>
			b.append(wrapIdentifierName(t, name)).append(" PRIMARY KEY (");
			b.append(wrapIdentifierName(t, f.m_fieldName)).append(")");
			b.append(getPKTablespaceDef());
		
			return new SQLStatement(b.toString());
		}

		return null;
	}

	/**
	 * Create DDL to alter source table schema to fit target table
	 *
	 * @param source - source table
	 * @param target - target table
	 * @param sourceColumns - list of fields of source table that will be used to fill target table (use null to copy columns with matching names)
	 * @param targetColumns - list of fields of target table that will be filled from source table
	 * @return generated DDL
	 */
	public SQLStatement generateUpgradeTableDDL(Table source,
												Table target,
												List<Table.Field> sourceColumns,
												List<Table.Field> targetColumns)
	{
		String sOriginalTargetName = target.m_tableName; // save original (real) table name
		try {
			SQLStatement stmt = new SQLStatement();
			// The "+ 1" is concatenated as text, not added, so the name looks like "T_4821931".
			// The random part leaves no guarantee against clashing with an existing table.
			String sTempTargetName = "T_"+(int)(Math.random() * 1000000.0) + 1; // generate random name for temporary table
			
			sTempTargetName = generateUniqueName(sTempTargetName, getMaxTableNameLength(target));

			// Mutating target is what makes the create, drop and copy builders use the temporary
			// name. The finally block below restores the real name even if a builder throws.
			target.m_tableName = sTempTargetName;

			stmt.addStatement(generateCreateTableDDL(target));		// create temporary table;
			// Registered as an error step, so a failure after the temporary table exists removes
			// it instead of leaving it behind.
			stmt.addErrorStatement(generateDropTableDDL(target));	// delete if error
			stmt.addStatement(getCopyDataDDL(source, target, sourceColumns, targetColumns));
			stmt.addStatement(generateDropTableDDL(source));		// remove original table
			// After this rename the target has its real name again. The PK, indexes and FKs below
			// must be built after the rename so they point at the final table.
			stmt.addStatement(getRenameTableDDL(target, sOriginalTargetName)); // rename temp table to original name
			target.m_tableName = sOriginalTargetName;				// fix (real) table name

			// create indices and constraints
			stmt.addStatement(generateCreatePKDDL(target));
			stmt.addStatement(generateCreateIndexesDDL(target));
			stmt.addStatement(generateCreateFKsDDL(target));

			return stmt;
		} finally {
			target.m_tableName = sOriginalTargetName; // restore original name
		}
	}

	public String generateSelectByPKQuery(Table t, List<Table.Field> fieldList)
	{
		StringBuffer b = new StringBuffer();

		b.append("SELECT ");
		
		// Null selects every table field. The single "?" binds to the PK value.
		if (fieldList == null)
			fieldList = t.m_fields;
		b.append(getFieldsList(fieldList));
		
		b.append(" FROM ").append(wrapIdentifierName(t, t.m_tableName));
		b.append(" WHERE ").append(wrapIdentifierName(t, t.m_pkField.m_fieldName)).append("=?");

		return b.toString();
	}
	
	public String generateSelectAllQuery(Table t, Table.Field orderBy, boolean asc)
	{
	    StringBuffer b = new StringBuffer();

	    b.append("SELECT ");
	    b.append(getFieldsList(t.m_fields));

	    b.append(" FROM ").append(wrapIdentifierName(t, t.m_tableName));
	    
	    if (orderBy != null)
	    {
	        b.append(" ORDER BY ").append(wrapIdentifierName(orderBy.m_table, orderBy.m_fieldName));
	        b.append(asc ? " ASC" : " DESC");
	    }

	    return b.toString();
	}

	public String generateInsertQuery(Table t, List<Table.Field> fieldList)
	{
		if (fieldList == null)
			fieldList = t.m_fields;
		StringBuffer b = new StringBuffer();
		b.append("INSERT INTO ").append(wrapIdentifierName(t, t.m_tableName));
		b.append("(");
		b.append(getFieldsList(fieldList));
		b.append(") VALUES (");

		for (Iterator<Table.Field> it=fieldList.iterator(); it.hasNext();) {
			it.next();
			b.append("?");
			if (it.hasNext())
				b.append(",");
		}

		b.append(")");

		return b.toString();
	}

	public String generateUpdateByPKQuery(Table t, List<Table.Field> fieldList)
	{
		if (fieldList == null)
			fieldList = t.m_fields;
		StringBuffer b = new StringBuffer();

		b.append("UPDATE ").append(wrapIdentifierName(t, t.m_tableName));
		b.append(" SET ");

		boolean first = true;
		for (Iterator<Table.Field> it = fieldList.iterator(); it.hasNext(); ) {
			Table.Field f = it.next();
			// The PK is matched by identity and skipped in SET. Bind the SET values in list order,
			// then the PK value last for the WHERE.
			if (f == t.m_pkField) // do not update primary key
				continue;
			if (!first)
				b.append(",");
			first = false;
			b.append(wrapIdentifierName(f.m_table, f.m_fieldName)).append("=?");
		}

		b.append(" WHERE ").append(wrapIdentifierName(t, t.m_pkField.m_fieldName)).append("=?");

		return b.toString();
	}

	public String generateDeleteByPKQuery(Table t)
	{
		StringBuffer b = new StringBuffer();

		b.append("DELETE FROM ").append(wrapIdentifierName(t, t.m_tableName));
		b.append(" WHERE ").append(wrapIdentifierName(t, t.m_pkField.m_fieldName)).append("=?");

		return b.toString();
	}
	
	public String generateDeleteAllQuery(Table t)
	{
		StringBuffer b = new StringBuffer();

		b.append("DELETE FROM ").append(wrapIdentifierName(t, t.m_tableName));
		
		return b.toString();
	}
	
	/*****************************************************************
	 * DDL statements generation methods
	 *****************************************************************/

	/**
	 * Create SQL statement to rename table
	 *
	 * @param t - source database table
	 * @param newName - new table name
	 * @return rename table DDL
	 */
	protected SQLStatement getRenameTableDDL(Table t, String newName)
	{
		StringBuffer b = new StringBuffer();

		b.append("ALTER TABLE ").append(getSchemaPrefix(t)).append(wrapIdentifierName(t, t.m_tableName));
		b.append(" RENAME TO ").append(wrapIdentifierName(t, newName));
		return new SQLStatement(b.toString());
	}

	/**
	 * Schema prefix for a table name, empty when no schema is set
	 *
	 * @param t - database table
	 * @return schema name followed by a dot, or empty string
	 */
	protected String getSchemaPrefix(Table t)
	{
		return (t.m_schemaName != null) ? t.m_schemaName + "." : "";
	}

	/**
	 * Copy data statement
	 *
	 * @param source - source table
	 * @param target - destination table
	 * @param sourceFields - source fields to copy
	 * @param targetFields - destination fields to copy
	 */
	protected SQLStatement getCopyDataDDL(Table source,
											Table target,
											List<Table.Field> sourceFields,
											List<Table.Field> targetFields)
	{
		/* If fields are not supplied the filter them by name */

		if ((sourceFields == null) || (targetFields == null)) {

			// copy only columns that have corresponding names
			sourceFields = new ArrayList<Table.Field>();
			targetFields = new ArrayList<Table.Field>();
			for (Iterator<Table.Field> it = source.m_fields.iterator(); it.hasNext(); ) {
				Table.Field sourceField = it.next();
				Table.Field targetField = target.getField(sourceField.m_fieldName);
				if (targetField != null) {
					sourceFields.add(sourceField);
					targetFields.add(targetField);
				}
			}
		}

		StringBuffer b = new StringBuffer();

		b.append("INSERT INTO ").append(getSchemaPrefix(target)).append(wrapIdentifierName(target, target.m_tableName));
		b.append("(");
		b.append(this.getFieldsList(targetFields));
		b.append(") SELECT ");
		Table.Field sf, tf;
		for (int i = 0; i < targetFields.size(); i ++) {
			tf = targetFields.get(i);
			// sourceFields and targetFields pair up by index and must be the same length. A longer
			// source list is silently ignored past the target's size.
			sf = sourceFields.get(i);
			b.append(getCastFieldType(sf, tf));
			if (i < targetFields.size() - 1)
				b.append(",");
		}
		b.append(" FROM ").append(getSchemaPrefix(source)).append(wrapIdentifierName(source, source.m_tableName));

		return new SQLStatement(b.toString());
	}
	
	private static String CREATE_TRIGGER = 
	    "CREATE TRIGGER TR_{0} ON {1} FOR DELETE  AS BEGIN DELETE {2} WHERE {3} IN (SELECT {4} FROM deleted) END";
	
	private static String DROP_TRIGGER = 
	    "DROP TRIGGER TR_{0}";
	
	/**
	 * Generate DDL to create single foreign key within trigger 
     *
     * @param t - source table
     * @param fk - foreign key
	 * 
	 */
	protected String getCreateSingleFKTriggerDDL(Table t, Table.ForeignKey fk)
	{
	    /* TR_{0} = Trigger name */
	    String triggerName = String.valueOf(Math.abs(new String(fk.m_table.m_tableName + fk.m_referenceTable.m_tableName).hashCode()));
	    /* {1} = Table referenced by FK */
	    String pkTable = wrapIdentifierName(fk.m_referenceTable, fk.m_referenceTable.m_tableName);
	    /* {2} = FK table */
	    String fkTable = wrapIdentifierName(t, t.m_tableName);
	    /* {3} = FK field */
        String fkField = wrapIdentifierName(fk.m_foreignKeyField.m_table, fk.m_foreignKeyField.m_fieldName);
	    /* {4} = PK field */
	    String pkField = wrapIdentifierName(fk.m_referenceTable, fk.m_referenceKeyField.m_fieldName);
	    
	    // MessageFormat treats single quotes as escape characters. The template must keep none.
	    return MessageFormat.format(CREATE_TRIGGER, triggerName, pkTable, fkTable, fkField, pkField);
	}
	
	/**
	 * Generate DDL to drop single foreign key trigger 
     *
     * @param t - source table 
     * @param fk - foreign key
	 * 
	 */
	protected String getDropSingleFKTriggerDDL(Table t, Table.ForeignKey fk)
	{
	    /* TR_{0} = Trigger name */
	    String triggerName = String.valueOf(Math.abs(new String(fk.m_table.m_tableName + fk.m_referenceTable.m_tableName).hashCode()));
	    return MessageFormat.format(DROP_TRIGGER, triggerName);
	}
	
	/**
	 * Generate DDL to create single foreign key 
     *
     * @param t - source table
     * @param fk - foreign key
	 * @param indexNameList - existing indices list
	 * 
     * NOTE: List is updated, generated fk name added to this list
	 */
	protected String getCreateSingleFKDDL(Table t, Table.ForeignKey fk, List<String> indexNameList)
	{
		StringBuffer b = new StringBuffer();

		b.append("ALTER TABLE ").append(wrapIdentifierName(t, t.m_tableName));
		b.append(" ADD CONSTRAINT ");
		String name = generateUniqueName(fk.m_fkName, getMaxFKNameLength(fk.m_table), indexNameList);
		b.append(wrapIdentifierName(fk.m_table, name)).append(" FOREIGN KEY ");
		b.append("(").append(wrapIdentifierName(fk.m_foreignKeyField.m_table, fk.m_foreignKeyField.m_fieldName)).append(")");
		b.append(" REFERENCES ").append(wrapIdentifierName(fk.m_referenceTable, fk.m_referenceTable.m_tableName));
		b.append("(").append(wrapIdentifierName(fk.m_referenceTable, fk.m_referenceKeyField.m_fieldName)).append(")");

		if (fk.m_cascadeDelete)
			b.append(" ON DELETE CASCADE");
		
		return b.toString();
	}

	/**
	 * Generate DDL to create indexes
	 *
	 * @param t - table
	 * @return generated DDL
	 */
	protected SQLStatement generateCreateIndexesDDL(Table t)
	{
		if (t.m_indexes.size() == 0)
			return null;

		String[] res = new String[t.m_indexes.size()];

		List<String> indexNameList = new ArrayList<String>(); // used to store transformed and uniquified indexex names

		for (int i = 0; i < t.m_indexes.size(); i ++)
			{	
			Table.Index index = t.m_indexes.get(i);
			res[i] = getCreateSingleIndexDDL(t, index, indexNameList);
			}

		return new SQLStatement(res);
	}

	/**
	 * Generate DDL to create one index
	 *
	 * @param t - database table
	 * @param index - index to create
	 * @param indexNameFilter - list of already created indices within t
	 * @return generated DDL
	 */
	protected String getCreateSingleIndexDDL(Table t, Table.Index index, List<String> indexNameFilter)
	{
		StringBuffer b = new StringBuffer();
		b.append("CREATE ");
		if (index.m_isUnique)
			b.append("UNIQUE ");

		b.append("INDEX ");
		String name = generateUniqueName(index.m_indexName, getMaxIndexNameLength(t), indexNameFilter);
		b.append(wrapIdentifierName(t, name)).append(" ON ");
		b.append(wrapIdentifierName(t, t.m_tableName));
		b.append("(");
		b.append(getFieldsList(index.m_indexFields));
		b.append(")");
		b.append(getIndexTablespaceDef());

		return b.toString();
	}

	/**
	 * Cast function spec for SELECT list
	 *
	 * @param sourceField - source field
	 * @param destField - destination field
	 * @return cast function name
	 */
	protected String getCastFieldType(Table.Field sourceField, Table.Field destField)
	{
		StringBuffer b = new StringBuffer();
		/**
		 * Special processing for LOB fields
		 */
		if (destField.m_type == Types.CLOB) { // take in account source field is either CLOB or character
			// CLOB targets get no CAST. Non-character sources become NULL, so their data is lost
			// in the copy.
			if (sourceField.m_type == Types.CLOB || sourceField.m_type == Types.VARCHAR)
				return wrapIdentifierName(sourceField.m_table, sourceField.m_fieldName);
			return "NULL"; // source field is not character - use NULL as field value
		}

		b.append("CAST(").append(wrapIdentifierName(sourceField.m_table, sourceField.m_fieldName));
		b.append(" AS ").append(getSqlType(destField));
		if (destField.m_type == Types.VARCHAR)
			b.append("(").append(destField.m_size).append(")");
		b.append(")");

		return b.toString();
	}

	/**
	 * Create column size declaration
	 * important note: this method does not append trailing space
	 *
	 * @param f - database field
	 * @return string with declared size in parentheses
	 */
	protected String getVarcharFiledSizeDDL(Table.Field f)
	{
		StringBuffer b = new StringBuffer();
		b.append("(").append(f.m_size).append(")");
		return b.toString();
	}

	/**
	 * Create database field DDL
	 *
	 * @param field - field to process
	 * @return SQL script to create the field in create table DDL
	 */
	protected String getSingleFieldDDL(Table.Field field)
	{
		StringBuffer b = new StringBuffer();
		b.append(wrapIdentifierName(field.m_table, field.m_fieldName)).append(" ");

		/* Add type */

		b.append(getSqlType(field));

		if (field.m_type == Types.VARCHAR)
			b.append(getVarcharFiledSizeDDL(field));

		b.append(" ");
		
		if (StringTools.notEmpty(field.m_defaultValue))
		{
			b.append("DEFAULT ");
			// The default value is wrapped in quotes without any escaping. A quote inside the
			// value breaks the statement.
			if (field.m_type == Types.VARCHAR)
				b.append("'");
			// This overwrites the field's stored default with "1"/"0". Later calls therefore see
			// the converted value.
			if (field.m_type == Types.BOOLEAN)
				field.m_defaultValue = (StringTools.toBoolean(field.m_defaultValue)) ? "1" : "0";
			b.append(field.m_defaultValue);
			if (field.m_type == Types.VARCHAR)
				b.append("'");
			b.append(" ");
		}

		if (!field.isNullable()) {
			b.append("NOT NULL");
		}
		
		return b.toString();
	}

	/**
	 * Munge fields list
	 *
	 * @param fields - list of fields to munge
	 * @return list of fields separated by comma
	 */
	protected String getFieldsList(List<Table.Field> fields)
	{
		StringBuffer b = new StringBuffer();

		for (Iterator<Table.Field> it = fields.iterator(); it.hasNext(); ) {
			Table.Field f = it.next();
			b.append(wrapIdentifierName(f.m_table, f.m_fieldName));
			if (it.hasNext())
				b.append(",");
		}

		return b.toString();
	}

	/*****************************************************************
	 * Table initialization helper methods
	 *****************************************************************/

	/**
	 * Fill table name format
	 *
	 * @param t - table to process
	 */
	protected void defineTableName(Table t)
	{
		t.m_tableName = generateUniqueName(t.m_tableName, getMaxTableNameLength(t));
	}

	/**
	 * Process field name
	 *
	 * @param f - field to process
	 * @param nameList - list to use to guarantee name uniquity
	 */
	protected void defineFieldName(Table.Field f, List<String> nameList)
	{
		String name = f.m_fieldName;
		// Falls back to the mapped property name when no field name is set. The chosen name is
		// written back into the field.
		if (name == null) // field name is not specified, use mapped property name as field name
			name = f.m_mappedPropertyName;

		f.m_fieldName = generateUniqueName(name, getMaxFieldNameLength(f.m_table), nameList);
	}

	/**
	 * Process field type and size
	 *
	 * @param f - field to process
	 */
	protected void defineFieldTypeAndSize(Table.Field f)
	{
		// Type 0 means "not set". Any unlisted mapped type leaves m_type at 0, and getSqlType then
		// returns null.
		if (f.m_type == 0) { // type is not specified, use size and type from mapped property

			/* Initialize size */

			f.m_size = f.m_mappedPropertySize;

			/* Change type */

			int mpType = f.m_mappedPropertyType;

			switch (mpType)
			{
				case 0 : { f.m_type = Types.VARCHAR; break; }
				case 1 : { f.m_type = Types.BOOLEAN; break; }
				case 2 : { f.m_type = Types.INTEGER; break; }
				case 3 : { f.m_type = Types.BIGINT; break; }
				case 4 : { f.m_type = Types.FLOAT; break; }
				case 5 : { f.m_type = Types.BIGINT; break; }
				case 6 : { f.m_type = Types.CLOB; break; }
			}
		}
	}

	/*****************************************************************
	 * DDL generation helper methods
	 *****************************************************************/

	protected String getDataTablespaceDef()
	{
		return "";
	}

	protected String getPKTablespaceDef()
	{
		return getIndexTablespaceDef();
	}

	protected String getIndexTablespaceDef()
	{
		return "";
	}

	protected String getSqlType(Table.Field field)
	{
		// Standard implementation uses JDBC types

		int type = field.m_type;
		switch (type)
		{
			case Types.BOOLEAN:  { return "NUMERIC(1)"; }
	        case Types.BIT:      { return "NUMERIC(1)"; }
			case Types.INTEGER:  { return "INT"; }
			case Types.SMALLINT: { return "NUMERIC(6)"; }
			case Types.TINYINT:  { return "NUMERIC(3)"; }
			case Types.BIGINT:   { return "NUMERIC(19)"; }
			case Types.FLOAT:
			case Types.DOUBLE:   { return "FLOAT"; }
			case Types.DECIMAL:  { return "DECIMAL"; }
			case Types.CHAR:     { return "VARCHAR(2)"; }
			case Types.DATE:     { return "DATE"; }
		}

		// Types not in the list, including VARCHAR and CLOB, yield null here. Subclasses must map
		// them, or the DDL will contain "null".
		return null;
	}

	/*****************************************************************
	 * Name generation methods
	 *****************************************************************/

	/**
	 * Get maximum length of a field name
	 *
	 * @param t - database table
	 * @return maximum length that is supported by the database
	 */
	protected int getMaxFieldNameLength(Table t)
	{
		return m_maxFieldNameLen;
	}

	/**
	 * Get maximum length of table name
	 *
	 * @param t - database table
	 * @return maximum length that is supported by database
	 */
	protected int getMaxTableNameLength(Table t)
	{
		return m_maxTableNameLen;
	}

	/**
	 * Get maximum length of index name (primary key, index)
	 *
	 * @param t - database table
	 * @return maximum index name length
	 */
	protected int getMaxIndexNameLength(Table t)
	{
		return m_maxKeyNameLen;
	}
	
	/**
	 * Get maximum length of foreign key name 
	 *
	 * @param t - database table
	 * @return maximum index name length
	 */
	protected int getMaxFKNameLength(Table t)
	{
		return m_maxKeyNameLen;
	}

	/**
	 * Generate unique name not greater maxLen
	 *
	 * @param name - initial name
	 * @param maxLen - maximum length
	 * @return unique name
	 */
	protected String generateUniqueName(String name, int maxLen)
	{
		return generateUniqueName(name, maxLen, null);
	}

	/**
	 * Generate unique name not greater maxLen and add it into list of existing names
	 *
	 * @param name - initial name (maybe too long)
	 * @param maxLen - maximum name length to guarantee
	 * @param filter - list to use to guarantee unique result
	 * @return unique name not longer than maxLen
	 */
	protected String generateUniqueName(String name, int maxLen, List<String> filter)
	{
		// Names within maxLen are kept as they are. With maxLen of 3 or less, or 0 (driver reports
		// no limit), any name passes unchanged. The name is still added to a supplied filter.
		if (maxLen > 3 && name.length() > maxLen) // if name is already smaller than maxLen then do not change it
		{
			if (filter == null || filter.size() == 0)
			{
				/* If filter is not supplied or empty then make time-safe hash number */

				int nameHash = Math.abs(name.hashCode());
				name = name.substring(0, maxLen - 3);
				name = name + (nameHash % 1000);
			}
			else
			{
				/* Filter is supplied and it is not empty - make idempotent solution */

				int i = 0;

				// Each pass cuts the already shortened name again and appends the counter. With
				// maxLen 8 it tries "ABCDEFG0", then "ABCDEFG1", and so on. When i reaches 10, the
				// result becomes "ABCDEF10". The same inputs in the same order always give the
				// same names.
				do
				{
					String stri = String.valueOf(i);
					name = name.substring(0,maxLen - stri.length());
					name = name + stri;
					i ++;
				} while (filter.contains(name));
			}
		}
		if (filter != null)
			filter.add(name);
		return name;
	}

	/**
	 * Wrap delimited identifiers with special symbols, if needed
	 *
	 * @param t - source table
	 * @param name - identifier
	 * @return wrapped identifier
	 */
	protected String wrapIdentifierName(Table t, String name)
	{
		// Identifiers are quoted only when bit 1 is clear. The schema name is never wrapped.
		if ((t.getOptions() & 1) == 0) // option bit 1 disables identifier quoting
			return m_identifierQuoteString + name + m_identifierQuoteString;
		return name;
	}
}
