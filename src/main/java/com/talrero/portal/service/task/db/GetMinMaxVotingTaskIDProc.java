/*
 * Returns the lowest or highest TASK_ID among T_TASK rows for one task definition whose votable
 * flag matches and whose status is either of two given values.
 */
package com.talrero.portal.service.task.db;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GetMinMaxVotingTaskIDProc extends BaseStoredProcedure {

    private static final String query = "SELECT %s(TASK_ID) FROM T_TASK " + 
            "WHERE TASK_DEFINITION_ID = ? " + 
            "AND IS_VOTABLE = ? " + 
            "AND STATUS in (?,?) ";

    @Override
    public String getName() {
        return "sp" + getClass().getSimpleName();
    }
    
    @Override
    public Object[] executeQuery(ISqlWorker worker, Object[] args,
                                 int[] xTypes) throws SQLException, ServerBusyException, DeadlockException {
        // Expected args: a Boolean choosing MIN (true) or MAX, then the task definition id, the
        // votable flag and two statuses, all Integers. A wrong type fails the cast.
        boolean isMinQuery = (Boolean)args[0];
        Integer taskDefinition = (Integer)args[1];
        Integer isVotable = (Integer)args[2];
        Integer firstStatus = (Integer)args[3];
        Integer secondStatus = (Integer)args[4];
        
        // Only the literal MIN or MAX is formatted into the SQL text, and every caller value goes
        // in as a bind parameter.
        final String formatedQuery = String.format(query, isMinQuery ? "MIN" : "MAX");
        final ResultSet rs = worker.executeQuery(formatedQuery, new Object[] {taskDefinition, isVotable, firstStatus, secondStatus} , null);
        if(rs.next()) {
            // getInt reads an SQL NULL as 0, so when no task matches, the caller receives 0.
            return new Object[] {new Integer(rs.getInt(1))} ;
        }
        // Reached only when the result set has no row at all.
        throw new SQLException("Unknown XType: " + xTypes[0]);
    }
    
}
