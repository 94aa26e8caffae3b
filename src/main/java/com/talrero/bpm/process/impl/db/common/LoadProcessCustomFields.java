/*
 * Fills the BpmProcessCustomFields object in args[0] with the logged field rows for its process,
 * either the process-level rows or those of one step. Results are delivered by changing that
 * object, and the method returns null.
 */
package com.talrero.bpm.process.impl.db.common;

import com.talrero.bpm.process.impl.BpmProcessCustomFields;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class LoadProcessCustomFields extends BaseStoredProcedure
{

    /**
     *  
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#getName() 
     */
    public String getName()
    {
        return "spLoadProcessCustomFields";
    }

    /**
     * 
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#executeQuery(com.talrero.portal.service.sql.ISqlWorker, Object[], int[]) 
     */
    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] outTypes) throws SQLException, ServerBusyException, DeadlockException
    {
        BpmProcessCustomFields customFields = (BpmProcessCustomFields) args[0];
        String        sql;
        ResultSet     rs;
        String        stepID = customFields.getStepID();
        // A null step ID needs its own IS NULL query, because STEPID = ? bound to null matches no
        // rows under SQL comparison rules.
        if (stepID == null) {
            sql = "SELECT DOCUMENTNAME, FIELDNAME, FIELDVALUEFLAG, STRINGVALUE, NUMBERVALUE, DATEVALUE FROM PRA_STEP_LOGGED_FIELD WHERE INSTANCEID = ? AND STEPID IS NULL";
            rs = worker.executeQuery(sql, new Object[] { customFields.getProcessID()}, null);
        }
        else {
            sql = "SELECT DOCUMENTNAME, FIELDNAME, FIELDVALUEFLAG, STRINGVALUE, NUMBERVALUE, DATEVALUE FROM PRA_STEP_LOGGED_FIELD WHERE INSTANCEID = ? AND STEPID = ? ";
            rs = worker.executeQuery(sql, new Object[] { customFields.getProcessID(), stepID }, null);
        }
        // Clearing comes after the query has run, so a failing query leaves the previous fields in
        // place, and a reload does not duplicate them.
        customFields.clearFields();
        while(rs.next()) {
		    // Columns are passed by position: document name, field name, string, number and date.
		    // NUMBERVALUE is read with getObject, so a SQL NULL stays null instead of becoming 0.
		    customFields.addField(rs.getString(1), rs.getString(2), rs.getString(4), (Number)rs.getObject(5), rs.getTimestamp(6));
        }
        return null;
    }

}
