/*
 * Lists the access entries of one thing, with the principal's VWTHING columns plus its rights and
 * IDTYPEPRINC. It differs from Acl in two ways: IDTYPEPRINC is returned, and rows are ordered by
 * principal type descending. Entries of the same type therefore come together, and the database
 * decides the order within a type.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class AclView extends BaseStoredProcedure implements IStoredProcedure
{
	public AclView( )
    {
    }

    public String getName()
	{
		return "spAclView";
	}

    public String getPackageName()
    {
        return null;
    }

	
    public ResultSet executeQuery(ISqlWorker sqlWorker, Object args[]) throws java.sql.SQLException, ServerBusyException,
		DeadlockException
	{
		Integer idThing = (Integer)args[0];

        return sqlWorker.executeQuery("SELECT T.*, GRANTED, DENIED,EXCLUSIVE_RIGHT, IDTYPEPRINC FROM " +
                                      "  TBLACL A "+
                                      " INNER JOIN VWTHING T ON A.IDTHINGPRINC = T.IDTHING "+
                                      "WHERE  A.IDTHING = ? "+
                                      "ORDER BY IDTYPEPRINC DESC",
				new Object[]{ idThing }, null);
	}
}
