/*
 * Fetches comment items for the tasks of one process model, using the same two-window ranking as
 * TaskCommentsAll but filtered by PRT_PROCESS_MODEL_ID. The worker's result set is returned
 * unchanged.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskCommentsByProcessModelId extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spTaskCommentsByProcessModelId";
    }


    public String getPackageName() { return null; }

    /**
     * args bind directly in order: the model id, the inclusive bounds on a comment's position
     * within its task by descending IDTHINGITEM, then the inclusive bounds on the task's dense
     * rank by LAST_UPDATED_DATE. Bounds 1, 3, 1, 1 give up to three comments for every task
     * sharing the latest update time, since tied tasks share rank 1.
     */
    private static final String COMMENTS_QUERY = "SELECT TASK_ID,IDTHINGITEM  FROM ( SELECT T1.IDTHINGITEM ,T2.TASK_ID , ROW_NUMBER() OVER(PARTITION BY T2.TASK_ID ORDER BY T1.IDTHINGITEM DESC) AS ROWNUMBER1 , DENSE_RANK() OVER (ORDER BY T2.LAST_UPDATED_DATE DESC) AS ROWNUMBER2  FROM TBLREL_CONTAINER T1 INNER JOIN  (SELECT  IDTHINGITEM,T.TASK_ID,T.LAST_UPDATED_DATE FROM TBLREL_CONTAINER TRC  INNER JOIN T_TASK T  ON TRC.IDTHINGCONTAINER = T.TASK_ID WHERE T.PRT_PROCESS_MODEL_ID  = ?)  T2  ON T1.IDTHINGCONTAINER = T2.IDTHINGITEM WHERE  T1.IDTHINGXTYPEITEM != 33 AND  T1.ISDELETEDITEM = 0 ) MAINQUERY  WHERE ROWNUMBER1  BETWEEN ? AND ? AND ROWNUMBER2 BETWEEN ? AND ? ORDER BY IDTHINGITEM DESC";

    /**
     * Executes the query using the query string
     *
     * @param worker
     * @param args
     * @throws java.sql.SQLException
     * @throws com.talrero.portal.service.sql.ServerBusyException
     * @throws com.talrero.portal.service.sql.DeadlockException
     */
    @Override
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {

        ResultSet rs = worker.executeQuery(COMMENTS_QUERY, args, null);

        return rs;

    }
}
