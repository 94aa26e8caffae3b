/*
 * Creates a TBLTHING row the same way as spThingNew, but can also take a caller-chosen id and
 * attach the new thing to a parent. The id is picked in this order: the protected range below 1000
 * when the protected flag is set, then the optional seventh parameter, then the SEQ_IDTHING
 * sequence. With a parent, spRelContainerInsert and spAclCopy are called with the parent and new
 * id inside the same transaction as the insert, so a failure in either also removes the new row.
 */
package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingNewPar extends BaseStoredProcedure implements IStoredProcedure {

   public String getName() {
      return "spThingNewPar";
   }

   public String getPackageName() {
      return null;
   }
   
   /**
    * param holds the xtype, owner, time, parent (may be null), relation type and protected flag.
    * An explicit id sits at index 6 only when the array is longer than six.
    */
   public Object[] executeQuery(ISqlWorker worker, Object[] param, int[] outTypes) throws SQLException, ServerBusyException, DeadlockException {
      Integer idThingXtype = (Integer)param[0];
      Integer idThingOwner = (Integer)param[1];
      Number dateTime = (Number)param[2];
      Integer idThingParent = (Integer)param[3];
      Integer idTypeRel = (Integer)param[4];
      Boolean isProtected = (Boolean)param[5];
      int idThingOut = 0;
      Integer thingID = null;
      if(param.length > 6) {
         thingID = (Integer)param[6];
      }
      ResultSet rs = worker.executeQuery("SELECT IDTYPE FROM TBLXTYPE WHERE IDTHING = ?", new Object[] { idThingXtype }, null);
      if(rs.next()) {
            Integer idThingType = new Integer(rs.getInt(1));
            worker.beginTran();
            try {
               if(isProtected.booleanValue()) {
                     // Same rule as the plain variant: the largest id below 1000 plus one, refused
                     // once that reaches 1000.
                     rs = worker.executeQuery("SELECT MAX(IDTHING)+1 FROM TBLTHING WHERE IDTHING < 1000");
                     rs.next();
                     idThingOut = rs.getInt(1);
                     if(idThingOut >= 1000) {
                           throw new SQLException("Out of protected thingID space");
                     }
                     worker.executeUpdate("INSERT INTO TBLTHING (IDTHING, IDTYPE, IDTHINGOWNER, CREATED, MODIFIED, IDTHINGXTYPE)  VALUES (?, ?, ?, ?, ?, ?)",
                        new Object[] { new Integer(idThingOut), idThingType, idThingOwner, dateTime, dateTime, idThingXtype}, null);
               } else if(thingID != null) {
                  worker.executeUpdate("INSERT INTO TBLTHING (IDTHING, IDTYPE, IDTHINGOWNER, CREATED, MODIFIED, IDTHINGXTYPE)  VALUES (?, ?, ?, ?, ?, ?)",
                     new Object[] { thingID, idThingType, idThingOwner, dateTime, dateTime, idThingXtype}, null);
                  idThingOut = thingID.intValue();
               } else {
                     rs.close();
                     rs = worker.executeQuery("SELECT SEQ_IDTHING.NEXTVAL FROM DUAL");
                     rs.next();
                     idThingOut = rs.getInt(1);
                     worker.executeUpdate("INSERT INTO TBLTHING (IDTHING, IDTYPE, IDTHINGOWNER, CREATED, MODIFIED, IDTHINGXTYPE)  VALUES (?, ?, ?, ?, ?, ?)",
                        new Object[] { new Integer(idThingOut), idThingType, idThingOwner, dateTime, dateTime, idThingXtype}, null);
               }
               // A null parent skips both calls, leaving the thing unattached.
               if(idThingParent != null) {
                  worker.executeUpdateProc("spRelContainerInsert", new Object[] { idThingParent, new Integer(idThingOut), idTypeRel });
                  worker.executeUpdateProc("spAclCopy", new Object[] { idThingParent, new Integer(idThingOut) });
               }
               worker.commitTran();
            } catch(Exception x) {
               // The rollback covers the insert and both parent calls.
               worker.rollbackTran();
               throwException(x);
            }
            return new Object[] { new Integer(idThingOut) };
      } else {
         throw new SQLException("Unknown XType: " + idThingXtype);
      }
   }
}
