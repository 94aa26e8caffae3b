/*
 * Generates Apache Derby DDL and DML text by overriding parts of BaseDBCoder: a RENAME TABLE
 * statement, a map from JDBC types to column types that falls back to the base class, a CAST
 * expression for copying a column into a field of another type, and a single-row delete by primary
 * key. Every identifier goes through wrapIdentifierName, so quoting follows the base class rules.
 */
package com.talrero.portal.service.meta2.dbo.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A coder implementation to support the Apache Derby database server.
 */
class DerbyCoder extends BaseDBCoder
{

	public DerbyCoder(DatabaseMetaData metaData, Connection conn) throws SQLException
	{
		super(metaData, conn);
	}

	protected SQLStatement getRenameTableDDL(Table table, String newName)
	{
		StringBuffer b = new StringBuffer();

		// Only the old name gets the schema prefix, because Derby's RENAME TABLE takes an
		// unqualified new name.
		b.append("RENAME TABLE ").append(getSchemaPrefix(table)).append(wrapIdentifierName(table, table.m_tableName)).append(" TO ");
		b.append(wrapIdentifierName(table, newName));

		return new SQLStatement(b.toString());
	}


	protected String getSqlType(Table.Field field)
	{
		switch(field.getType())
		{
			case Types.VARCHAR:
				return "VARCHAR";
			case Types.BLOB:
				return "BLOB";
			case Types.CLOB:
				return "CLOB";
			case Types.BIGINT:
				return "BIGINT";
			// JDBC DATE is stored as TIMESTAMP rather than DATE.
			case Types.DATE:
				return "TIMESTAMP";
			case Types.INTEGER:
				return "INT";
			case Types.SMALLINT:
				return "SMALLINT";
			default:
				return super.getSqlType(field);
		}
	}

	protected String getCastFieldType(Table.Field sourceField, Table.Field destField)
	{
		StringBuffer b = new StringBuffer();
		b.append("CAST(");
		// The CHAR() wrap is added only when a non-VARCHAR column becomes VARCHAR. For example, an
		// INTEGER column age copied into a VARCHAR field of size 10 gives CAST(CHAR(age) AS
		// VARCHAR(10)), with age wrapped.
		if (sourceField.m_type != Types.VARCHAR &&
			destField.m_type == Types.VARCHAR)
		{
			b.append("CHAR(");
		}
		b.append(wrapIdentifierName(sourceField.m_table, sourceField.m_fieldName));
		if (sourceField.m_type != Types.VARCHAR &&
			destField.m_type == Types.VARCHAR)
		{
			b.append(")");
		}
		b.append(" AS ").append(getSqlType(destField));
		// Only VARCHAR targets get a length; other targets use the getSqlType name alone.
		if (destField.m_type == Types.VARCHAR)
		{
			b.append("(").append(destField.m_size).append(")");
		}
		b.append(")");
		return b.toString();
	}

	public String generateDeleteByPKQuery(Table table)
	{
		StringBuffer b = new StringBuffer();

		// The table name has no schema prefix, and the single ? is bound to the primary key value,
		// so the table must have m_pkField set.
		b.append("DELETE FROM ").append(wrapIdentifierName(table, table.m_tableName));
		b.append(" WHERE ").append(wrapIdentifierName(table, table.m_pkField.m_fieldName));
		b.append("=?");

		return b.toString();
	}
}
