/*
 * Picks the next schedule due to run. It first resets status 2 back to 1 for rows whose TIMELOCKED
 * lies more than 60 TIMESTAMPDIFF units in the past. It then returns the id of the earliest row
 * whose TIMENEXT is before the given time and whose status is 1 or null.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ScheduleNext extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() {
		return "spSchedule_next";
	}

	public String getPackageName() {
		return null;
	}

	public Object[] executeQuery( ISqlWorker con, Object[] param, int[] arrayOut ) throws SQLException, ServerBusyException, DeadlockException {

        // release schedule locks that have been held too long
        con.executeUpdate( "UPDATE TBLSCHEDULE                 SET STATUS = 1                 WHERE {0}TIMESTAMPDIFF(2, CHAR("
                                                        + getDatabaseRuntime().getSqlTimestampFunction()+" - TIMELOCKED)) > 60 AND               STATUS = 2",
                                               null, new Object[] {con.getDatabaseRuntime().getSystemSchema()});
		final int TIME_NOW = 0;
        ResultSet rs = con.executeQuery(   "SELECT IDTHING                 FROM TBLSCHEDULE                 WHERE NOT (TIMENEXT IS NULL) AND                                   (TIMENEXT < ?) AND                                   (STATUS = 1 OR STATUS IS NULL)                 ORDER BY TIMENEXT OPTIMIZE FOR 1 ROWS",
                                                                new Object[] { (Number)param[TIME_NOW]},
                                                                null );

        // When no row is due, the single slot stays null. Only the first, earliest row is read,
        // which OPTIMIZE FOR 1 ROWS matches.
        Object[] result = new Object[1];
        if ( rs.next() ) {
            result[0] = new Integer(rs.getInt(1));
        }
        return result;
	}

}
