/*
 * Sets the policy of one item as an upsert, where params[0] is the item id and params[1] is the
 * policy id.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class PolicySet extends BaseStoredProcedure implements IStoredProcedure {
   @Override
public String getName() {
      return "spPolicySet";
   }

@Override
public String getPackageName() {
      return null;
   }

@Override
@SuppressWarnings("resource")
public int executeUpdate(ISqlWorker context, Object[] params ) throws SQLException, ServerBusyException, DeadlockException {

      Integer idThingItem = (Integer)params[0];
      Integer idThingPolicy = (Integer)params[1];  
      // The update runs first, and a count of 0 means the item has no TBLPOLICY row yet, so the
      // insert below creates one. For example, an item that already holds a policy returns the
      // update count and never reaches the insert.
      int updated = context.executeUpdate("UPDATE TBLPOLICY SET IDTHINGPOLICY = ? WHERE IDTHINGITEM = ?", new Object[] { idThingPolicy, idThingItem }, null);
      if (updated == 0) {
         updated = context.executeUpdate("INSERT INTO TBLPOLICY (IDTHINGITEM, IDTHINGPOLICY) VALUES (?, ?)", 
                  new Object[] { idThingItem, idThingPolicy }, null);
      }

      return updated;
      
   }
}
