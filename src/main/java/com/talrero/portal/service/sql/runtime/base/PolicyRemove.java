/*
 * Removes the TBLPOLICY row of the item whose id is in params[0], and returns how many rows the
 * delete affected, which is 0 when the item had no policy.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class PolicyRemove extends BaseStoredProcedure implements IStoredProcedure {
   @Override
public String getName() {
      return "spPolicyRemove";
   }

@Override
public String getPackageName() {
      return null;
   }

@Override
@SuppressWarnings("resource")
public int executeUpdate(ISqlWorker context, Object[] params ) throws SQLException, ServerBusyException, DeadlockException {
      Integer idThingItem = (Integer)params[0];  
      // Only this item's own row is touched, unlike PolicyBatchRemove, which deletes by the
      // TBLACEBATCH children of a thing.
      return context.executeUpdate("DELETE FROM TBLPOLICY WHERE IDTHINGITEM = ?", new Object[] { idThingItem }, null);
      
   }
}
