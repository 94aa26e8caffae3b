/*
 * Soft-deletes a thing together with every item reachable below it through container relations 5
 * and 6. The ids are gathered in a session temporary table by the same level-by-level walk that
 * deactivation uses. The relation rows are then removed and the things are flagged deleted with
 * the timestamp from args[5]. All of this runs inside one transaction, which is rolled back and
 * rethrown on failure.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class ThingDelete extends BaseStoredProcedure implements IStoredProcedure
{
  public String getName()        {return "spThingDelete";}
  public String getPackageName() {return null;}
  // End getPackageName
  
  // executeUpdate ---------------------------------------------------------
   public int executeUpdate(ISqlWorker worker, Object[] args) 
      throws SQLException, ServerBusyException, DeadlockException
  {
    int done, inserted; 
    
    Integer     idThing       = (Integer)args[0];
    Number      dateTime      = (Number)args[5];

    // Drop the table; failure is ignored on purpose.
    try { worker.executeUpdate("DROP TABLE SESSION.TMP_CHILDS");} catch (Exception e) {}

    // Create temporary table and make the main selection.
    worker.beginTran();
    int updated = 0;
    try
    {
      worker.executeUpdate("DECLARE GLOBAL TEMPORARY TABLE TMP_CHILDS (ID INT, DONE INT) ON COMMIT PRESERVE ROWS NOT LOGGED");
      // The root id is seeded at level 0. The lower-case table name refers to the same table,
      // because unquoted SQL identifiers are folded to upper case.
      worker.executeUpdate("INSERT INTO session.tmp_childs VALUES (?,0)", new Object[]{idThing}, null);

      done=0;
      do
      {
        // Pass n adds the unseen items of the ids at level n, tagging them with level n+1. A pass
        // that adds nothing ends the loop, and the NOT IN filter means no id is added twice.
        inserted = worker.executeUpdate("INSERT INTO SESSION.TMP_CHILDS " +
                                          "SELECT DISTINCT IDTHINGITEM, {0} FROM SESSION.TMP_CHILDS A " +
                                            "INNER JOIN TBLREL_CONTAINER B ON A.ID = B.IDTHINGCONTAINER " +
                                            "WHERE A.DONE = ? AND (B.IDTHINGREL = 5 OR B.IDTHINGREL = 6) " +
                                            "AND IDTHINGITEM NOT IN (SELECT ID FROM SESSION.TMP_CHILDS)",
                                            new Object[]{new Integer(done)}, new Object[]{String.valueOf(done+1)});
        done++;
      } while (inserted !=0);
     
      // Relation rows 5 to 8 that point at any collected item are deleted outright, rather than
      // flagged as in deactivation.
      worker.executeUpdate("DELETE FROM TBLREL_CONTAINER " +
                                            "WHERE IDTHINGITEM IN (SELECT ID FROM SESSION.TMP_CHILDS) " +
                                            "AND IDTHINGREL BETWEEN 5 AND 8");
     
      // ISINACTIVE is cleared while ISDELETED is set. These rows therefore match the ISDELETED = 1
      // scan, but not the scan that requires both inactive and deleted.
      worker.executeUpdate("UPDATE TBLTHING SET ISINACTIVE = 0, ISDELETED=1, MODIFIED=? " +
                                            "WHERE IDTHING IN (SELECT ID FROM SESSION.TMP_CHILDS)",
                                               new Object[]{dateTime},null);
      worker.commitTran();
    }
    catch (Exception e) 
    {
      worker.rollbackTran();
      throwException(e);
    }
    
    return updated;
  }
}
