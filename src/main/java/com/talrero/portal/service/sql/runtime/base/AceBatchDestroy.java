/*
 * Deletes every TBLACEBATCH row stored under the root id in args[0] and returns the number of rows
 * removed. This clears the list that AceBatchCreateRecursive builds and the other batch procedures
 * read.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

public class AceBatchDestroy extends BaseStoredProcedure implements IStoredProcedure
{
	public AceBatchDestroy( )
    {
    }

    public String getName()
	{
		return "spAceBatchDestroy";
	}

    public String getPackageName()
    {
        return null;
    }

    public int executeUpdate(ISqlWorker sqlWorker, Object args[]) throws java.sql.SQLException, ServerBusyException,
		DeadlockException
	{
		return sqlWorker.executeUpdate("DELETE FROM TBLACEBATCH WHERE IDTHING = ?", new Object[]{ (Integer)args[0] }, null);
	}
}
