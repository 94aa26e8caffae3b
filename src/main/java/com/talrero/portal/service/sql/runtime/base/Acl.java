/*
 * Reads the access list of one thing: each TBLACL row for args[0] is joined to VWTHING on the
 * principal id, giving the principal's view columns followed by its GRANTED, DENIED and
 * EXCLUSIVE_RIGHT values, sorted by principal id. The inner join drops rows whose principal has no
 * VWTHING match.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class Acl extends BaseStoredProcedure implements IStoredProcedure
{
	public Acl( )
    {
    }

    public String getName()
	{
		return "spAcl";
	}

    public String getPackageName()
    {
        return null;
    }

	
    public ResultSet executeQuery(ISqlWorker sqlWorker, Object args[]) throws java.sql.SQLException, ServerBusyException,
		DeadlockException
	{
		Integer idThing = (Integer)args[0];

		return sqlWorker.executeQuery(
				"SELECT V.*, GRANTED, DENIED,EXCLUSIVE_RIGHT FROM TBLACL A "+
				"INNER JOIN VWTHING V ON V.IDTHING=IDTHINGPRINC "+
				"WHERE A.IDTHING = ? ORDER BY IDTHINGPRINC",
				new Object[]{ idThing }, null);
	}
}
