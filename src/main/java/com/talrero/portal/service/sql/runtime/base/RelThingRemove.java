/*
 * Deletes TBLREL_THING rows selected by the from id, to id and relation id in params[0] to
 * params[2]. When all three are positive it deletes that exact triple. Otherwise any null or
 * non-positive id acts as a wildcard for its column.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class RelThingRemove extends BaseStoredProcedure implements IStoredProcedure {
    @Override
    public String getName() {
        return "spRelThingRemove";
    }

	@Override
    public String getPackageName() {
        return null;
    }

	@SuppressWarnings("resource")
    @Override
	public int executeUpdate(ISqlWorker context, Object[] params ) throws SQLException, ServerBusyException, DeadlockException {
       Integer idThingFrom = (Integer)params[0];
       Integer idThingTo = (Integer)params[1];
       Integer idThingRel = (Integer)params[2];

       int updated;
       // The null checks come before intValue, so a null id reaches the wildcard branch instead of
       // throwing.
       if( idThingFrom != null && idThingFrom.intValue()>0 && idThingTo != null && idThingTo.intValue()>0 && idThingRel != null && idThingRel.intValue()>0  ) {
         updated =
                 context.executeUpdate("DELETE FROM TBLREL_THING WHERE IDTHINGFROM = ? AND IDTHINGTO = ? AND IDTHINGREL = ?", 
                         new Object[] {idThingFrom, idThingTo, idThingRel }, null);
       } else {
        // For each column, the first placeholder gets whether the id is null, and the test passes
        // when that is true or the id is below 1; otherwise it compares the column. Example: from
        // 7, to null and relation 3 deletes every row with IDTHINGFROM 7 and IDTHINGREL 3. With
        // all three ids null or 0, every row is deleted.
        updated =
                context.executeUpdate("DELETE FROM TBLREL_THING "+
                                      "WHERE (? = 1 OR ? < 1 OR IDTHINGFROM = ?) AND "+
                                      "(? = 1 OR ? < 1 OR IDTHINGTO = ?) AND "+
                                      "(? = 1 OR ? < 1 OR IDTHINGREL = ?) ",
                                      new Object[] {new java.lang.Boolean(idThingFrom == null),
                                      		        idThingFrom, idThingFrom,
                                      		        new java.lang.Boolean(idThingTo == null),
                                      		        idThingTo, idThingTo,
                                      		        new java.lang.Boolean(idThingRel == null),
                                      		        idThingRel, idThingRel}, null);
       }
       return updated;
   }
}
