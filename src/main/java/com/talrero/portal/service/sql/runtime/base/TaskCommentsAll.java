/*
 * Fetches comment items for tasks whose TASK_DEFINITION_ID appears in a comma-separated list in
 * args[0], windowed per task and by task recency. executeQuery binds each list entry to its own
 * placeholder, splices those into COMMENTS_QUERY, then appends the range bounds.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskCommentsAll extends BaseStoredProcedure implements IStoredProcedure {

      public String getName() {
          return "spTaskCommentsAll";
      }


    @Override
    public String getPackageName() { return null; }

     final String TASK_DEF_LIST = "TASK_DEF_LIST";
      final String SOURCE_ID_LIST = "SOURCE_ID_LIST";
     /**
      * ROWNUMBER1 numbers a task's comments by descending IDTHINGITEM, and ROWNUMBER2 densely
      * ranks tasks by LAST_UPDATED_DATE. With bounds 1, 5, 1, 10 you get up to five comments from
      * each task in the ten most recent ranks.
      */
     String COMMENTS_QUERY = "SELECT TASK_ID,IDTHINGITEM FROM ( SELECT T1.IDTHINGITEM ,T2.TASK_ID , ROW_NUMBER() OVER(PARTITION BY T2.TASK_ID ORDER BY T1.IDTHINGITEM DESC) AS ROWNUMBER1 , DENSE_RANK() OVER (ORDER BY T2.LAST_UPDATED_DATE DESC) AS ROWNUMBER2  FROM TBLREL_CONTAINER T1 INNER JOIN  (SELECT  IDTHINGITEM,T.TASK_ID,T.LAST_UPDATED_DATE FROM TBLREL_CONTAINER TRC  INNER JOIN T_TASK T  ON TRC.IDTHINGCONTAINER = T.TASK_ID WHERE T.TASK_DEFINITION_ID IN (TASK_DEF_LIST))  T2  ON T1.IDTHINGCONTAINER = T2.IDTHINGITEM WHERE  T1.IDTHINGXTYPEITEM != 33 AND  T1.ISDELETEDITEM = 0 ) MAINQUERY  WHERE ROWNUMBER1  BETWEEN ? AND ? AND ROWNUMBER2 BETWEEN ? AND ? ORDER BY IDTHINGITEM DESC";
      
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

        final String taskDefList = (String) args[0];

        final String[] taskDefs = taskDefList.split(",");
        StringBuilder placeholders = new StringBuilder();

        // args[1] is not passed on; the four row range bounds start at args[2]
        Object[] newArgs = new Object[taskDefs.length + 4];
        for (int i = 0; i < taskDefs.length; i++) {
            if (i > 0) {
                placeholders.append(',');
            }
            placeholders.append('?');
            newArgs[i] = unquote(taskDefs[i].trim());
        }
        // args needs at least six elements. For example, args[0] "'A', 'B'" gives placeholders
        // "?,?" and newArgs [A, B, args[2], args[3], args[4], args[5]].
        System.arraycopy(args,2,newArgs,taskDefs.length,4);

        String query = COMMENTS_QUERY.replace("TASK_DEF_LIST", placeholders.toString());

        ResultSet rs = worker.executeQuery(query, newArgs, null);

        return rs;
    }

    /**
     * Strips one pair of enclosing single quotes and collapses doubled quotes inside, so 'it''s'
     * becomes it's. Unwrapped values and a lone quote come back unchanged.
     */
    private static String unquote(String value) {
        if (value.length() >= 2 && value.charAt(0) == '\'' && value.charAt(value.length() - 1) == '\'') {
            return value.substring(1, value.length() - 1).replace("''", "'");
        }
        return value;
    }
      





}
