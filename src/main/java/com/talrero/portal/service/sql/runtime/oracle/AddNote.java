/*
 * Oracle procedure that creates a note row for a thing and user, taking the new IDNOTE from the
 * sequence SEQ_IDNOTE and returning it.
 */
package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AddNote extends BaseStoredProcedure implements IStoredProcedure {
	public AddNote() {
	}

	public String getName() {
		return "spAddNote";
	}

	public String getPackageName() {
		return null;
	}

	/**
	 * Expects args as thing id, user id and creation time. The types argument is not read. The id
	 * is drawn from the sequence before the insert so the same value can be written and returned
	 * as the only element.
	 */
	public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types)
			throws SQLException, ServerBusyException, DeadlockException {
		// in variables
		Integer idThing     = (Integer)args[0];
		Integer idThingUser = (Integer)args[1];
		Number dateTime =  (Number) args[2];

		// out variables
		ResultSet rs = worker.executeQuery("SELECT SEQ_IDNOTE.NEXTVAL FROM DUAL");
		rs.next();
        int id = rs.getInt(1); 

		worker.executeUpdate(
			"INSERT INTO TBLNOTE (IDNOTE, IDTHING, IDTHINGUSER, CREATED)" +
			" VALUES " +
			"(?, ?, ?, ?)", 
			new Object[] {new Integer(id), idThing, idThingUser, dateTime }, null);

		return new Object[] {new Integer(id)};
	}
}
