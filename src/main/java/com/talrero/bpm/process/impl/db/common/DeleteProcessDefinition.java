/*
 * Removes a process definition, keyed by the String in args[0], from the four definition tables
 * that share the PROCESSKEY column, and returns the total rows deleted across them.
 */
package com.talrero.bpm.process.impl.db.common;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class DeleteProcessDefinition extends BaseStoredProcedure
{

    /**
     *  
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#getName() 
     */
    public String getName()
    {
        return "spDeleteProcessDefinition";
    }

    /**
     * 
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#executeUpdate(com.talrero.portal.service.sql.ISqlWorker, Object[]) 
     */
    public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException
    {
        String processDefID = (String) args[0];
        int rows = 0;
        // Each delete runs regardless of the others' counts, so an unknown key returns 0. Example:
        // one header row, five steps, six transitions and no custom fields gives 1 + 5 + 6 + 0 =
        // 12.
        String sql = "DELETE FROM WMPROCESSDEFINITION WHERE PROCESSKEY = ?";
 	    rows += worker.executeUpdate(sql, new Object[] {processDefID} , null);

        sql = "DELETE FROM WMSTEPDEFINITION WHERE PROCESSKEY = ?";
 	    rows += worker.executeUpdate(sql, new Object[] {processDefID} , null);

        sql = "DELETE FROM WMSTEPTRANSITIONDEFINITION WHERE PROCESSKEY = ?";
 	    rows += worker.executeUpdate(sql, new Object[] {processDefID} , null);

        sql = "DELETE FROM WMCUSTOMFIELDDEFINITION WHERE PROCESSKEY = ?";
 	    rows += worker.executeUpdate(sql, new Object[] {processDefID} , null);

        return rows;
    }

}
