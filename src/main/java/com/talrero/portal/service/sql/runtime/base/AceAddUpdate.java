/*
 * Sets the GRANTED, DENIED and EXCLUSIVE_RIGHT values of one TBLACL row for a thing and a
 * principal, and creates the row when none exists. executeUpdate tries an UPDATE keyed on IDTHING
 * and IDTHINGPRINC first, and runs an INSERT only when that update touched zero rows.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

public class AceAddUpdate extends BaseStoredProcedure implements IStoredProcedure
{
	public AceAddUpdate( )
    {
    }

    public String getName()
	{
		return "spAceAddUpdate";
	}

    public String getPackageName()
    {
        return null;
    }

	/**
	 * args holds, in order, the thing id, principal id, principal type id and the three right
	 * strings. The principal type is written only by the insert, so an existing row keeps its
	 * IDTYPEPRINC.
	 */
	public int executeUpdate(ISqlWorker sqlWorker, Object args[]) throws java.sql.SQLException, ServerBusyException,
		DeadlockException
	{
		Integer idThing = (Integer)args[0];
		Integer idThingPrinc = (Integer)args[1];
		Integer idTPThingPrinc = (Integer)args[2];
		String granted = (String)args[3];
		String denied = (String)args[4];
		String exclusiveRight = (String)args[5];

		int updated =
			sqlWorker.executeUpdate(
				"UPDATE TBLACL SET GRANTED=?, " +
				"    DENIED=?, " +
				"    EXCLUSIVE_RIGHT=? " +
				"WHERE IDTHING = ? AND " +
				"      IDTHINGPRINC = ?",
				new Object[] {
					granted,
					denied,
					exclusiveRight,
					idThing,
					idThingPrinc },
					null);
		// update returns the number of rows affected; insert if there were none
		if(updated == 0)
		updated = sqlWorker.executeUpdate(
				"INSERT INTO TBLACL"+
				" (IDTHING, IDTHINGPRINC, IDTYPEPRINC, GRANTED, DENIED, EXCLUSIVE_RIGHT)" +
				" VALUES (?,?,?,?,?,?)",
				new Object[] { idThing, idThingPrinc,idTPThingPrinc,granted,denied,exclusiveRight},
				null);

        // Returns 1 whether the row was updated or inserted; the row counts are not passed back.
        return 1;
	}

}
