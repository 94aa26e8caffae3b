/*
 * Deletes the TBLNOTE row whose IDNOTE equals the Integer in params[0], and returns the worker's
 * count of deleted rows.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class NoteRemove extends BaseStoredProcedure implements IStoredProcedure {
   @Override
public String getName() {
      return "spNoteRemove";
   }

@Override
public String getPackageName() {
      return null;
   }

@Override
@SuppressWarnings("resource")
public int executeUpdate(ISqlWorker context, Object[] params ) throws SQLException, ServerBusyException, DeadlockException {
	
	// params[0] must be an Integer. Any other type fails this cast with a ClassCastException
	// before any SQL runs.
	Integer idNote = (Integer)params[0];
	// An id that matches no note deletes nothing and returns 0.
	return context.  executeUpdate("DELETE FROM TBLNOTE WHERE IDNOTE = ?", new Object[] { idNote }, null);
      
   }
}
