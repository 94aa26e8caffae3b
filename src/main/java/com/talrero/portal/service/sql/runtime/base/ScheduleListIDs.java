/*
 * Returns an open ResultSet with the type, id and versioned, inactive and deleted flags of every
 * thing that has a schedule row. The inner join leaves out things without a schedule row, and no
 * rows are filtered by the flags.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ScheduleListIDs extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() {
		return "spSchedule_listIDs";
	}

	public String getPackageName() {
		return null;
	}

	public ResultSet executeQuery( ISqlWorker con, Object[] param  ) throws SQLException, ServerBusyException, DeadlockException {

        return con.executeQuery(  "SELECT T.IDTHINGXTYPE, T.IDTHING, T.ISVERSIONED, T.ISINACTIVE, T.ISDELETED                 FROM TBLSCHEDULE S INNER JOIN TBLTHING T ON S.IDTHING=T.IDTHING" );
	}

}
