/*
 * Static pass-through to SystemWideLockUtil for setting, clearing and loading a task's system-wide
 * lock and for reading the database time offset. Each method forwards its arguments unchanged and
 * returns the result, letting SQL, server-busy and deadlock exceptions propagate.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.system.lock.impl.SystemWideLockUtil;

import java.sql.SQLException;

public class TaskLockingHelper {
    public static int setTaskLock(Integer taskId, Integer sourceId, Long validTime, Long waitTime) throws ServerBusyException, DeadlockException, SQLException {
        return SystemWideLockUtil.setTaskLock(taskId, sourceId, validTime, waitTime);
    }

    public static int unsetTaskLock(Integer taskId) throws ServerBusyException, DeadlockException, SQLException {
        return SystemWideLockUtil.unsetTaskLock(taskId);
    }

    public static Object[] loadTaskLock(Integer taskId) throws SQLException, ServerBusyException, DeadlockException{
        return SystemWideLockUtil.loadTaskLock(taskId);
    }
    
    public static long getDbTimeOffset() {
        return SystemWideLockUtil.getDbTimeOffset();
    }
}
