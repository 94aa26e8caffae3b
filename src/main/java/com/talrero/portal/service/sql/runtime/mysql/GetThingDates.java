/*
 * Reads CREATED, MODIFIED and IDTHINGMODIFIEDBY of the TBLTHING row whose IDTHING is the first
 * parameter, and passes that row with the given parameter types to getRecord, which forms the
 * returned array.
 */
package com.talrero.portal.service.sql.runtime.mysql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GetThingDates extends BaseStoredProcedure implements IStoredProcedure
{
	@Override
	public String getName()
	{
		return "spGetThingDates";
	}

	@Override
	public String getPackageName()
	{
		return null;
	}
	
	@Override
	public Object[] executeQuery(ISqlWorker worker, Object[] inParams, int[] inParamTypes) throws SQLException, ServerBusyException, DeadlockException
	{
		Integer idThing = (Integer)inParams[0];
		ResultSet rs = worker.executeQuery("SELECT CREATED, MODIFIED, IDTHINGMODIFIEDBY FROM TBLTHING WHERE IDTHING = ?",new Object[]{idThing},null);
		// The cursor starts before the first row, so it is moved once before getRecord reads it.
		rs.next();
		return getRecord(worker, rs, inParamTypes);
	}
}
