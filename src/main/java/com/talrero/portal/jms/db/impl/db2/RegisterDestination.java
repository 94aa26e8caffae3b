/*
 * Returns the destination ID for a name, inserting the name first when no row has it. On both
 * paths the ID row is returned through getRecord using the caller's outs.
 */
package com.talrero.portal.jms.db.impl.db2;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RegisterDestination extends BaseStoredProcedure {

	public String getName() {
		return "spJMSRegisterDestination";
	}

	@Override
	public Object[] executeQuery(ISqlWorker worker, Object[] ins, int[] outs)  throws SQLException, ServerBusyException, DeadlockException {
		String name = (String)ins[0];
		
		// This is the destination repository
		ResultSet rs = worker.executeQuery("select destination_id from t_jms_destinations where destination_name = ?",
				new Object[] {name},
				null
		);
		// if we find it the return the record
		if (rs.next()) return getRecord(worker,rs,outs);
		
		// Otherwise we insert the new destination
		worker.executeUpdate("insert into t_jms_destinations (destination_name) values (?)",
				new Object[] { name },
				null
		);
		
		// Get the new ID
		rs = worker.executeQuery("select destination_id from t_jms_destinations where destination_id = identity_val_local()");
		// identity_val_local() gives the identity value generated by this connection's most recent
		// insert. The insert above and this lookup must therefore run on the same worker
		// connection.
		rs.next();
		return getRecord(worker, rs, outs);
	}


}
