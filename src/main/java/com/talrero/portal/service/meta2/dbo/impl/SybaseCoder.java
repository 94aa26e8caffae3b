package com.talrero.portal.service.meta2.dbo.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A coder implementation to support the Sybase database server.
 */
class SybaseCoder extends BaseDBCoder
{

	public SybaseCoder(DatabaseMetaData metaData, Connection conn) throws SQLException
	{
		super(metaData, conn);

		// reserve room for the identifier quotes on both sides of a name
        int adjustLen = m_identifierQuoteString.length() * 2;

        m_maxTableNameLen -= adjustLen;
        m_maxFieldNameLen -= adjustLen;
        m_maxKeyNameLen -= adjustLen;
	}

	protected SQLStatement getRenameTableDDL(Table table, String newName)
	{
		StringBuffer b = new StringBuffer();

		b.append("EXECUTE sp_rename N'").append(getSchemaPrefix(table)).append(table.m_tableName).append("', N'");
		b.append(newName).append("'");

		return new SQLStatement(b.toString());
	}


	protected String getSqlType(Table.Field field)
	{
		switch(field.getType())
		{
			case Types.VARCHAR:
				return "NVARCHAR";
			case Types.BLOB:
				return "IMAGE";
			case Types.CLOB:
				return "TEXT";
			case Types.DATE:
				return "DATETIME";
			default:
				return super.getSqlType(field);
		}
	}

	// No foreign key DDL or triggers are generated for Sybase.
	public SQLStatement generateCreateFKsDDL(Table table)
	{
		return null;
	}

	public SQLStatement generateDropFKTriggersDDL(Table table)
	{
		return null;
	}

	public SQLStatement generateFKTriggersDDL(Table table)
	{
		return null;
	}
}
