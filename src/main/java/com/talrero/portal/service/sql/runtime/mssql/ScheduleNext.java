package com.talrero.portal.service.sql.runtime.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The ScheduleNext stored procedure.
 *
 * This class extends the auto-generated code
 * front-end. The front-end code provides the
 * IStoredProcedure interface implementation.
 * This back-end code provides extensions and
 * overridings to meet the needs of this particular
 * database engine.
 */
public class ScheduleNext extends BaseStoredProcedure implements IStoredProcedure
{
  /**
   * Returns the procedure name.
   *
   * @return The procedure name.
   */
  public String getName ()
  {
    return "spSchedule_next";
  }

  /**
   * Returns the package name.
   *
   * @return The package name.
   */
  public String getPackageName ()
  {
    return null;
  }


  /**
   * Executes the query.
   *
   * @param worker The SQL worker.
   * @param arguments The array of arguments.
   * @param sizes The given sizes.
   * 
   * @return The array of results.
   */
  public Object[] executeQuery (ISqlWorker worker, Object[] arguments, int[] sizes)
    throws SQLException, ServerBusyException, DeadlockException
  {
    // release schedule items that have been locked for more than 60 seconds

    String queryString1 = "" +
        "UPDATE TBLSCHEDULE " +
        "                SET STATUS = 1 " +
        "                WHERE DATEDIFF(SECOND, TIMELOCKED, GETDATE()) > 60 AND " +
        "              STATUS = 2";
    // Returns locked items older than 60 seconds to status 1 before selecting, so stale locks do
    // not block scheduling.
    worker.executeUpdate(queryString1);

    // Get the earliest schedule item due before the given time
    Number now = (Number) arguments[0];

    // TOP 1 with ORDER BY picks the single earliest item due strictly before the given time, among
    // unlocked ones only.
    String queryString2 = "" +
        "SELECT TOP 1 IDTHING " +
        "                FROM TBLSCHEDULE " +
        "                WHERE NOT (TIMENEXT IS NULL) AND " +
        "                                  (TIMENEXT < ?) AND " +
        "                                  (STATUS = 1 OR STATUS IS NULL) " +
        "                ORDER BY TIMENEXT";
    Object[] objects = new Object[] {now};
    ResultSet result = worker.executeQuery(queryString2, objects, null);

    // compose return

    Object[] results = new Object[1];

    // With no row, results[0] stays null; the array always has one element.
    if (result.next())
      results[0] = new Integer(result.getInt(1));  // set return value

    return results;
  }
}
