package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

/**
 * Brings the thing id sequence back in sync with the maximum thing id in TBLTHING.
 */
public class UpdateThingCounter extends BaseStoredProcedure{

   public String getName() {
      return "spUpdateThingCounter";
   }
   
   /**
    * Always returns -1, the value updateSequence gives back.
    */
   public int executeUpdate(ISqlWorker worker, Object[] param) throws SQLException, ServerBusyException, DeadlockException {
     return UpdateSequenceUtil.updateSequence(worker, "TBLTHING", "SEQ_IDTHING", "IDTHING");    
  }  
}
