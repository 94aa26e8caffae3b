/*
 * Returns [hasChildren, count, depth] for one thing, reading the flag and count from TBLTHING and
 * the depth from TBLTREE. The defaults FALSE, 0 and 0 are returned when a row is missing.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GetContainerInfo extends BaseStoredProcedure implements IStoredProcedure {

     /** @see com.talrero.portal.service.sql.IStoredProcedure#getName() */
    public String getName() {
         return "spGetContainerInfo";
    }

     /** @see com.talrero.portal.service.sql.IStoredProcedure#getPackageName() */
    public String getPackageName() {
        return null;
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] params, int types[])  throws SQLException, ServerBusyException, DeadlockException {

		Integer idThing = (Integer)params[0];
		
		Boolean hasChildren = Boolean.FALSE;
		Integer count = new Integer(0);
		Integer depth = new Integer(0);

		ResultSet rs = worker.executeQuery(	
			"SELECT HASCHILDREN, COUNTCHILDREN, IDTYPE FROM TBLTHING " +
        	"WHERE IDTHING = ?", new Object[] {idThing}, null);
        
        if (rs.next()) {
        	// Per JDBC, a null column reads as false or 0 here.
        	hasChildren = new Boolean(rs.getBoolean(1));
        	count = new Integer(rs.getInt(2));

			Integer type = new Integer(rs.getInt(3));
			// IDTYPE 3 selects relation 6; every other type selects 5.
			Integer rel = 
				(type.intValue() == 3) ? new Integer(6) : new Integer(5);

	        rs = worker.executeQuery(
				"SELECT DEPTH FROM TBLTREE WHERE IDTHING = ? AND IDTHINGREL = ?",
				new Object[] {idThing, rel}, null);
	        
	        // With no TBLTREE row for that relation, depth stays 0 while the first two values are
	        // kept.
	        if (rs.next()) {
	        	depth = new Integer(rs.getInt(1));
	        }
	    }
	    
		return new Object[] {
			hasChildren, 
			count,
			depth
		};
    }
}
