/*
 * Produces Oracle column types and tablespace clauses. The constructor reads the data and index
 * tablespace names once, from the newest COMPONENT_EVENT row. The three tablespace methods turn
 * those stored names into DDL suffixes, and each returns an empty string when its name is null.
 */
package com.talrero.portal.service.meta2.dbo.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * A coder implementation to support Oracle database servers.
 */
class OracleCoder extends BaseDBCoder
{
	/**
	 * These defaults stay in place when the query finds no row.
	 */
	String dataTablespace = "WEBMDATA";
	String indexTablespace = "WEBMINDX";

	public OracleCoder(DatabaseMetaData metaData, Connection conn) throws SQLException
	{
		super(metaData, conn);
		// If the query fails, the exception leaves the constructor, so no OracleCoder is built
		// without this lookup.
		readTablespaceInfo(conn);
	}

	protected void readTablespaceInfo(Connection conn) throws SQLException
	{
		Statement stmt = conn.createStatement();
		try
		{
			// The subquery picks the highest COMPONENT_EVENT_ID among the rows for the MWS and CDS
			// components, so only that one row's tablespaces are used.
			stmt.execute("SELECT TABLESPACE_DATA, TABLESPACE_INDEX FROM COMPONENT_EVENT " +
				"WHERE COMPONENT_EVENT_ID IN " +
				"(SELECT MAX(COMPONENT_EVENT_ID) FROM " +
				"COMPONENT_EVENT WHERE COMPONENT_CD in ('MWS','CDS'))");
			ResultSet rs = stmt.getResultSet();
			if (rs.next())
			{
				// NULL column values replace the defaults with null, which then yields no
				// tablespace clause.
				dataTablespace = rs.getString(1);
				indexTablespace = rs.getString(2);
			}
		}
		finally
		{
			// Under JDBC, closing the statement also closes its result set, so rs needs no close
			// of its own.
			stmt.close();
		}
	}

	protected String getDataTablespaceDef()
	{
		if (dataTablespace == null)
			return "";
		return " TABLESPACE " + dataTablespace;
	}

	protected String getIndexTablespaceDef()
	{
		if (indexTablespace == null)
			return "";
		return " TABLESPACE " + indexTablespace;
	}

	protected String getPKTablespaceDef()
	{
		if (indexTablespace == null)
			return "";
		// The primary key's index goes into the index tablespace; with the defaults this gives "
		// USING INDEX TABLESPACE WEBMINDX".
		return " USING INDEX TABLESPACE " + indexTablespace;
	}



	protected String getSqlType(Table.Field field)
	{
		switch(field.getType())
		{
			case Types.VARCHAR:
				return "VARCHAR2";
			case Types.BLOB:
				return "BLOB";
			case Types.CLOB:
				return "CLOB";
			default:
				return super.getSqlType(field);
		}
	}

	protected String getVarcharFiledSizeDDL(Table.Field field){
		StringBuffer b = new StringBuffer();
		// CHAR makes the length count characters rather than bytes; for example, size 50 gives
		// "(50 CHAR)".
		b.append("(").append(field.m_size).append(" CHAR)");
		return b.toString();
	}
}
