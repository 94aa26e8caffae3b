/*
 * Holds the MySQL text of the paged inbox search narrowed by keywords, with and without the
 * business-data index join. A task must appear in an inbox matching {TI}, have a keyword matching
 * {KWS}, and have no vote row matching {TV}. One sorted page is then cut with LIMIT offset, count.
 */
package com.talrero.portal.service.sql.runtime.mysql;

public class TaskSearchFromInboxesByTagPaged extends
    com.talrero.portal.service.sql.runtime.base.TaskSearchFromInboxesByTagPaged {

  //@formatter:off
  public static String INBOX_QUERY            = //
          "SELECT * FROM (SELECT {T.FIELDS}, {IDX.FIELDS} " + //
                  "FROM T_TASK T INNER JOIN {IDX.TABLE.NAME} IDX ON IDX.TASK_ID = T.TASK_ID " + //
                  "INNER JOIN (SELECT DISTINCT TASK_ID FROM T_TASK_INBOX TI WHERE ({TI})) TI ON TI.TASK_ID = T.TASK_ID "+// Exclude promoted (voted) tasks
                  " LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV ON T.TASK_ID = TV.TASKID "+
                  " INNER JOIN (SELECT DISTINCT TASK_ID FROM TBLSOCIALTASKKEYWORDS KWS WHERE ({KWS})) KWS ON KWS.TASK_ID = T.TASK_ID " + "{SORT.JOIN} " + //
                  "WHERE ({T}) AND ({IDX}) AND TV.TASKID IS NULL " + "ORDER BY {ORDER_BY} {ORDER_ASC}) S " + "LIMIT ?,?";

  public static String INBOX_QUERY_NO_BUSDATA = //
          "SELECT * FROM (SELECT {T.FIELDS} " + //
                  "FROM T_TASK T INNER JOIN (SELECT DISTINCT TASK_ID FROM T_TASK_INBOX TI WHERE ({TI})) TI ON TI.TASK_ID = T.TASK_ID "+// Exclude promoted (voted) tasks
                  " LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV ON T.TASK_ID = TV.TASKID "+
                  " INNER JOIN (SELECT DISTINCT TASK_ID FROM TBLSOCIALTASKKEYWORDS KWS WHERE ({KWS})) KWS ON KWS.TASK_ID = T.TASK_ID " + "{SORT.JOIN} " + //
                  "WHERE ({T}) AND TV.TASKID IS NULL " + //
                  "ORDER BY {ORDER_BY} {ORDER_ASC}) S " + //
                  "LIMIT ?,?";
  //@formatter:on

  @Override
  protected String getInboxQuery() {
    return INBOX_QUERY;
  }

  @Override
  protected String getInboxQueryNoBusData() {
    return INBOX_QUERY_NO_BUSDATA;
  }
}
