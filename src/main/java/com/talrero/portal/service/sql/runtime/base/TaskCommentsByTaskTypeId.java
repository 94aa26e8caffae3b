/*
 * Fetches comment items for the tasks of one task definition, with the same per-task and
 * per-recency windows as TaskCommentsAll, after dropping the first argument.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskCommentsByTaskTypeId extends BaseStoredProcedure implements IStoredProcedure {

      public String getName() {
          return "spTaskCommentsByTaskTypeId";
      }


    @Override
    public String getPackageName() { return null; }

     final String SOURCE_ID_LIST = "SOURCE_ID_LIST";
     /**
      * There are five placeholders: TASK_DEFINITION_ID, then the inclusive bounds on a comment's
      * position within its task by descending IDTHINGITEM, then the inclusive bounds on the task's
      * dense rank by LAST_UPDATED_DATE. Tasks updated at the same moment share one rank.
      */
     String COMMENTS_QUERY = "SELECT TASK_ID,IDTHINGITEM  FROM ( SELECT T1.IDTHINGITEM ,T2.TASK_ID , ROW_NUMBER() OVER(PARTITION BY T2.TASK_ID ORDER BY T1.IDTHINGITEM DESC) AS ROWNUMBER1 , DENSE_RANK() OVER (ORDER BY T2.LAST_UPDATED_DATE DESC) AS ROWNUMBER2  FROM TBLREL_CONTAINER T1 INNER JOIN  (SELECT  IDTHINGITEM,T.TASK_ID,T.LAST_UPDATED_DATE FROM TBLREL_CONTAINER TRC  INNER JOIN T_TASK T  ON TRC.IDTHINGCONTAINER = T.TASK_ID WHERE T.TASK_DEFINITION_ID  = ?)  T2  ON T1.IDTHINGCONTAINER = T2.IDTHINGITEM WHERE  T1.IDTHINGXTYPEITEM != 33 AND  T1.ISDELETEDITEM = 0 ) MAINQUERY  WHERE ROWNUMBER1  BETWEEN ? AND ? AND ROWNUMBER2 BETWEEN ? AND ? ORDER BY IDTHINGITEM DESC";

    /**
     * Executes the query using the query string
     *
     * @param worker
     * @param args
     * @throws java.sql.SQLException
     * @throws com.talrero.portal.service.sql.ServerBusyException
     * @throws com.talrero.portal.service.sql.DeadlockException
     */
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {

        // args[0] is not passed on; the query parameters start at args[1]
        Object[] newArgs = new Object[5];
        // Shifts args[1] through args[5] down into the five placeholders, so args needs at least
        // six elements or arraycopy throws an index exception. Any element past args[5] is
        // ignored.
        System.arraycopy(args,1,newArgs,0,5);

        ResultSet rs = worker.executeQuery(COMMENTS_QUERY, newArgs, null);

        return rs;
    }
      
}
