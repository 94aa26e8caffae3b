/*
 * Holds the MySQL text of the paged inbox search without keyword filtering, and turns the search's
 * from and to indexes into the values for LIMIT offset, count. Tasks must appear in an inbox
 * matching {TI} and have no vote row matching {TV}. One template also joins the business-data
 * index table.
 */
package com.talrero.portal.service.sql.runtime.mysql;

import com.talrero.portal.service.task.TaskSearchQueryV2;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TaskSearchFromInboxesPaged extends
    com.talrero.portal.service.sql.runtime.base.TaskSearchFromInboxesPaged {

  //@formatter:off
  public static String INBOX_QUERY            = //
          "SELECT * FROM (SELECT {T.FIELDS}, {IDX.FIELDS} " //
                  + "FROM T_TASK T INNER JOIN {IDX.TABLE.NAME} IDX ON IDX.TASK_ID = T.TASK_ID " //
                  + "INNER JOIN (SELECT DISTINCT TASK_ID FROM T_TASK_INBOX TI WHERE ({TI})) TI ON TI.TASK_ID = T.TASK_ID " +// Exclude promoted (voted) tasks
                  " LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV ON T.TASK_ID = TV.TASKID "//
                  + "{SORT.JOIN} WHERE ({T}) AND ({IDX}) AND TV.TASKID IS NULL " //
                  + "ORDER BY {ORDER_BY} {ORDER_ASC}) S " //
                  + "LIMIT ?,?";

  public static String INBOX_QUERY_NO_BUSDATA = //
          "SELECT * FROM (SELECT {T.FIELDS} " //
                  + "FROM T_TASK T INNER JOIN (SELECT DISTINCT TASK_ID FROM T_TASK_INBOX TI WHERE ({TI})) TI ON TI.TASK_ID = T.TASK_ID " +// Exclude promoted (voted) tasks
                  " LEFT JOIN (SELECT DISTINCT TASKID FROM TBLTASKVOTE TV WHERE ({TV}) ) TV ON T.TASK_ID = TV.TASKID "//
                  + "{SORT.JOIN} WHERE ({T}) AND TV.TASKID IS NULL " //
                  + "ORDER BY {ORDER_BY} {ORDER_ASC}) S " //
                  + "LIMIT ?,?";
  //@formatter:on

  @Override
  protected String getInboxQuery() {
    return INBOX_QUERY;
  }

  @Override
  protected String getInboxQueryNoBusData() {
    return INBOX_QUERY_NO_BUSDATA;
  }

  /**
   * @see com.talrero.portal.service.sql.runtime.base.TaskSearchFromInboxesPaged#addFromIndexParams(java.util.Map,
   *      com.talrero.portal.service.task.TaskSearchQueryV2)
   */
  @Override
  protected void addFromIndexParams(Map<String, List<Object>> params, TaskSearchQueryV2 searchQueryV2) {
    // A negative start index is stored as 0, so FROM is never negative.
    if (searchQueryV2.getFromIndex() < 0) {
      params.put("FROM", Collections.singletonList(0));
    } else {
      params.put("FROM", Collections.singletonList(searchQueryV2.getFromIndex()));
    }
    // TO holds a length rather than an end index: from 20 and to 30 give FROM 20 and TO 10.
    params.put("TO", Collections.singletonList(searchQueryV2.getToIndex() - searchQueryV2.getFromIndex()));
  }

}
