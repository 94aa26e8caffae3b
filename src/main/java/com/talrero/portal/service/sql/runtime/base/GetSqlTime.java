/*
 * Asks the database for its current local or UTC time and returns it as epoch milliseconds. The
 * timestamp function comes from the worker's database runtime and is put into a query against one
 * TBLTYPE row.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;

public class GetSqlTime
  extends BaseStoredProcedure
{
  public static final String NAME = "spJMSGetSqlTime";
  public static final String UTC_TZ = "UTC";
  private static final String QUERY = "SELECT %s FROM TBLTYPE WHERE IDTYPE = 1";
  
  public Object[] executeQuery(ISqlWorker worker, Object[] arguments, int[] outTypes) throws SQLException, ServerBusyException, DeadlockException
  {
	// UTC is chosen only when a second argument equals "UTC"; with one argument, or any other
	// value, the local function is used.
	boolean useUTC = (arguments.length > 1) && (arguments[1].equals(UTC_TZ));
    IDatabaseRuntime dbr = worker.getDatabaseRuntime();
	String func = useUTC ? dbr.getSqlUtcTimestampFunction() : dbr.getSqlTimestampFunction();
    
	ResultSet rs = worker.executeQuery(String.format(QUERY, new Object[] { func }));
    if (rs.next())
    {
      // The Calendar passed to getTimestamp sets the zone JDBC reads the value in, so a UTC result
      // is read as UTC.
      Calendar calendar = useUTC ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
      return new Object[] {rs.getTimestamp(1, calendar).getTime() };
    }
    // A value of -1 signals that the query returned no row.
    return new Object[] { Long.valueOf(-1L) };
  }
  
  public String getName()
  {
    return NAME;
  }
}
