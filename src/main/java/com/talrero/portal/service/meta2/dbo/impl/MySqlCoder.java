/*
 * Gives the MySQL forms of table renames, column types, column copy expressions and primary-key
 * deletes on top of BaseDBCoder, with names passed through wrapIdentifierName.
 */
package com.talrero.portal.service.meta2.dbo.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A coder implementation to support the MySQL database server.
 */
class MySqlCoder extends BaseDBCoder
{

	public MySqlCoder(DatabaseMetaData metaData, Connection conn) throws SQLException
	{
		super(metaData, conn);
	}

	protected SQLStatement getRenameTableDDL(Table table, String newName)
	{
		StringBuffer b = new StringBuffer();

		b.append("RENAME TABLE ").append(getSchemaPrefix(table)).append(wrapIdentifierName(table, table.m_tableName)).append(" TO ");
		// The schema prefix is repeated on the new name; MySQL's RENAME TABLE would otherwise
		// place the table in the current database.
		b.append(getSchemaPrefix(table)).append(wrapIdentifierName(table, newName));

		return new SQLStatement(b.toString());
	}


	protected String getSqlType(Table.Field field)
	{
		switch(field.getType())
		{
			case Types.VARCHAR:
				return "VARCHAR";
			case Types.BLOB:
				// MEDIUMBLOB and MEDIUMTEXT hold up to 16 MB, more than plain BLOB and TEXT.
				return "MEDIUMBLOB";
			case Types.CLOB:
				return "MEDIUMTEXT";
			case Types.DOUBLE:
				return "DOUBLE";
			case Types.DATE:
				return "DATETIME";
			default:
				return super.getSqlType(field);
		}
	}

	protected String getCastFieldType(Table.Field sourceField, Table.Field destField)
	{
		StringBuffer b = new StringBuffer();
		// No CAST is built here. The copy expression is just the wrapped source column, so any
		// type change is left to MySQL's own conversion.
		b.append(wrapIdentifierName(sourceField.m_table, sourceField.m_fieldName));
		return b.toString();
	}

	public String generateDeleteByPKQuery(Table table)
	{
		StringBuffer b = new StringBuffer();

		// The table name has no schema prefix, and the one ? takes the primary key value.
		b.append("DELETE FROM ").append(wrapIdentifierName(table, table.m_tableName));
		b.append(" WHERE ").append(wrapIdentifierName(table, table.m_pkField.m_fieldName));
		b.append("=?");

		return b.toString();
	}

}
