/*
 * Reads seven content columns for one thing from TBLCONTENT and converts them with getRecord, or
 * returns seven nulls when there is no row.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GetContentInfo extends BaseStoredProcedure implements IStoredProcedure {

     /** @see com.talrero.portal.service.sql.IStoredProcedure#getName() */
    public String getName() {
         return "spGetContentInfo";
    }

     /** @see com.talrero.portal.service.sql.IStoredProcedure#getPackageName() */
    public String getPackageName() {
        return null;
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] params, int types[])  throws SQLException, ServerBusyException, DeadlockException {

		Integer idThing = (Integer)params[0];

		ResultSet rs = worker.executeQuery(	
			"SELECT FILESIZE, MIMETYPE, URL, ORIGFILENAME, INSOURL, ISIMPORTED, LINKTARGET " +
			"FROM TBLCONTENT " +
        	"WHERE IDTHING = ?", new Object[] {idThing}, null);
        
        if (rs.next()) {
        	return getRecord(worker, rs, types);
        }
        
        // The array length matches the seven selected columns, so callers can index results the
        // same way in both cases.
        return new Object[] {
        	null, null, null, null, null, null, null
		};
    }
}
