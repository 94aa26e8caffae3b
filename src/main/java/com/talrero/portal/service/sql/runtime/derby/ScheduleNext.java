package com.talrero.portal.service.sql.runtime.derby;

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
    // Shared procedure name with the mssql variant; the two differ only in SQL dialect.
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
    String queryString1 = ""+
        "UPDATE tblSchedule\n"+
        "                SET status = 1\n"+
        "                WHERE {fn timestampdiff(SQL_TSI_SECOND, timeLocked, current_timestamp)} > 60 AND\n"+
        "              status = 2";
    // Runs first so items whose lock expired become eligible for the select below in the same
    // call.
    worker.executeUpdate(queryString1);

    // Get the earliest schedule item due before the given time
    Number now = (Number) arguments[0];
    // Status 2 marks a locked item; only unlocked items (1 or null) with a due time strictly
    // before the argument qualify, earliest first.
    String queryString2 = ""+
        "SELECT idThing\n"+
        "                FROM tblSchedule\n"+
        "                WHERE NOT (timeNext IS null) AND\n"+
        "                                  (timeNext < ?) AND\n"+
        "                                  (status = 1 OR status IS NULL)\n"+
        "                ORDER BY timeNext";
    Object[] objects = new Object[] {now};
    // The argument must be numeric and comparable with timeNext; the select does not lock the item
    // it returns.
    ResultSet result = worker.executeQuery(queryString2, objects, null);

    // compose return

    Object[] results = new Object[1];

    // Only the first row is read, so ordering by timeNext picks the earliest due item. With no
    // row, results[0] stays null.
    if (result.next())
      results[0] = new Integer(result.getInt(1));  // set return value

    // Always a one-element array; a caller must treat a null element as nothing due.
    return results;
  }
}
