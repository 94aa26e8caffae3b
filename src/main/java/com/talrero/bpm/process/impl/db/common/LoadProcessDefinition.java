/*
 * Populates the BpmProcessDefinition in args[0] from three definition tables keyed by its ID. The
 * header row sets the label, path, description and process file, step rows become
 * BpmProcessStepDefinition objects, and transition rows become BpmProcessTransitionDefinition
 * objects. Steps and transitions are read only when the header exists, and each new list replaces
 * the definition's previous one. An unknown key is reported as an SQLException with nothing set on
 * the object.
 */
package com.talrero.bpm.process.impl.db.common;

import com.talrero.bpm.process.IBpmProcessStepDefinition;
import com.talrero.bpm.process.IBpmProcessTransitionDefinition;
import com.talrero.bpm.process.impl.BpmProcessDefinition;
import com.talrero.bpm.process.impl.BpmProcessStepDefinition;
import com.talrero.bpm.process.impl.BpmProcessTransitionDefinition;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LoadProcessDefinition extends BaseStoredProcedure
{

    /**
     *  
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#getName() 
     */
    public String getName()
    {
        return "spLoadProcessDefinition";
    }

    /**
     * 
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#executeQuery(com.talrero.portal.service.sql.ISqlWorker, Object[], int[]) 
     */
    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] outTypes) throws SQLException, ServerBusyException, DeadlockException
    {
        BpmProcessDefinition processDef = (BpmProcessDefinition) args[0];
        String        sql = "SELECT TYPE, PROCESSLABEL, PROCESSPATH, DESCRIPTION, CREATEDBY, PROCESSFILE FROM WMPROCESSDEFINITION WHERE PROCESSKEY = ?";
        ResultSet     rs  = worker.executeQuery(sql, new Object[] {processDef.getID()}, null);
        if (rs.next()) {
            processDef.setProcessLabel(rs.getString(2));
            processDef.setProcessPath(rs.getString(3));
            processDef.setDescription(rs.getString(4));
            // The PROCESSFILE bytes are decoded with the platform default charset, since the
            // String(byte[]) constructor takes no charset argument.
            processDef.setProcessFile(new String(rs.getBytes(6)));
            List<IBpmProcessStepDefinition> steps = new ArrayList<IBpmProcessStepDefinition>();           
            sql = "SELECT STEPID, TYPE, STEPLABEL, DESCRIPTION, ICON_X, ICON_Y, SUBPROCESSKEY, COMPONENT FROM WMSTEPDEFINITION WHERE PROCESSKEY = ?";
            // rs is reassigned here, so the header values must be read before this query runs.
            rs  = worker.executeQuery(sql, new Object[] {processDef.getID()}, null);
            while(rs.next()) {
            	// Each step gets a back-reference to processDef and its STEPID. Columns are mapped
            	// by position: STEPLABEL becomes the name, ICON_X and ICON_Y the coordinates, and
            	// COMPONENT the icon.
            	BpmProcessStepDefinition step = new BpmProcessStepDefinition(processDef, rs.getString(1));
                step.setType(rs.getShort(2));
                step.setName(rs.getString(3));
                step.setX(rs.getInt(5));
                step.setY(rs.getInt(6));
                step.setSubprocessID(rs.getString(7));
                step.setIcon(rs.getString(8));
            	steps.add(step);
            }
            // A definition with no step rows still gets an empty list, not null.
            processDef.setSteps(steps);
        
            List<IBpmProcessTransitionDefinition> transitions = new ArrayList<IBpmProcessTransitionDefinition>();           
            sql = "SELECT SOURCESTEPID, TARGETSTEPID FROM WMSTEPTRANSITIONDEFINITION WHERE PROCESSKEY = ?";
            rs  = worker.executeQuery(sql, new Object[] {processDef.getID()}, null);
            while(rs.next()) {
            	// Transitions hold only the source and target step IDs; nothing here checks them
            	// against the loaded steps.
            	BpmProcessTransitionDefinition tran = new BpmProcessTransitionDefinition(processDef, rs.getString(1), rs.getString(2));
            	transitions.add(tran);
            }
            processDef.setTransitions(transitions);
        
            return null;
        }
        throw new SQLException("Processkey: "+processDef.getID()+" not found");
    }

}
