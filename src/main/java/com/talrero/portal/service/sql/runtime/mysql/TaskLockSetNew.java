/*
 * Gives the base class a MySQL conditional lock insert. One T_TASK_LOCK row is added only if the
 * task, bound again as the fifth parameter, has no pending updates or was last updated before the
 * sixth parameter; otherwise no row is added.
 */
package com.talrero.portal.service.sql.runtime.mysql;

public class TaskLockSetNew extends com.talrero.portal.service.sql.runtime.base.TaskLockSetNew {

  //@formatter:off
  private static final String CONDITIONAL_INSERT_MYSQL = 
    "INSERT INTO T_TASK_LOCK (SOURCE_ID, TASK_ID, CREATED_DATE, EXPIRED_DATE) " +
    "SELECT ?,?,?,? FROM DUAL " +
    "WHERE EXISTS (" +
          "SELECT 1 FROM T_TASK " +
          "WHERE TASK_ID=? AND (PENDING_UPDATES = 0 OR LAST_UPDATED_DATE < ?)" +
    ")";

  //@formatter:on

  @Override
  protected String getConditionalInsertStatement() {
    return CONDITIONAL_INSERT_MYSQL;
  }

}
