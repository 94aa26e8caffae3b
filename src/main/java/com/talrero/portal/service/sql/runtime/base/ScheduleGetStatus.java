/*
 * Reads the status column of one schedule row and returns it as an array; the column name is
 * resolved through getFieldName.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ScheduleGetStatus extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() {
		return "spSchedule_GetStatus";
	}

	public String getPackageName() {
		return null;
	}

	public Object[] executeQuery( ISqlWorker con, Object[] param, int[] arrayOut ) throws SQLException, ServerBusyException, DeadlockException {

        final int ID = 0;
        ResultSet rs = con.executeQuery(  "SELECT " + getFieldName("STATUS") +" FROM TBLSCHEDULE WHERE IDTHING = ?",
                                                                    new Object[] {(Integer)param[ID]},
                                                                    null );

        // When there is no TBLSCHEDULE row for the id, the result is a one-element array holding
        // null, one slot for the single selected column.
        if ( rs.next() )
            return getRecord( con, rs, arrayOut );

        return new Object[1];
	}

}
