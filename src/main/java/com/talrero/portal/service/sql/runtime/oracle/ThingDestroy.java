/*
 * Deletes a thing and everything that hangs off it, against Oracle tables. executeUpdate seeds a
 * working table with the root thing. populateList then grows that table level by level with
 * contained things, owned things, xtype-dependent things and subscriptions on any of them. Finally
 * the collected ids are removed from every related table inside one transaction. The working table
 * is state shared by these steps, so populateList must run after the root row is inserted and
 * before the ids are read back.
 */
package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.type.IThingType;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThingDestroy extends BaseStoredProcedure {

   public String getName() {
      return "spThingDestroy";
   }

   /**
    * param holds the thing id and its type id, and, when that type is 5, the new owner and the
    * modification time used by updateUserItems. Returns 0 whether or not anything was deleted.
    */
   public int executeUpdate(ISqlWorker worker, Object[] param) throws SQLException, ServerBusyException, DeadlockException {
      Integer idThing = (Integer)param[0];
      Number idType = (Number)param[1];
      ResultSet rs = worker.executeQuery("SELECT IDTHINGXTYPE FROM TBLTHING WHERE IDTHING = ?", new Object[] { idThing }, null);
      // An id with no TBLTHING row deletes nothing.
      if(!rs.next()) return 0;
      int idThingXtype = rs.getInt(1);
      // Any SQLException while clearing the working table is taken as the table not existing yet,
      // so it is created with the id, level, type and xtype columns the inserts below rely on.
      try {
         worker.executeUpdate("DELETE FROM " + getTempTable());
      } catch(SQLException x) {
         worker.executeUpdate(getCreateTableDDL() + getTempTable() + " (ID INT, DONE INT, IDTYPE INT, XTYPE INT)");
      }
      // The root is inserted at level 0 (DONE = 0), which is where populateList starts its first
      // pass.
      worker.executeUpdate("INSERT INTO " + getTempTable() + " VALUES(?,0,?,?)", new Object[] { idThing, idType, new Integer(idThingXtype) }, null);
      populateList(worker);
      if(idType.intValue() == 5) { // User - update appropriate tables
         updateUserItems(worker, param);
      }
      // Reading the deepest level first puts level-0 rows, including the root, at the end of the
      // list.
      rs = worker.executeQuery("SELECT ID, IDTYPE, XTYPE FROM " + getTempTable() + " ORDER BY DONE DESC");
      List<Integer> list = new ArrayList<Integer>();
      List<Integer> typeList = new ArrayList<Integer>();
      List<Integer> xtypeList = new ArrayList<Integer>();
      while(rs.next()) {
         list.add(new Integer(rs.getInt(1)));
         typeList.add(new Integer(rs.getInt(2)));
         xtypeList.add(new Integer(rs.getInt(3)));
      }
      worker.beginTran();
      try {
         String[] queries = getDeleteListQueries();
         for(int i = 0; i < queries.length; i++) {
            // Each list query runs once for every collected id, so three ids and twenty queries
            // give sixty statements.
            executeUpdate(worker, queries[i], list, null);
         }
         queries = getDeleteSingleRecordQueries();
         // These statements use only the root id, not the things collected under it.
         Object[] params = new Object[] { idThing };
         for(int i = 0; i < queries.length; i++) {
            worker.executeUpdate(queries[i], params, null);
         }
         // TBLTHING rows go last, after every other table has been cleared for those ids.
         executeUpdate(worker, "DELETE FROM TBLTHING WHERE IDTHING = ?", list, null);
         worker.commitTran();
      } catch(Exception x) {
         worker.rollbackTran();
         throwException(x);
      }
      return 0;
   }
   
   /**
    * Runs query once per id, in list order. With params null the id is the only bind value;
    * otherwise the id overwrites the last slot of params, which is reused for each id. An empty
    * list runs nothing.
    */
   public static void executeUpdate(ISqlWorker worker, String query, List<Integer> list, Object[] params)
      throws SQLException, ServerBusyException, DeadlockException {
      for(Iterator<Integer> it = list.iterator(); it.hasNext(); ) {
         Integer id = it.next();
         if(params == null) {
            worker.executeUpdate(query, new Object[] { id }, null);
         } else {
            params[params.length - 1] = id;
            worker.executeUpdate(query, params, null);
         }
      }
   }

   /**
    * Each pass reads only rows whose level equals done and adds ids not yet in the table at level
    * done + 1, passed as the {0} text. For example, root 10 contains 11, and 11 owns deleted thing
    * 12. Pass 0 adds 11 at level 1, pass 1 adds 12 at level 2, and pass 2 adds nothing, which ends
    * the loop.
    */
   protected void populateList(ISqlWorker worker) throws SQLException, ServerBusyException, DeadlockException {
      int done = 0;
      int updated;
      do {
         updated = 0;
         // insert items whose container is in the working set
         updated += worker.executeUpdate("INSERT INTO " + getTempTable() + " " +
            "SELECT DISTINCT IDTHINGITEM, {0}, T.IDTYPE, B.IDTHINGXTYPEITEM FROM " + getTempTable() + " A INNER JOIN TBLREL_CONTAINER B ON A.ID = B.IDTHINGCONTAINER " +
            "INNER JOIN TBLTHING T ON B.IDTHINGITEM = T.IDTHING " +
            " WHERE A.DONE = ? AND IDTHINGREL IN (5,6) AND IDTHINGITEM NOT IN (SELECT ID FROM " + getTempTable() + ")",
            new Object[] { new Integer(done) }, new Object[] { String.valueOf(done + 1) });
         // insert things that are owned
         updated += worker.executeUpdate("INSERT INTO " + getTempTable() + " " +
            "SELECT DISTINCT T.IDTHING, {0}, T.IDTYPE, T.IDTHINGXTYPE FROM " + getTempTable() + " A INNER JOIN TBLTHING T ON A.ID = T.IDTHINGOWNER AND T.ISDELETED = 1 " +
            "WHERE A.DONE = ? AND T.IDTHING NOT IN (SELECT ID FROM " + getTempTable() + ")",
            new Object[] { new Integer(done) }, new Object[] { String.valueOf(done + 1) });
         // insert things that use the container as xtype
         updated += worker.executeUpdate("INSERT INTO " + getTempTable() + " " +
            "SELECT DISTINCT T.IDTHING, {0}, T.IDTYPE, T.IDTHINGXTYPE FROM " + getTempTable() + " A INNER JOIN TBLTHING T ON A.ID = T.IDTHINGXTYPE " +
            "WHERE A.DONE = ? AND T.IDTHING NOT IN (SELECT ID FROM " + getTempTable() + ")",
            new Object[] { new Integer(done) }, new Object[] { String.valueOf(done + 1) });
         done++;
      } while(updated != 0);
      try {
         // Subscription rows are written with the type id and default xtype of the subscription
         // type from the meta service, not with values read from TBLTHING.
         IMetaContext mc = PortalSystem.getComponentProvider(IMetaManager.class, "meta").getDefaultContext();
         IThingType thingType = mc.getTypeService().getTypeFromName("subscription");
         // insert subscriptions if the source thing is getting deleted
         worker.executeUpdate("INSERT INTO " + getTempTable() + " " +
            "SELECT DISTINCT IDTHINGSUBSCRIPTION, 1, {0}, {1} FROM TBLSUBSCRIPTION " +
            "WHERE IDTHINGSOURCE IN (SELECT ID FROM " + getTempTable() + ")",
            null, new Object[] { new Integer(thingType.getTypeID()), new Integer(thingType.getDefaultXType()) });
      } catch(Exception x) {
         throwException(x);
      }
   }
   
   /**
    * Hands every non-deleted thing the user owns to the owner in param[2], stamping param[3] as
    * its modified time. Owned things flagged deleted are instead collected by populateList.
    */
   protected void updateUserItems(ISqlWorker worker, Object[] param) throws SQLException, ServerBusyException, DeadlockException {
      Integer idThing = (Integer)param[0];
      Integer deletedItemsUser = (Integer)param[2];
      Number dateTime = (Number)param[3];
      worker.executeUpdate("UPDATE TBLTHING SET IDTHINGOWNER = ?, MODIFIED = ? WHERE IDTHINGOWNER = ? AND ISDELETED = 0", new Object[] { deletedItemsUser, dateTime, idThing }, null);
   }

   protected String getTempTable() { return "TMP_DELETE"; }
   protected String getCreateTableDDL() { return "CREATE TABLE "; }

   /**
    * Each statement binds one thing id and runs for every collected id. The TBLUSER entry clears
    * start-thing references instead of deleting rows.
    */
   protected String[] getDeleteListQueries() {
      return new String[] {
         "DELETE FROM TBLREL_CONTAINER WHERE IDTHINGCONTAINER = ?",
         "DELETE FROM TBLREL_CONTAINER WHERE IDTHINGITEM = ?",
         "DELETE FROM TBLREL_THING WHERE IDTHINGFROM = ?",
         "DELETE FROM TBLREL_THING WHERE IDTHINGTO = ?",
         "DELETE FROM TBLTREE WHERE IDTHING = ?",
         "DELETE FROM TBLTREE WHERE IDTHINGREL = ?",
         "DELETE FROM TBLINBOX WHERE IDTHINGSUBSCRIPTION = ?",
         "DELETE FROM TBLSUBSCRIPTION WHERE IDTHINGSUBSCRIPTION = ?",
         "DELETE FROM TBLSUBSCRIPTION WHERE IDTHINGSUBSCRIBER = ?",
         "DELETE FROM TBLCONTENT WHERE IDTHING = ?",
         "DELETE FROM TBLSERVICE WHERE IDTHING = ?",
         "DELETE FROM TBLACL WHERE IDTHINGPRINC = ?",
         "DELETE FROM TBLACL WHERE IDTHING = ?",
         "DELETE FROM TBLSCHEDULE WHERE IDTHING = ?",
         "DELETE FROM TBLTHINGALIAS WHERE IDTHINGPARENT = ?",
         "UPDATE TBLUSER SET IDTHINGSTART = NULL WHERE IDTHINGSTART = ?",
         "DELETE FROM TBLVERSION WHERE IDTHING = ?",
         "DELETE FROM TBLFOLDER WHERE IDTHING = ?",
         "DELETE FROM TBLKEYWORDS WHERE IDTHING = ?",
         "DELETE FROM TBLPOLICY WHERE IDTHINGITEM = ?"
      };
   }

   /**
    * Run only for the root id.
    */
   protected String[] getDeleteSingleRecordQueries() {
      return new String[] {
         "DELETE FROM TBLREL_USER_GROUP WHERE IDTHINGUSER = ?",
         "DELETE FROM TBLREL_USER_GROUP WHERE IDTHINGGROUP = ?",
         "DELETE FROM TBLREL_USER_ROLE WHERE IDTHINGUSER = ?",
         "DELETE FROM TBLREL_USER_ROLE WHERE IDTHINGROLE = ?",
         "DELETE FROM TBLUSER WHERE IDTHING = ?",
         "DELETE FROM TBLGROUP WHERE IDTHING = ?",
         "DELETE FROM TBLXTYPE WHERE IDTHING = ?",
         "DELETE FROM TBLPOLICY WHERE IDTHINGPOLICY = ?"
      };
   }   
}
