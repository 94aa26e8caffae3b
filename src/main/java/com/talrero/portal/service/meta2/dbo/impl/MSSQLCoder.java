/*
 * Supplies SQL Server column type names for JDBC types and builds table renames through the
 * sp_rename system procedure, leaving all other types and statements to BaseDBCoder.
 */
package com.talrero.portal.service.meta2.dbo.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A coder implementation to support Microsoft SQL database servers.
 */
class MSSQLCoder extends BaseDBCoder
{

	public MSSQLCoder(DatabaseMetaData metaData, Connection conn) throws SQLException
	{
		super(metaData, conn);
	}

	protected SQLStatement getRenameTableDDL(Table table, String newName)
	{
		StringBuffer b = new StringBuffer();

		// The names are passed unwrapped inside N'...' Unicode string literals, because sp_rename
		// takes them as string arguments; 'OBJECT' names the kind of object being renamed.
		b.append("EXECUTE sp_rename N'").append(getSchemaPrefix(table)).append(table.m_tableName).append("', N'");
		b.append(newName).append("', 'OBJECT'");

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
				return "NTEXT";
			case Types.DATE:
				return "DATETIME";
                        // Unlike the other cases, this type name carries its own length of one
                        // character.
                        case Types.CHAR:
                            return "NVARCHAR(1)";
			default:
				return super.getSqlType(field);
		}
	}
}
