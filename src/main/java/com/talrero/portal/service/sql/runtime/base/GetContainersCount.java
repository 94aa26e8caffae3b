/*
 * Counts the TBLREL_CONTAINER rows whose item is idThing, optionally only those with a given
 * relation, and converts the count with getRecord.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GetContainersCount extends BaseStoredProcedure implements IStoredProcedure {

     /** @see com.talrero.portal.service.sql.IStoredProcedure#getName() */
    public String getName() {
         return "spGetContainersCount";
    }

     /** @see com.talrero.portal.service.sql.IStoredProcedure#getPackageName() */
    public String getPackageName() {
        return null;
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] params, int types[])  throws SQLException, ServerBusyException, DeadlockException {

		Integer idThing = (Integer)params[0];
		
        Integer idThingRel = (Integer)params[1];	//may be null!
        
		// The first placeholder is bound to whether idThingRel is null; ? < 1 also passes for 0 or
		// a negative value. So only a positive relation filters: for example, with 5, only rows
		// with IDTHINGREL 5 are counted.
		ResultSet rs = worker.executeQuery(	
			"SELECT COUNT(TBLREL_CONTAINER.IDTHINGCONTAINER) FROM TBLREL_CONTAINER " +
			"WHERE ((? = 1) OR (? < 1) OR (TBLREL_CONTAINER.IDTHINGREL = ?)) " +
			"AND (TBLREL_CONTAINER.IDTHINGITEM = ?)", 
			new Object[] {new Boolean(idThingRel == null), idThingRel, idThingRel, idThing},
			null);


		if (rs.next()) {

        	// The row is converted by getRecord using the caller's types array.
        	return getRecord(worker, rs, types);
        }
        
        return new Object[] {
        	null, null, null, null, null, null, null
		};
    }
}
