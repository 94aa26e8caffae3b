/*
 * DB2 version of the base coder. The constructor first takes name limits from the base, then reads
 * tablespace names from the newest COMPONENT_EVENT row with code MWS or CDS, and
 * getDataTablespaceDef appends them to CREATE TABLE. The overrides map DATE to TIMESTAMP, use
 * DB2's RENAME statement, wrap non-character sources in CHAR() when casting to VARCHAR, and
 * multiply field sizes by four for UTF-8.
 */
package com.talrero.portal.service.meta2.dbo.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * DB2Coder class, DB2-specific database related methods
 * 
 */
class DB2Coder extends BaseDBCoder
{
	/**
	 * These defaults stay when the query returns no row, and a returned row replaces all three.
	 */
	String dataTablespace = "WEBMDATA";
	String indexTablespace = "WEBMINDX";
	String blobTablespace = "WEBMBLOB";

	/*****************************************************************
	 * DB2-specific elements of subclass
	 *****************************************************************/

	public DB2Coder(DatabaseMetaData dbmd, Connection conn) throws SQLException
	{
		super(dbmd, conn);

		// The query is not caught, so if it fails, creating the coder fails with SQLException.
		readTablespaceInfo(conn); // read tablespaces where data (and index and blob) objects are located
	}

	protected void readTablespaceInfo(Connection conn) throws SQLException
    {
		Statement stmt = conn.createStatement();
		try {
			stmt.execute("SELECT TABLESPACE_DATA, TABLESPACE_INDEX, TABLESPACE_BLOB " +
                         "FROM COMPONENT_EVENT " +
                         "WHERE COMPONENT_EVENT_ID IN (SELECT MAX(COMPONENT_EVENT_ID) " +
                                                       "FROM COMPONENT_EVENT " +
                                                       "WHERE COMPONENT_CD in ('MWS','CDS'))");
			ResultSet rs = stmt.getResultSet();

			if (rs.next()) {
				this.dataTablespace = rs.getString(1);
				this.indexTablespace = rs.getString(2);
				this.blobTablespace = rs.getString(3);
			}

			// A null index or blob tablespace falls back to the data tablespace, so the clause
			// built below never holds "null" for them while the data tablespace is set.
			if (this.indexTablespace == null)
				this.indexTablespace = this.dataTablespace;
			if (this.blobTablespace == null)
				this.blobTablespace = this.dataTablespace;

		} finally {
			stmt.close(); // always close the statement
		}
    }

	/*****************************************************************
	 * Base coder overrides
	 *****************************************************************/

	protected String getDataTablespaceDef()
	{
		if (dataTablespace == null)
			return "";
		// With the defaults this gives " IN WEBMDATA INDEX IN WEBMINDX LONG IN WEBMBLOB".
		return " IN "+dataTablespace + " INDEX IN "+indexTablespace+" LONG IN "+blobTablespace;
	}

	protected SQLStatement getRenameTableDDL(Table t, String newName)
	{
		StringBuffer b = new StringBuffer();
		// generateUpgradeTableDDL calls this to give the temporary table back its original name.
		b.append("RENAME ").append(getSchemaPrefix(t)).append(wrapIdentifierName(t, t.m_tableName)).append(" TO ");
		b.append(wrapIdentifierName(t, newName));
		return new SQLStatement(b.toString());
	}

	protected String getSqlType(Table.Field field)
	{
		int type = field.getType();

		/*
		 * DATE fields are stored as TIMESTAMP
 		 */

		switch (type) {
			// No size here; getSingleFieldDDL and getCastFieldType append "(size)" themselves.
			case Types.VARCHAR : { return "VARCHAR"; }
			case Types.DATE : { return "TIMESTAMP"; }
			case Types.BLOB : { return "BLOB"; }
			case Types.CLOB : { return "CLOB"; }
		}

		return super.getSqlType(field);
	}

	protected String getCastFieldType(Table.Field sourceField, Table.Field destField)
	{
		StringBuffer b = new StringBuffer();

		b.append("CAST(");

		// Unlike the base, there is no CLOB case. With quote string ", an INTEGER field ID cast to
		// VARCHAR of size 40 gives CAST(CHAR("ID") AS VARCHAR(40)).
		if (sourceField.m_type != Types.VARCHAR && destField.m_type == Types.VARCHAR)
			b.append("CHAR(");

		b.append(wrapIdentifierName(sourceField.m_table, sourceField.m_fieldName));

		if (sourceField.m_type != Types.VARCHAR && destField.m_type == Types.VARCHAR)
			b.append(")");

		b.append(" AS ").append(getSqlType(destField));
		if (destField.m_type == Types.VARCHAR)
			b.append("(").append(destField.m_size).append(")");
		b.append(")");

		return b.toString();
	}

	public String generateDeleteByPKQuery(Table t)
	{
		StringBuffer b = new StringBuffer();

		b.append("DELETE FROM ").append(wrapIdentifierName(t, t.m_tableName));
		b.append(" WHERE ").append(wrapIdentifierName(t, t.m_pkField.m_fieldName)).append("=?");

		return b.toString();
	}

	/**
	 * Define field type and size, adjusting the size for UTF-8 data
	 */
	protected void defineFieldTypeAndSize(Table.Field f)
	{
		super.defineFieldTypeAndSize(f);

		/*
		 * Multiply the size by 4 so that strings of up to 4 bytes per
		 * character fit into the field
		 */
		if (!f.m_isSizeUTF8Adjusted) { // make adjustment only on first call
			// Takes the larger of the two sizes; for example 50 becomes 200. The flag stops a
			// second initTable pass from multiplying again.
			f.m_size = 4*(f.m_size > f.m_mappedPropertySize ? f.m_size : f.m_mappedPropertySize);
			f.m_isSizeUTF8Adjusted = true;
		}
	}
}
