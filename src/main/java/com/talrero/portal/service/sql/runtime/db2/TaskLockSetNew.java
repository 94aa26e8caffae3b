/*
 * Supplies the DB2 task-lock insert, which adds a lock only if the task exists with no pending
 * updates or a last update older than the sixth bound value.
 */
package com.talrero.portal.service.sql.runtime.db2;

public class TaskLockSetNew extends com.talrero.portal.service.sql.runtime.base.TaskLockSetNew {
    
    private static final String CONDITIONAL_INSERT_DB2 = "INSERT INTO T_TASK_LOCK "
            + "(SOURCE_ID, TASK_ID, CREATED_DATE, EXPIRED_DATE) "
            + "SELECT ?,?,?,? FROM sysibm.sysdummy1 WHERE EXISTS (SELECT 1 FROM T_TASK WHERE TASK_ID=? AND (PENDING_UPDATES = 0 OR LAST_UPDATED_DATE < ?))";

    @Override
    protected String getConditionalInsertStatement() {
        return CONDITIONAL_INSERT_DB2;
    }

    
}
