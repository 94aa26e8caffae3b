/*
 * Holds the MySQL text of the paged search over all tasks. One template joins the business-data
 * index table and filters on {T} and {IDX}; the other reads T_TASK alone. In both, the sorted
 * inner select is wrapped so that LIMIT offset, count picks one page.
 */
package com.talrero.portal.service.sql.runtime.mysql;

public class TaskSearchAllPaged extends com.talrero.portal.service.sql.runtime.base.TaskSearchAllPaged {

  //@formatter:off
  public static String ALL_QUERY            = //
    "SELECT * FROM (SELECT {T.FIELDS}, {IDX.FIELDS} " +
      "FROM T_TASK T INNER JOIN {IDX.TABLE.NAME} IDX ON IDX.TASK_ID = T.TASK_ID {SORT.JOIN} " +
      "WHERE ({T}) AND ({IDX}) ORDER BY {ORDER_BY} {ORDER_ASC}) S LIMIT ?,?";
 
  public static String ALL_QUERY_NO_BUSDATA  = //
    "SELECT * FROM (SELECT {T.FIELDS} FROM T_TASK T {SORT.JOIN} " +
      "WHERE ({T}) ORDER BY {ORDER_BY} {ORDER_ASC}) S LIMIT ?,?";
  //@formatter:on

  @Override
  protected String getAllQuery() {
    return ALL_QUERY;
  }

  @Override
  protected String getAllQueryNoBusData() {
    return ALL_QUERY_NO_BUSDATA;
  }
}
