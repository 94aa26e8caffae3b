/*
 * Sets TASK_VOTING_TABLE on the single T_TASK row with a given TASK_ID. The caller's args go
 * straight through as bind parameters: the new value first, then the task id.
 */
package com.talrero.portal.service.task.db;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class UpdateVotingStrategyProc extends BaseStoredProcedure {
    private final String UPDATE_TASK_VOTING_STRATEGY_SQL_TEMPLATE = "UPDATE T_TASK SET TASK_VOTING_TABLE = ? WHERE TASK_ID = ?";
   
    @Override
    public String getName() {
        // Gives "spUpdateVotingStrategyProc" for this class.
        return "sp" + getClass().getSimpleName();
    }
    
    @Override
    public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
        // Returns the number of rows updated, which is 0 when no task has that id.
        return worker.executeUpdate(UPDATE_TASK_VOTING_STRATEGY_SQL_TEMPLATE, args, null);
    }

}
