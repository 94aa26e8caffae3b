/*
 * Copies the ACL entries and the TBLPOLICY links of one thing onto another inside a single
 * transaction. On any exception both copies are rolled back before the error is passed to
 * throwException.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

public class AclCopy extends BaseStoredProcedure implements IStoredProcedure
{
	public AclCopy( )
    {
    }

    
    public String getName()
	{
		return "spAclCopy";
	}

    public String getPackageName()
    {
        return null;
    }

    
    public int executeUpdate(ISqlWorker sqlWorker, Object args[]) throws java.sql.SQLException, ServerBusyException,
		DeadlockException
	{
		Integer idThingFrom = (Integer)args[0];
		Integer idThingTo = (Integer)args[1];

		sqlWorker.beginTran();
		try {
			// The target id is not a bound parameter. It is passed as a string in the third
			// argument, which goes with the {0} placeholder, while the source id is bound to the
			// ?.
			sqlWorker.executeUpdate(
					"INSERT INTO TBLACL SELECT {0}, IDTYPEPRINC, IDTHINGPRINC, GRANTED, DENIED, '''' FROM TBLACL WHERE IDTHING = ?",
					new Object[]{ idThingFrom },
					new Object[]{ String.valueOf(idThingTo) });

			sqlWorker.executeUpdate(
					"INSERT INTO TBLPOLICY SELECT {0}, IDTHINGPOLICY FROM TBLPOLICY WHERE IDTHINGITEM = ?",
					new Object[]{ idThingFrom },
					new Object[]{ String.valueOf(idThingTo) });

			sqlWorker.commitTran();
		}
		catch(Exception e) {
			sqlWorker.rollbackTran();
			throwException(e);
		}
        return 1;
	}
}
