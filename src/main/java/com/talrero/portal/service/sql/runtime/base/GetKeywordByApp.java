/*
 * Returns the text and id of each keyword linked to one task, joining TBLSOCIALKEYWORDS to
 * TBLSOCIALTASKKEYWORDS on KEYWORD_ID and filtering by the task id in args[0].
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class GetKeywordByApp extends BaseStoredProcedure {

    public String getName() {
        return "spGetKeywordByApp";
    }

    public String getPackageName() {
        return null;
    }
    
    public ResultSet executeQuery(ISqlWorker worker, Object[] args)
        throws java.sql.SQLException, ServerBusyException, DeadlockException {
        Integer taskID = (Integer) args[0];
        // The inner join yields one row per link row, so a keyword linked twice to the task
        // appears twice.
        return worker.executeQuery("SELECT T.KEYWORD,T.KEYWORD_ID FROM TBLSOCIALKEYWORDS T INNER JOIN TBLSOCIALTASKKEYWORDS T1 ON T.KEYWORD_ID = T1.KEYWORD_ID WHERE T1.TASK_ID=?", new Object[] {taskID}, null);
    } 

}
