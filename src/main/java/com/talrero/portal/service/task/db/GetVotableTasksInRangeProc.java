/*
 * Runs a plain SQL select returning TASK_ID rows for one task definition that have a given votable
 * flag, one of two statuses, and an id inside an inclusive range.
 */
package com.talrero.portal.service.task.db;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GetVotableTasksInRangeProc extends BaseStoredProcedure {
    
    /**
     * Both range bounds are inclusive, as BETWEEN is in SQL.
     */
    final String selectTaskIdsInRangeSQL = "SELECT TASK_ID FROM T_TASK t " + 
            "WHERE t.TASK_DEFINITION_ID = ? " + 
            "AND t.IS_VOTABLE = ? " + 
            "AND t.STATUS in (?,?) " +
            "and t.TASK_ID BETWEEN ? AND ?";
    
    @Override
    public String getName() {
        // Yields "sp" plus the simple class name, here "spGetVotableTasksInRangeProc".
        return "sp" + getClass().getSimpleName();
    }
    
    @Override
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
        // args bind positionally and need six values: definition id, votable flag, two statuses,
        // lower id, upper id.
        return worker.executeQuery(selectTaskIdsInRangeSQL, args , null);
    }
    
    
}
