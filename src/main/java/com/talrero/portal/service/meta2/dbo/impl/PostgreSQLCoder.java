/*
 * Adapts BaseDBCoder to PostgreSQL by mapping column types and writing primary-key, foreign-key
 * and rename DDL with ALTER TABLE IF EXISTS. Table and field names are lowercased when they are
 * defined and again whenever they are wrapped. This keeps the names stored on Table and Field the
 * same as the names written into SQL. Constraint names come from generateUniqueName, capped at the
 * maximum length for their kind.
 */
package com.talrero.portal.service.meta2.dbo.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * A coder implementation to support the PostgreSQL database server.
 */
class PostgreSQLCoder extends BaseDBCoder
{

	public PostgreSQLCoder(DatabaseMetaData metaData, Connection conn) throws SQLException
	{
		super(metaData, conn);
	}



	protected String getSqlType(Table.Field field)
	{
		switch(field.getType())
		{
			case Types.VARCHAR:
				return "VARCHAR";
			case Types.DATE:
				return "TIMESTAMP";
			case Types.BLOB:
				// BYTEA and TEXT are PostgreSQL's types for binary data and long character data.
				return "BYTEA";
			case Types.CLOB:
				return "TEXT";
			default:
				return super.getSqlType(field);
		}
	}

	public SQLStatement generateCreatePKDDL(Table table)
	{
		Table.Field pkField = table.m_pkField;
        // A table with no primary key field yields null instead of a statement, so callers must
        // handle null.
        if (pkField != null)
        {
	        StringBuffer b = new StringBuffer();

	        // IF EXISTS turns a missing table into a notice instead of an error. The table name
	        // here has no schema prefix.
	        b.append("ALTER TABLE IF EXISTS ").append(wrapIdentifierName(table, table.m_tableName)).append(" ADD CONSTRAINT ");

	        // For table orders the name starts as PK_orders and is kept within
	        // getMaxIndexNameLength; wrapping then lowercases it to pk_orders.
	        String pkName = generateUniqueName("PK_"  + table.m_tableName,  getMaxIndexNameLength(table));
	        b.append(wrapIdentifierName(table, pkName)).append(" PRIMARY KEY (");
	        b.append(wrapIdentifierName(table, pkField.m_fieldName)).append(")");

		  b.append(getPKTablespaceDef());
		  return new SQLStatement(b.toString());
        }
        else
        {
        	return null;
        }
	}
	
	protected SQLStatement getRenameTableDDL(Table table, String newName)
	{
		StringBuffer b = new StringBuffer();

		// Unlike the constraint DDL, this statement gives the old name a schema prefix, while the
		// new name in RENAME TO stays unqualified.
		b.append("ALTER TABLE IF EXISTS ").append(getSchemaPrefix(table)).append(wrapIdentifierName(table, table.m_tableName));
		b.append(" RENAME TO ").append(wrapIdentifierName(table, newName));

		return new SQLStatement(b.toString());
	}
	
	protected String getCreateSingleFKDDL(Table table, Table.ForeignKey foreignKey,
            List<String> existingEntries)
	{
	    StringBuffer b = new StringBuffer();

	    b.append("ALTER TABLE IF EXISTS ").append(wrapIdentifierName(table, table.m_tableName));
	    b.append(" ADD CONSTRAINT ");

	    // The foreign key name is made unique against the names already in existingEntries and
	    // kept within the limit for the foreign key's table.
	    String fkName = generateUniqueName(
	            foreignKey.m_fkName,
	            getMaxFKNameLength(foreignKey.m_table),
	            existingEntries);
	    
	    b.append(wrapIdentifierName(foreignKey.m_table, fkName))
	        .append(" FOREIGN KEY ");

	    b.append("(")
	            .append(wrapIdentifierName(foreignKey.m_foreignKeyField.m_table,
	                    foreignKey.m_foreignKeyField.m_fieldName))
	            .append(")");
	    b.append(" REFERENCES ")
	            .append(wrapIdentifierName(foreignKey.m_referenceTable,
	                    foreignKey.m_referenceTable.m_tableName));
	    b.append("(")
	            .append(wrapIdentifierName(foreignKey.m_referenceTable,
	                    foreignKey.m_referenceKeyField.m_fieldName))
	            .append(")");

	    // When m_cascadeDelete is set, deleting a referenced row also deletes the rows that point
	    // to it.
	    if (foreignKey.m_cascadeDelete)
	    {
	        b.append(" ON DELETE CASCADE");
	    }
	    
	    return b.toString();
	}
	
	protected void defineTableName(Table table)
    {
        // Uniqueness is checked on the name before it is lowercased.
        table.m_tableName = generateUniqueName(table.m_tableName,
                getMaxTableNameLength(table)).toLowerCase();
    }
	
	protected void defineFieldName(Table.Field field, List<String> existingEntries)
    {
        String name = field.m_fieldName;
        if (name == null)
        {
            // A field with no explicit column name falls back to its mapped property name.
            name = field.m_mappedPropertyName;
        }
        field.m_fieldName = generateUniqueName(name, getMaxFieldNameLength(field.m_table), existingEntries).toLowerCase();
    }
	
	protected String wrapIdentifierName (Table table, String name)
	{
		// The whole wrapped result is lowercased. PostgreSQL matches quoted identifiers
		// case-sensitively, so this keeps them equal to the lowercase names set above.
		return super.wrapIdentifierName(table, name).toLowerCase();
	}
	
}
