/*
 * Returns, in a one-element array, the IDTHING of the TBLSCHEDULE row with the earliest TIMENEXT
 * before the given time whose status is 1 or null. The slot stays null when no row is due.
 */
package com.talrero.portal.service.sql.runtime.mysql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ScheduleNext extends BaseStoredProcedure implements IStoredProcedure
{
	@Override
	public String getName()
	{
		return "spSchedule_next";
	}

	@Override
	public String getPackageName()
	{
		return null;
	}
	
	@Override
	public Object[] executeQuery(ISqlWorker worker, Object[] inParams, int[] inParamTypes) throws SQLException, ServerBusyException, DeadlockException
	{
		// First sets status 2 back to 1 on rows whose TIMELOCKED is more than 60 seconds old, so
		// the select below can pick those rows again.
		worker.executeUpdate("UPDATE TBLSCHEDULE SET " + getFieldName("STATUS") + " = 1 WHERE TIMESTAMPDIFF(SECOND, TIMELOCKED, CURRENT_TIMESTAMP) > 60 AND " + getFieldName("STATUS") + " = 2");
		Number now = (Number)inParams[0];
		
		String sql = "SELECT IDTHING FROM TBLSCHEDULE WHERE NOT (TIMENEXT IS NULL) AND  (TIMENEXT < ?) AND " +
				"\t(" + getFieldName("STATUS") + " = 1 OR " + getFieldName("STATUS") + " IS NULL)" +
				"  ORDER BY TIMENEXT";
		
		ResultSet rs = worker.executeQuery(sql,new Object[]{now},null);
		Object[] returnValue = new Object[1];
		// Only the first row, the one with the earliest TIMENEXT, is read.
		if (rs.next())
		{
			returnValue[0] = new Integer(rs.getInt(1));
		}
		return returnValue;
	}
}
