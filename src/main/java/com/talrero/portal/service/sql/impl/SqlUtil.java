/*
 * Helpers around JDBC results. They read BLOB and CLOB columns fully into memory and copy a result
 * set into a detached CachedRowSet. They also read the database time through a stored procedure on
 * an ISqlWorker and classify SQL errors by server type.
 */
package com.talrero.portal.service.sql.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.StringTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.slf4j.Logger;

public class SqlUtil {

  private static Logger logger = LoggingUtils.getLogger("sqlDebug", SqlUtil.class);

  public static byte[] getBlob(ResultSet rs, int columnIdx, int serverType) throws SQLException {
    // A SQL NULL gives a null stream and so a null result; read failures are rethrown as
    // SQLException keeping only the message.
    InputStream is = rs.getBinaryStream(columnIdx);
    if (is != null) {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      try {
        FileUtil.copyStream(is,os);
      } catch (IOException e) {
        logger.error(e.getMessage(), e);
        throw new SQLException(e.getMessage());
      }
      return os.toByteArray();
    }
    else
      return null;
  }

  public static String getClob(ResultSet rs, int columnIdx, int serverType) throws SQLException {
    // On MSSQL the column is read as a plain string; other server types go through the character
    // stream, where a SQL NULL yields null.
    if ( serverType == ISqlWorker.SERVERTYPE_MSSQL) {
      return rs.getString(columnIdx);
    }

    Reader is = rs.getCharacterStream(columnIdx);
    if (is != null) {
      try {
        return StringTools.loadStringFromReader(is);
      } catch (IOException e) {
        logger.error(e.getMessage(), e);
        throw new SQLException(e.getMessage());
      }
    }
    else
      return null;
  }

  public static ResultSet getCachedResultSet(ResultSet source) throws SQLException {
    ResultSetMetaData meta = source.getMetaData();
    int columns = meta.getColumnCount();

    // Every column is checked before copying, so a BLOB or CLOB column or a null label fails fast
    // with no rows read from the source.
    for (int i = 1; i <= columns; ++i ) {
      int type = meta.getColumnType(i);
      if ( type == Types.BLOB || type == Types.CLOB )
        throw new SQLException("ResultSet contains BLOB/CLOB columns. Could not be processed");
      String columnLabel = meta.getColumnLabel(i);
      if(columnLabel == null){
        throw new SQLException("ResultSet contains null labeled columns. Could not be processed");
      }
    }

    CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
    crs.populate(source);
    // populate reads the source to its end; rewinding the copy lets callers iterate it from the
    // first row with next().
    crs.beforeFirst();

    return crs;
  }

  public static Date getDBTime(ISqlWorker worker) throws Exception {
    // The first OUT value is taken as milliseconds since the epoch; the cast from Object unboxes
    // it, so it must be a Long or a ClassCastException follows.
    long dbTimeMillis = (long)worker.executeQueryProcOut("spJMSGetSqlTime", new Object[] {"", "UTC" }, null)[0];
    return new Date(dbTimeMillis);
  }

  public static long getTimestampAsLong(ISqlWorker worker) throws Exception {
    return (long)worker.executeQueryProcOut("spJMSGetSqlTime", new Object[0], null)[0];
  }

  public static boolean isConstraintViolationError(ISqlWorker worker, SQLException e) {
    // Only MSSQL and Oracle are recognized; for any other server type this returns false whatever
    // the error code.
    return (worker.getServerType() == ISqlWorker.SERVERTYPE_MSSQL && e.getErrorCode() == 2601) ||
        (worker.getServerType() == ISqlWorker.SERVERTYPE_ORACLE && e.getErrorCode() == 1);
  }
}
