/*
 * Decides whether an item sits directly in a container whose tree key starts with the given
 * container's tree key under the same relation. The answer is returned as a one-element Boolean
 * array.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GetContainerIsDesc extends BaseStoredProcedure implements IStoredProcedure {

     /** @see com.talrero.portal.service.sql.IStoredProcedure#getName() */
    public String getName() {
         return "spGetContainerIsDesc";
    }

     /** @see com.talrero.portal.service.sql.IStoredProcedure#getPackageName() */
    public String getPackageName() {
        return null;
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] params, int types[])  throws SQLException, ServerBusyException, DeadlockException {

		Integer idThingCont = (Integer)params[0];
		Integer idThingItem = (Integer)params[1];
		Integer idThingRel = (Integer)params[2];
		
		Boolean isDesc = Boolean.FALSE;

		ResultSet rs = worker.executeQuery(	
			"SELECT TREEKEY FROM TBLTREE WHERE IDTHING = ? AND IDTHINGREL = ?",
			new Object[] {idThingCont, idThingRel}, null);
			
		// If the container has no tree row, the result stays FALSE.
		if (rs.next()) {
			
			String treeKey = rs.getString(1);
			
			rs = worker.executeQuery(
				"SELECT T.IDTHING " +
				"FROM TBLREL_CONTAINER C "+
				"INNER JOIN TBLTREE T ON C.IDTHINGCONTAINER = T.IDTHING "+
				"WHERE C.IDTHINGITEM = ? AND T.TREEKEY LIKE ? AND T.IDTHINGREL = ?", 
				new Object[] {idThingItem, treeKey==null? null : treeKey.concat("%"), idThingRel}, null);

	        if (rs.next()) {
	        	isDesc = Boolean.TRUE;
	        }
		}
		
		return new Object[] { isDesc };
    }
}
