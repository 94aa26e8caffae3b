/*
 * Runs a stored procedure through a short-lived worker, and writes result set rows to a logger at
 * debug level.
 */
package com.talrero.portal.service.sql.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.rtl.debug.DebugException;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcUtil
{
  private static Logger logger = LoggerFactory.getLogger(JdbcUtil.class);

  public static ResultSet executeStoredProc(String sqlProcName, Object[] anArgs)
  {
    // An empty or null procedure name is logged and rejected with a DebugException before any
    // worker is created.
    if (StringTools.isEmpty(sqlProcName)) {
      String msg = "executeStoredProc: null procedure name";
      logger.error(msg);
      throw new DebugException(msg);
    }

    if(logger.isDebugEnabled())
    	logger.debug("executeStoredProc -> executing \"" + sqlProcName + "\" with queryParams: {}",StringTools.toString(anArgs));

    // Try-with-resources closes the worker once the result is returned; any exception, including
    // one from creating the worker, is logged and turned into a null result.
    try (ISqlWorker worker = DataManager.createWorker()) 
    {
      return worker.executeQueryProcResult(sqlProcName, anArgs);
    } catch (Exception exc) 
    {
    	logger.error(exc.getMessage(), exc);
      return null;
    }
  }

  public static void logResultSet(ResultSet rs, PrintStream writer)
    throws SQLException
  {

  }

  public static void logResultSet(ResultSet rs, Logger logger)
    throws SQLException
  {
    ResultSetMetaData meta = rs.getMetaData();

    int rIndex = 0;
    // Reads from the current cursor position to the end, so the result set is consumed afterwards;
    // rIndex only advances while debug logging is on.
    while (rs.next()) {
		if(logger.isDebugEnabled())
			logger.debug("---------------- record # " + rIndex++ + "----------------");

      for(int i = 1; i <= meta.getColumnCount(); i++) {
        String colName = meta.getColumnLabel(i);
        String value = rs.getString(i);
		if(logger.isDebugEnabled())
			logger.debug(colName + ": " + value);
      }
    }
  }

}
