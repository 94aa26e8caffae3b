/*
 * Returns a destination's ID by name, creating it when absent: it looks the name up first, and
 * only on a miss takes a new ID from seq_id_jms_dest and inserts a row.
 */
package com.talrero.portal.jms.db.impl.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Register a new destination if it's not already registered.
 */
public class RegisterDestination extends BaseStoredProcedure {

    public String getName() {
        return "spJMSRegisterDestination";
    }

    public Object [] executeQuery(ISqlWorker worker, Object [] args,int [] outTypes) throws SQLException, ServerBusyException, DeadlockException {
        // lookup the destination id
        String name = (String)args[0];

        // args[0] must be the destination name as a String; the name is the only lookup key.
        ResultSet rs = worker.executeQuery("select destination_id from t_jms_destinations where destination_name = ?",new Object [] { name },null);
        if (rs.next()) {
            // An existing destination is returned through the inherited getRecord, so no sequence
            // value is spent.
            return getRecord(worker,rs, outTypes);
        } else {
            // grab new id
            rs = worker.executeQuery("select seq_id_jms_dest.nextval from dual");
            rs.next();

            // The sequence select yields one row, so the single rs.next() above positions it on
            // the new ID.
            int destID = rs.getInt(1);
            worker.executeUpdate("insert into t_jms_destinations (destination_id, destination_name) values (?,?)",new Object[] {
                new Integer(destID),
                name
            },null);

            // The result is a one-element array holding the newly inserted ID.
            return new Object[]{new Integer(destID)};
        }
    }
}
