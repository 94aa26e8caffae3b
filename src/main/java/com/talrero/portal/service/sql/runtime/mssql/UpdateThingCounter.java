package com.talrero.portal.service.sql.runtime.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This Class implements the BaseStoredProcedure class for stored procedure 
 * "spUpdateThingCounter".
 * 
 */
public class UpdateThingCounter extends BaseStoredProcedure implements IStoredProcedure {

	/**
	 * Implementation for method getName.
	 * 
	 * @see IStoredProcedure.getName
	 */
	public String getName() {
		return "spUpdateThingCounter";
	}

	/**
	 * Implementation for method getPackageName.
	 * 
	 * @see IStoredProcedure.getPackageName
	 */
	public String getPackageName() {
		return null;
	}

	/**
	 * Implementation for method executeUpdate.
	 * 
	 * @param worker to work on
	 * @param args Arguments of the procedure
	 * @return int Effected rows by the update execution
	 * @throws SQLException, ServerBusyException, DeadlockException
	 * @see IStoredProcedure.executeUpdate
	 */
	public int executeUpdate(final ISqlWorker worker, final Object[] args) 
	throws SQLException, ServerBusyException, DeadlockException {
        // Stays -1 when the MAX query returns no row. On an empty table MAX is NULL and reads as
        // 0, which reseeds to 0.
        int result = -1; 
        ResultSet rs = worker.executeQuery("SELECT MAX(IDTHING) FROM TBLTHING"); 
        if(rs.next()) { 
            int maxThingID = rs.getInt(1);
            // Reseeding to the current maximum makes the next identity value follow the highest
            // existing id, including ids inserted explicitly.
            result = worker.executeUpdate("DBCC CHECKIDENT(TBLTHING, reseed, ?)", 
                    new Object[]{maxThingID}, null); 
        }
		return result;
	}
}
