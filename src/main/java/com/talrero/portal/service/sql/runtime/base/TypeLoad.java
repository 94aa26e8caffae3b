/*
 * Loads every TBLTYPE row as IDTYPE, NAME and IDTHINGXTYPE, ordered by IDTYPE, and returns the
 * open ResultSet.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TypeLoad extends BaseStoredProcedure
{

	public String getName()
	{
		return "spTypeLoad";
	}

	/**
	 * The args are not used, because the query takes no parameters.
	 */
	public ResultSet executeQuery(ISqlWorker worker, Object[] args)
			throws SQLException, ServerBusyException,
			DeadlockException
	{
		return worker
				.executeQuery("SELECT IDTYPE, NAME, IDTHINGXTYPE FROM TBLTYPE ORDER BY IDTYPE");
	}
}
