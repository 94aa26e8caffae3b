/*
 * Inserts a note row holding a thing, a user and a creation time, then returns the new row's
 * identity.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

public class AddNote extends BaseStoredProcedure implements IStoredProcedure
{
	public AddNote( )
    {
    }

    public String getName()
	{
		return "spAddNote";
	}

    public String getPackageName()
    {
        return null;
    }

	/**
	 * Protected so that a subclass can change the statement; it must keep three parameters in the
	 * order thing, user, time.
	 */
	protected String getInsertSQL()
	{
		return "INSERT INTO TBLNOTE (IDTHING, IDTHINGUSER, CREATED) VALUES (?, ?, ?)";
	}

	
    public Object[] executeQuery(ISqlWorker sqlWorker, Object[] args, int[] argsInfo) throws java.sql.SQLException,
		ServerBusyException, DeadlockException
	{
		Integer idThing = (Integer)args[0];
		Integer idThingUser = (Integer)args[1];
		Number  dateTime = (Number)args[2];

		sqlWorker.executeUpdate(getInsertSQL(), new Object[]{ idThing, idThingUser, dateTime }, null, true);

		// The identity is read right after the insert on the same worker and returned as the only
		// element of the array.
		return new Object[] { new Integer(sqlWorker.getLastInsertedIdentity()) };
	}
}
