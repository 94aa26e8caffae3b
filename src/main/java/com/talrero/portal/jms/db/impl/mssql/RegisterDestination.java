/*
 * Looks up a destination id by name and creates the destination when none exists, so registering
 * the same name again returns the same id.
 */
package com.talrero.portal.jms.db.impl.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RegisterDestination extends BaseStoredProcedure {

    public RegisterDestination() {
        super();
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] outTypes) throws SQLException, ServerBusyException, DeadlockException {
        String name = (String) args[0];
        ResultSet rs = worker.executeQuery("SELECT DESTINATION_ID FROM T_JMS_DESTINATIONS WHERE DESTINATION_NAME = ?", new Object[]{name}, null);
        // An existing row is returned through the inherited getRecord, shaped by outTypes.
        if (rs.next()) {
            return getRecord(worker, rs, outTypes);
        } else {
            // A new name is inserted, and the identity generated by that insert becomes the single
            // returned value.
            worker.executeUpdate(getInsertSQL(), new Object[] {name}, null, true);
            return new Object[] {worker.getLastInsertedIdentity()};
        }
    }

    public String getName() {
        return "spJMSRegisterDestination";
    }
    
    protected String getInsertSQL() {
        return "INSERT INTO T_JMS_DESTINATIONS (DESTINATION_NAME) VALUES (?)";
    }
        
}
