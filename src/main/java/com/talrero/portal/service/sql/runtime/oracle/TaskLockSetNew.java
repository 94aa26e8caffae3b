/*
 * Supplies the Oracle form of the base class's conditional lock insert: a T_TASK_LOCK row is
 * written only when the task exists with no pending updates or a last update before the bound
 * cutoff.
 */
package com.talrero.portal.service.sql.runtime.oracle;

public class TaskLockSetNew extends com.talrero.portal.service.sql.runtime.base.TaskLockSetNew {

    private static final String CONDITIONAL_INSERT_ORACLE = "INSERT INTO T_TASK_LOCK (SOURCE_ID, TASK_ID, CREATED_DATE, EXPIRED_DATE) " +
    		"SELECT ?,?,?,? FROM DUAL WHERE EXISTS (" +
    		"SELECT 1 FROM T_TASK WHERE TASK_ID=? AND (PENDING_UPDATES = 0 OR LAST_UPDATED_DATE < ?))";
    
    @Override
    protected String getConditionalInsertStatement() {
    	return CONDITIONAL_INSERT_ORACLE;
    }

}
