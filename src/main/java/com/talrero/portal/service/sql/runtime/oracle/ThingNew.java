/*
 * Creates one TBLTHING row for an xtype and returns its new id in a one-element array. It fails
 * with an SQLException when the xtype has no TBLXTYPE row. The type id is copied from the xtype,
 * and the id comes either from the protected range below 1000 or from the SEQ_IDTHING sequence.
 * The insert runs in its own transaction.
 */
package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingNew extends BaseStoredProcedure implements IStoredProcedure {

   public String getName() {
      return "spThingNew";
   }

   public String getPackageName() {
      return null;
   }

   /**
    * param holds the xtype id, the owner id, a time stored as both created and modified, and the
    * protected flag.
    */
   public Object[] executeQuery(ISqlWorker worker, Object[] param, int[] outTypes) throws SQLException, ServerBusyException, DeadlockException {
      Integer idThingXtype = (Integer)param[0];
      Integer idThingOwner = (Integer)param[1];
      Number dateTime = (Number)param[2];
      Boolean isProtected = (Boolean)param[3];

      int idThingOut = 0;
      ResultSet rs = worker.executeQuery("SELECT IDTYPE FROM TBLXTYPE WHERE IDTHING = ?", new Object[] { idThingXtype }, null);
      if(rs.next()) {
            Integer idThingType = new Integer(rs.getInt(1));
            worker.beginTran();
            try {
               if(isProtected.booleanValue()) {
                     // A protected id is the largest id under 1000 plus one. With 998 as that
                     // maximum the new id is 999; with 999 present it becomes 1000 and is refused.
                     rs = worker.executeQuery("SELECT MAX(IDTHING)+1 FROM TBLTHING WHERE IDTHING < 1000");
                     rs.next();
                     idThingOut = rs.getInt(1);
                     if(idThingOut >= 1000) {
                           throw new SQLException("Out of protected thingID space");
                     }
                     worker.executeUpdate("INSERT INTO TBLTHING (IDTHING, IDTYPE, IDTHINGOWNER, CREATED, MODIFIED, IDTHINGXTYPE)  VALUES (?, ?, ?, ?, ?, ?)",
                        new Object[] { new Integer(idThingOut), idThingType, idThingOwner, dateTime, dateTime, idThingXtype}, null);
               } else {
                     rs.close();
                     // Ids that are not protected take the sequence's next value.
                     rs = worker.executeQuery("SELECT SEQ_IDTHING.NEXTVAL FROM DUAL");
                     rs.next();
                     idThingOut = rs.getInt(1);
                     worker.executeUpdate("INSERT INTO TBLTHING (IDTHING, IDTYPE, IDTHINGOWNER, CREATED, MODIFIED, IDTHINGXTYPE)  VALUES (?, ?, ?, ?, ?, ?)",
                        new Object[] { new Integer(idThingOut), idThingType, idThingOwner, dateTime, dateTime, idThingXtype}, null);
               }
               worker.commitTran();
            } catch(Exception x) {
               // The insert is undone and the failure rethrown through throwException.
               worker.rollbackTran();
               throwException(x);
            }
            return new Object[] { new Integer(idThingOut) };
      } else {
         throw new SQLException("Unknown XType: " + idThingXtype);
      }
   }
}
