/*
 * Decides whether an item sits, under a given relation, in a container that is at or below another
 * container in the tree. It reads that container's TREEKEY and then searches for any container of
 * the item whose key starts with it. The answer is returned as a single Boolean in an array.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GetContainerIsDesc extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() {
		return "spGetContainerIsDesc";
	}

	public String getPackageName() {
		return null;
	}

	@Override
	public Object[] executeQuery( ISqlWorker worker, Object[] args, int[] outArgTypes ) throws SQLException, ServerBusyException, DeadlockException {
		Integer idThingCont = (Integer) args[0];
		Integer idThingItem = (Integer) args[1];
		Integer idThingRel  = (Integer) args[2];
				
		Boolean isDesc = Boolean.FALSE;
		ResultSet rs = worker.executeQuery( "SELECT TREEKEY FROM TBLTREE WHERE IDTHING = ? AND IDTHINGREL = ?"
                                , new Object[] {idThingCont, idThingRel}
                                , null );
		if(rs.next()) {
			String treeKey = rs.getString(1);
			// A missing tree row and a null key both produce FALSE.
			if(treeKey == null) {
				return new Object[]{isDesc};
			}
			// This is a prefix match: with key 'AB', containers keyed 'AB' or 'ABC' both count, so
			// the container itself qualifies.
			rs = worker.executeQuery("SELECT T.IDTHING"
                            + " FROM TBLREL_CONTAINER C INNER JOIN TBLTREE T ON C.IDTHINGCONTAINER = T.IDTHING"
                            + " WHERE C.IDTHINGITEM = ? AND T.TREEKEY LIKE ? AND T.IDTHINGREL = ?"
                            , new Object[] {idThingItem, treeKey.concat("%"), idThingRel}
                            , null);
			if(rs.next()) {
				isDesc = Boolean.TRUE;
			}
		}
		return new Object[]{isDesc};		
	}
}
