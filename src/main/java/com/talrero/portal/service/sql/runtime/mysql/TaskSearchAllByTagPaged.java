/*
 * Holds the MySQL text of the tag-filtered paged task search, with and without the business-data
 * index join. Each template keeps tasks that have a keyword row matching {KWS}, sorts them, and
 * cuts one page with LIMIT offset, count. The braced tokens are not SQL and must be replaced
 * before the statement runs.
 */
package com.talrero.portal.service.sql.runtime.mysql;

public class TaskSearchAllByTagPaged extends com.talrero.portal.service.sql.runtime.base.TaskSearchAllByTagPaged {

  /**
   * DISTINCT in the keyword subquery stops a task that matches several keywords from being joined,
   * and returned, more than once.
   */
  public static String ALL_QUERY = //
          "SELECT * FROM (" //
                  + "SELECT {T.FIELDS}, {IDX.FIELDS} FROM T_TASK T " //
                  + "INNER JOIN {IDX.TABLE.NAME} IDX " //
                  + "ON IDX.TASK_ID = T.TASK_ID " //
                  + "INNER JOIN (" //
                  + "SELECT DISTINCT TASK_ID FROM TBLSOCIALTASKKEYWORDS KWS " //
                  + "WHERE ({KWS})" //
                  + ") KWS " //
                  + "ON KWS.TASK_ID = T.TASK_ID " //
                  + "{SORT.JOIN} " //
                  + "WHERE ({T}) AND ({IDX}) " //
                  + "ORDER BY {ORDER_BY} {ORDER_ASC} " //
                  + ") S " + "LIMIT ?,? ";

  /**
   * Drops the {IDX.TABLE.NAME} join, so only task columns are selected and only {T} filters the
   * rows.
   */
  public static String ALL_QUERY_NO_BUSDATA = //
          "SELECT * FROM (" //
                  + "SELECT {T.FIELDS} FROM T_TASK T " //
                  + "INNER JOIN (" //
                  + "SELECT DISTINCT TASK_ID FROM TBLSOCIALTASKKEYWORDS KWS " //
                  + "WHERE ({KWS})" //
                  + ") KWS " //
                  + "ON KWS.TASK_ID = T.TASK_ID " //
                  + "{SORT.JOIN} " + "WHERE ({T}) "
                  + "ORDER BY {ORDER_BY} {ORDER_ASC}) S " + "LIMIT ?,?";

  @Override
  protected String getAllQuery() {
    return ALL_QUERY;
  }

  @Override
  protected String getAllQueryNoBusData() {
    return ALL_QUERY_NO_BUSDATA;
  }

}
