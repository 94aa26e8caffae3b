/*
 * Adds a TBLREL_THING row linking the IDTHINGFROM, IDTHINGTO and IDTHINGREL values in params[0] to
 * params[2], but only when that exact triple is not already stored. It queries for the triple
 * first and inserts only when there is no match, so a repeated call changes nothing.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class InsertRelThing extends BaseStoredProcedure implements IStoredProcedure {
    @Override
    public String getName() {
        return "spInsertRelThing"; 
    }

	@Override
    public String getPackageName() {
        return null;
    }

    @Override
    @SuppressWarnings("resource")
    public int executeUpdate(ISqlWorker context, Object[] params ) throws SQLException, ServerBusyException, DeadlockException {
		
		Integer idThingFrom = (Integer)params[0];
        Integer idThingTo = (Integer)params[1];
        Integer idThingRel = (Integer)params[2];
        
		final ResultSet resultSet = context.executeQuery("SELECT * FROM TBLREL_THING WHERE IDTHINGFROM = ? AND IDTHINGTO   = ? AND IDTHINGREL  = ?", 
				new Object[] {idThingFrom, idThingTo, idThingRel}, null); 
		// This stays 0 when the triple already exists, so the return value tells the caller
		// whether a row was added.
		int updated = 0;
		if(!resultSet.next()) {
			updated = context.executeUpdate("INSERT INTO TBLREL_THING (IDTHINGFROM, IDTHINGTO, IDTHINGREL) VALUES (?, ?, ?)", 
					new Object[] {idThingFrom, idThingTo, idThingRel}, null);
		}
		return updated;
	}
}
