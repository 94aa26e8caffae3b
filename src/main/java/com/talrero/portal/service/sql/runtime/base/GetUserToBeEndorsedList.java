/*
 * Returns the ENDORSE_USER_ID of one task from T_TASK as an open result set for the task id in
 * args[0].
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class GetUserToBeEndorsedList    extends BaseStoredProcedure {

    public String getName() {
        return "spGetUserToBeEndorsedList";
    }

    public String getPackageName() {
        return null;
    }
    
    public ResultSet executeQuery(ISqlWorker worker, Object[] args)
        throws java.sql.SQLException, ServerBusyException, DeadlockException {
        Integer taskID = (Integer) args[0];
        // An unknown task id gives an empty result set rather than an error.
        return worker.executeQuery("SELECT ENDORSE_USER_ID FROM T_TASK WHERE TASK_ID = ? ", new Object[] {taskID}, null);
    } 

}
