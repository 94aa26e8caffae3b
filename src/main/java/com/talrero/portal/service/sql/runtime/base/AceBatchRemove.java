/*
 * Removes one principal's TBLACL rows from every thing listed in TBLACEBATCH under a root id, and
 * returns the number of ACL rows deleted. The recursive build lists the root as its own child, so
 * the root's entry is removed too.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

public class AceBatchRemove extends BaseStoredProcedure implements IStoredProcedure
{
	public AceBatchRemove( )
    {
    }

    public String getName()
	{
		return "spAceBatchRemove";
	}

    public String getPackageName()
    {
        return null;
    }

	
    public int executeUpdate(ISqlWorker sqlWorker, Object args[]) throws java.sql.SQLException, ServerBusyException,
		DeadlockException
	{
		Integer idThing = (Integer)args[0];
		Integer idThingPrinc = (Integer)args[1];

		return sqlWorker.executeUpdate(
				"DELETE FROM TBLACL "+
				"WHERE IDTHING IN (SELECT IDTHINGCHILD FROM TBLACEBATCH B WHERE B.IDTHING = ?) "+
				"AND IDTHINGPRINC = ?",
				new Object[]{ idThing, idThingPrinc }, null);
	}
}
