/*
 * Deletes one process instance, identified by the String in args[0], from seven tables keyed by
 * INSTANCEID. First it reads the parent ids from the instance's PRA_PROCESS row and clears
 * SUBPROCESSKEY on that parent step. That read must come before the PRA_PROCESS delete, because
 * that row is the only place the parent ids come from. The return value sums the rows removed by
 * the seven deletes.
 */
package com.talrero.bpm.process.impl.db.common;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DeleteProcess extends BaseStoredProcedure
{

    /**
     *  
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#getName() 
     */
    public String getName()
    {
        return "spDeleteProcess";
    }

    /**
     * 
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#executeUpdate(com.talrero.portal.service.sql.ISqlWorker, Object[]) 
     */
    public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException
    {
        String processID = (String) args[0];
        
        // first, get info about parent process
        String sql = "SELECT PARENTINSTANCEID, PARENTSTEPID, PARENTINSTANCEITERATION FROM PRA_PROCESS WHERE INSTANCEID = ?";
        ResultSet rs = worker.executeQuery(sql, new Object[] {processID}, null);
        // With no PRA_PROCESS row for the ID, the parent update is skipped and the deletes still
        // run.
        if (rs.next()) {
            String parentInstanceID = rs.getString(1);
            String parentStepID     = rs.getString(2);
            // getInt returns 0 for a SQL NULL, and a null parent instance ID makes the update's
            // equality test match no rows.
            int parentInstanceIteration  = rs.getInt(3);

            sql = "UPDATE PRA_PROCESS_STEP SET SUBPROCESSKEY = NULL WHERE INSTANCEID = ? AND STEPID = ? AND INSTANCEITERATION = ?";
            // The count from this update is not added to rows.
            worker.executeUpdate(sql, new Object[] {parentInstanceID, parentStepID, Integer.valueOf(parentInstanceIteration)}, null);
        }
        
        // Example: a process with one PRA_PROCESS row, three step rows and nothing in the other
        // tables returns 4, and an unknown ID returns 0 instead of raising an error.
        int rows = 0;
        sql = "DELETE FROM PRA_PROCESS WHERE INSTANCEID = ?";
        rows += worker.executeUpdate(sql, new Object[] {processID}, null);

        sql = "DELETE FROM PRA_PROCESS_RECENT WHERE INSTANCEID = ?";
        rows += worker.executeUpdate(sql, new Object[] {processID}, null);

        sql = "DELETE FROM PRA_PROCESS_STEP WHERE INSTANCEID = ?";
        rows += worker.executeUpdate(sql, new Object[] {processID}, null);

        sql = "DELETE FROM PRA_STEP_LOGGED_FIELD WHERE INSTANCEID = ?";
        rows += worker.executeUpdate(sql, new Object[] {processID}, null);

        sql = "DELETE FROM WMPROCESSTASK WHERE INSTANCEID = ?";
        rows += worker.executeUpdate(sql, new Object[] {processID}, null);

        sql = "DELETE FROM WMPROCESSTASKSTEP WHERE INSTANCEID = ?";
        rows += worker.executeUpdate(sql, new Object[] {processID}, null);

        sql = "DELETE FROM WMPROCESSTASKUSER WHERE INSTANCEID = ?";
        rows += worker.executeUpdate(sql, new Object[] {processID}, null);
        
        return rows;
    }

}
