/*
 * Loads one thing's schedule settings: its id, interval, time-at, event name and next run time.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ScheduleLoad extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() {
		return "spSchedule_load";
	}

	public String getPackageName() {
		return null;
	}

	public Object[] executeQuery( ISqlWorker con, Object[] param, int[] arrayOut ) throws SQLException, ServerBusyException, DeadlockException {

        final int ID = 0;
        // The right outer join keeps the row whenever the thing exists, so a thing with no
        // schedule yields its id with the four schedule columns null.
        ResultSet rs = con.executeQuery(  "SELECT T.IDTHING, TIMEINTERVAL, TIMEAT, EVENTNAME, TIMENEXT         FROM TBLSCHEDULE S              RIGHT OUTER JOIN TBLTHING T ON S.IDTHING=T.IDTHING         WHERE T.IDTHING = ?",
                                                                    new Object[] {(Integer)param[ID]},
                                                                    null );

        if ( rs.next() )
            return getRecord( con, rs, arrayOut );

        // When the thing itself is missing, five nulls are returned, one for each selected column.
        return new Object[5];
	}

}
