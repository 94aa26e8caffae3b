/*
 * Replaces the recorded transitions of the BpmProcess in args[0] with the PRA_STEP_TRANSITION rows
 * for its ID, one BpmProcessTransition per row. The rows are sorted by AUDITTIMESTAMP, so
 * transitions are added in the order they were recorded.
 */
package com.talrero.bpm.process.impl.db.common;

import com.talrero.bpm.process.impl.BpmProcess;
import com.talrero.bpm.process.impl.BpmProcessTransition;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class LoadProcessTransitions extends BaseStoredProcedure
{

    /**
     *  
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#getName() 
     */
    public String getName()
    {
        return "spLoadProcessTransitions";
    }

    /**
     * 
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#executeQuery(com.talrero.portal.service.sql.ISqlWorker, Object[], int[]) 
     */
    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] outTypes) throws SQLException, ServerBusyException, DeadlockException
    {
        
        BpmProcess process = (BpmProcess) args[0];
        String        sql;
        ResultSet     rs;
 
        sql = "SELECT SOURCESTEPID, TARGETSTEPID, AUDITTIMESTAMP FROM PRA_STEP_TRANSITION WHERE INSTANCEID = ? ORDER BY AUDITTIMESTAMP";
        rs = worker.executeQuery(sql, new Object[] {process.getID()}, null);

        // Clearing after the query succeeds means a failing query leaves the old transitions in
        // place, and clearing before the adds prevents duplicates on a reload.
        process.clearTransitions();
        while(rs.next()) {
            String sourceStepID = rs.getString(1);
            String targetStepID = rs.getString(2);
            // The Timestamp is copied into a plain Date through its millisecond value; a row with
            // a null AUDITTIMESTAMP throws here.
            Date timestamp = new Date(rs.getTimestamp(3).getTime());

            BpmProcessTransition tran = new BpmProcessTransition();
            tran.setFromStepID(sourceStepID);
            tran.setToStepID(targetStepID);
            tran.setTimestamp(timestamp);
            process.addTransition(tran);
        }
        return null;
    }

}
