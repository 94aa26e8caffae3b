/*
 * Assigns the policy in params[1] to every child listed in TBLACEBATCH under the thing in
 * params[0]. It returns the total of updated and inserted TBLPOLICY rows.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class PolicyBatchSet extends BaseStoredProcedure implements IStoredProcedure {
   @Override
   public String getName() {
      return "spPolicyBatchSet";
   }

   @Override
   public String getPackageName() {
      return null;
   }

   @Override
   @SuppressWarnings("resource")
   public int executeUpdate(ISqlWorker context, Object[] params ) throws SQLException, ServerBusyException, DeadlockException {

      int updated = 0;

      Integer idThingItem = (Integer)params[0];
      Integer idThingPolicy = (Integer)params[1];

      // Overwriting stays on unless params[2] is Boolean true. A null or non-Boolean value lands
      // in the catch and leaves disableOverwrite false.
      boolean disableOverwrite = false;
      if (params.length > 2) {
         try {
            disableOverwrite = ((Boolean) params[2]).booleanValue();
         }
         catch (Exception e) {
            disableOverwrite = false;
         }
      }

      try {
         // Children that already have a policy row are rewritten only when overwriting is on.
         if (!disableOverwrite) {
            updated = context.executeUpdate("UPDATE TBLPOLICY SET IDTHINGPOLICY = ? WHERE IDTHINGITEM IN (SELECT IDTHINGCHILD FROM TBLACEBATCH WHERE IDTHING = ?)", 
               new Object[] {  idThingPolicy, idThingItem }, null);
         }

         // The NOT EXISTS filter inserts rows only for children with no policy yet. The policy id
         // fills the {0} marker as text from the last argument, while the thing id is a bound
         // parameter. Example: with three children, two of them holding a policy, the result is 2
         // + 1 = 3, or 0 + 1 = 1 with overwriting off.
         updated += context.executeUpdate(
                  "INSERT INTO TBLPOLICY (IDTHINGITEM, IDTHINGPOLICY) " +
                  "SELECT B.IDTHINGCHILD, {0} " +
                  "\tFROM TBLACEBATCH B " +
                  "\tWHERE B.IDTHING = ? AND   " +
                  "\tNOT EXISTS (SELECT * FROM TBLPOLICY WHERE IDTHINGITEM = B.IDTHINGCHILD)", 
                  new Object[] {  idThingItem }, new Object[] { String.valueOf(idThingPolicy)});
      }
      catch (Exception e) {
         throwException(e);
      }
      return updated;
   }
}
