/*
 * Applies one principal's rights to every thing listed in TBLACEBATCH under a root id, which
 * AceBatchCreateRecursive fills, so that batch must exist for the root before this runs. Existing
 * TBLACL rows for those children are updated in one statement, then one set-based insert adds rows
 * for the children that had none.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

public class AceBatchAddUpdate extends BaseStoredProcedure implements IStoredProcedure
{
	public AceBatchAddUpdate( )
    {
    }

    public String getName()
	{
		return "spAceBatchAddUpdate";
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
		Integer idTPThingPrinc = (Integer)args[2];
		
		String granted = (String)args[3];
		String denied = (String)args[4];
		String exclusiveRight = (String)args[5];

		sqlWorker.executeUpdate(
				"UPDATE TBLACL SET GRANTED = ?, " +
				"    DENIED = ?, " +
				"    EXCLUSIVE_RIGHT=? " +
				"WHERE IDTHING IN (SELECT IDTHINGCHILD FROM TBLACEBATCH B WHERE B.IDTHING = ?) " +
				"AND IDTHINGPRINC = ?",
				new Object[] { granted, denied, exclusiveRight, idThing, idThingPrinc }, null);
				
		// The NOT IN subquery skips children that already hold a row for this principal, so no
		// duplicates are added after the update. String.valueOf turns a null right into the text
		// "null" here, while the update above binds null as is.
		sqlWorker.executeUpdate(
				"INSERT INTO TBLACL (IDTHING, IDTHINGPRINC,   IDTYPEPRINC,   GRANTED,   DENIED,   EXCLUSIVE_RIGHT) " +
				"SELECT B.IDTHINGCHILD, ?, ?, ?, ?, ? FROM TBLACEBATCH B " +
				"WHERE B.IDTHING = ? AND " +
				"      B.IDTHINGCHILD NOT IN (SELECT A.IDTHING FROM TBLACL A WHERE A.IDTHINGPRINC = ?)",
				new Object[] { idThingPrinc, idTPThingPrinc, String.valueOf(granted), String.valueOf(denied), String.valueOf(exclusiveRight), idThing, idThingPrinc },
				null);

		return 1;
	}

}
