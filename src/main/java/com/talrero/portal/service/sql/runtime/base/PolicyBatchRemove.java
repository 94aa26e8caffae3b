/*
 * Deletes the TBLPOLICY rows of every child listed in TBLACEBATCH under the thing id in params[0],
 * and returns the number of rows removed.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class PolicyBatchRemove extends BaseStoredProcedure implements IStoredProcedure {
    @Override
   public String getName() {
      return "spPolicyBatchRemove";
   }

@Override
public String getPackageName() {
      return null;
   }

@SuppressWarnings("resource")
   @Override
   public int executeUpdate(ISqlWorker context, Object[] params ) throws SQLException, ServerBusyException, DeadlockException  {
	   
	// This value is matched against TBLACEBATCH.IDTHING, not against TBLPOLICY.IDTHINGITEM. The
	// rows deleted are those whose item is one of its IDTHINGCHILD entries.
	Integer idThingItem = (Integer)params[0];
	return context.executeUpdate("DELETE FROM TBLPOLICY WHERE IDTHINGITEM IN (SELECT IDTHINGCHILD FROM TBLACEBATCH WHERE IDTHING = ?)", 
			new Object[] { idThingItem }, null);
      
   }
}
