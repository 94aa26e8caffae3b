/*
 * Stores a schedule's interval, time-at and event name, updating the existing TBLSCHEDULE row
 * where one exists and inserting a new row otherwise.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class ScheduleSave extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() { return "spSchedule_save"; }
	public String getPackageName() { return null; }

	public int executeUpdate( ISqlWorker con, Object[] param  ) throws SQLException, ServerBusyException, DeadlockException {

        final int ID = 0;
        final int TINT = 1;
        final int TAT = 2;
        final int EVENT = 3;
        int i=0;
        try {
	        // Each field gets a flag and a value. A flag of 1, sent when the argument is null,
	        // makes its CASE keep the stored column, so null means leave unchanged. Example: an
	        // interval of null and an event of x leave TIMEINTERVAL as it is and set EVENTNAME to
	        // x. ISqlWorker.CHAR_NULL fills the value slot for skipped fields.
	        i = con.executeUpdate( "UPDATE TBLSCHEDULE SET TIMEINTERVAL = CASE WHEN ? = 1 THEN TIMEINTERVAL ELSE ? END, " +
	                "TIMEAT       = CASE WHEN ? = 1 THEN TIMEAT ELSE ? END, " +
	                "EVENTNAME    = CASE WHEN ? = 1 THEN EVENTNAME ELSE ? END "+
	                "WHERE IDTHING = ?",
	
	                                    new Object[] { (param[TINT] == null ? 1 : 0), (param[TINT] == null ?
	                                            ISqlWorker.CHAR_NULL : (String)param[TINT]),
	                                             (param[TAT] == null ? 1 : 0), (param[TAT] == null ? ISqlWorker.CHAR_NULL : (String)param[TAT]),
	                                             (param[EVENT] == null ? 1 : 0), (param[EVENT] == null ? ISqlWorker.CHAR_NULL : (String)param[EVENT]), (Integer)param[ID]},
	                                                null );
	
	        // An update count of 0 means no row has this id yet, so a new row is inserted. In the
	        // insert, null arguments are written as nulls instead of being skipped.
	        if ( i == 0 )
	            i = con.executeUpdate(  "INSERT INTO TBLSCHEDULE (IDTHING, TIMEINTERVAL, TIMEAT, EVENTNAME) " +
	                                            "VALUES (?,?,?,?)",
	                                            new Object[] {(Integer)param[ID],(String)param[TINT],(String)param[TAT],(String)param[EVENT]}, null );
        } catch (SQLException sqlex){sqlex.printStackTrace(); throw sqlex;}
        return 0;
    }
}
