/*
 * Lists the things that define xtypes for one type by joining TBLTHING to TBLXTYPE on IDTHING. It
 * returns each thing's xtype, id, versioned, inactive and deleted columns, ordered by thing id.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TypeListXTypes extends BaseStoredProcedure implements
		IStoredProcedure
{

	public String getName()
	{
		return "spTypeListXTypes";
	}

	public String getPackageName()
	{
		return null;
	}

	public ResultSet executeQuery(ISqlWorker worker, Object[] args)
			throws SQLException, ServerBusyException,
			DeadlockException
	{
		// The args array is bound unchanged as the query parameters, so args[0] must be the type
		// id matched against X.IDTYPE. The padded literals only add spaces between the SQL
		// clauses.
		return worker.executeQuery("SELECT T.IDTHINGXTYPE, T.IDTHING, T.ISVERSIONED, T.ISINACTIVE, "
				+ "T.ISDELETED" + "         FROM TBLTHING T"
				+ "             INNER JOIN TBLXTYPE X ON T.IDTHING = X.IDTHING"
				+ "         WHERE X.IDTYPE = ?" + "         ORDER BY T.IDTHING",
				args, null);
	}
}
