/*
 * Writes the user id passed as a String in args[0] into ENDORSE_USER_ID of the T_TASK row whose
 * TASK_ID is args[1]. It returns the updated row count, which is 0 when no task has that id.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

/**
 * spAddUserToBeEndorsed
 *
 * Sets the user who is to endorse the task
 *
 */
public class AddUserToBeEndorsed extends BaseStoredProcedure
{
    public String getName() {        return "spAddUserToBeEndorsed"; }

    public String getPackageName(){return null;}

    public int executeUpdate(ISqlWorker worker, Object[] args)
        throws SQLException, ServerBusyException, DeadlockException {
        String userToBeEndorsed = (String) args[0];
        Integer taskID = (Integer) args[1];
        return worker.executeUpdate("UPDATE T_TASK SET ENDORSE_USER_ID = ? WHERE TASK_ID = ?",
            new Object[] { userToBeEndorsed, taskID }, null);        
    }
}
