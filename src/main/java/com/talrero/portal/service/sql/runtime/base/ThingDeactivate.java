/*
 * Marks a thing, and every item reachable below it through container relations 5 and 6, as
 * inactive, then copies those rows into TBLTHINGARCHIVE. A session temporary table collects the
 * ids level by level, and its DONE column records the depth at which each id was found. Every
 * statement after the table drop runs in one transaction. On any failure the transaction is rolled
 * back and the error is passed to throwException.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

/**
 * @deprecated
 */
@Deprecated
public class ThingDeactivate extends BaseStoredProcedure implements IStoredProcedure
{
  public String getName()        {return "spThingDeactivate";}
  public String getPackageName() {return null;}
  // End getPackageName
  
  // executeUpdate ---------------------------------------------------------
   public int executeUpdate(ISqlWorker worker, Object[] args) 
      throws SQLException, ServerBusyException, DeadlockException
  {
    int done, inserted;
    
    Integer     idThing       = (Integer)args[0];
    Integer     idThingUser   = (Integer)args[1];
    // args[2] is not read here. args[3] is handed over as text in the substitution array of the
    // archive insert.
    Number      dateTime      = (Number)args[3];

    // Drop the table; failure is ignored on purpose.
    try {worker.executeUpdate("DROP TABLE SESSION.TMP_CHILDS");} catch (Exception e) {}

    // Create temporary table and make the main selection.
    worker.beginTran();
    int updated = 0;
    try
    {
      // The table keeps its rows across commits and is not logged. Dropping it first means a table
      // left over from an earlier call on the same session cannot block this declaration.
      worker.executeUpdate("DECLARE GLOBAL TEMPORARY TABLE TMP_CHILDS (ID INT, DONE INT) ON COMMIT PRESERVE ROWS NOT LOGGED");
      // The root thing is seeded at level 0, which is the starting level of the walk.
      worker.executeUpdate("INSERT INTO SESSION.TMP_CHILDS VALUES (?,0)",new Object[]{idThing},null);
      done=0;
      do
      {
        // Each pass takes the ids stored at level done, adds their direct items that are not yet
        // in the table, and tags them with level done+1 through the {0} text. Example: root R is
        // at level 0, pass 0 adds its children at level 1, and pass 1 adds the grandchildren at
        // level 2. The loop stops when a pass inserts nothing, and the NOT IN test keeps a cycle
        // from being walked twice.
        inserted = worker.executeUpdate("INSERT INTO SESSION.TMP_CHILDS " +
                                          "SELECT DISTINCT IDTHINGITEM, {0} FROM SESSION.TMP_CHILDS A " +
                                            "INNER JOIN TBLREL_CONTAINER B ON A.ID = B.IDTHINGCONTAINER " +
                                            "WHERE A.DONE = ? AND (B.IDTHINGREL = 5 OR B.IDTHINGREL = 6) " +
                                            "AND IDTHINGITEM NOT IN (SELECT ID FROM SESSION.TMP_CHILDS)",
                                            new Object[]{new Integer(done)}, new Object[]{String.valueOf(done+1)});
        done++;        
      } while (inserted !=0);

      // Relations 5 through 8 are flagged for the collected items, a wider range than the 5 and 6
      // used to walk the tree.
      worker.executeUpdate("UPDATE TBLREL_CONTAINER  " +
                                            "SET ISINACTIVEITEM = 1 " +
                                            "WHERE IDTHINGITEM IN (SELECT ID FROM SESSION.TMP_CHILDS) " +
                                            "AND IDTHINGREL BETWEEN 5 AND 8");
     

      // The root is flagged too, because it was seeded into the table.
      worker.executeUpdate("UPDATE TBLTHING SET ISINACTIVE = 1 " +
                                            "WHERE IDTHING IN (SELECT ID FROM SESSION.TMP_CHILDS)");

      // One archive row is built per collected thing. The inner join on the owner drops things
      // with no matching owner row, and T3 is the user given in args[1]. Of the thing's names,
      // only the one with the smallest IDNAME passes the filter. A joined row whose name has no
      // language also passes, which includes things that have no name at all.
      worker.executeUpdate("INSERT INTO TBLTHINGARCHIVE " +
                                            "SELECT T.IDTHING, T.IDTYPE, T2.IDTHING, T2.IDTYPE, T3.IDTHING, T3.IDTYPE, " +
                                            "T.CREATED, T.MODIFIED, {0}, 0, N.ITEMNAME, N.DESCRIPTION, N.IDLANG, " +
                                            "T.ISVERSIONED, 1, 0, T.IDTHINGXTYPE, T2.IDTHINGXTYPE, T3.IDTHINGXTYPE, T.ACLLEVEL " +
                                            "FROM TBLTHING T " + 
                                            "INNER JOIN SESSION.TMP_CHILDS F ON T.IDTHING = F.ID " + 
                                            "INNER JOIN TBLTHING T2 ON T.IDTHINGOWNER = T2.IDTHING " +
                                            "INNER JOIN TBLTHING T3 ON T3.IDTHING = ? " + 
                                            "LEFT OUTER JOIN TBLTHINGNAME N ON T.IDTHING = N.IDTHING " +
                                            "WHERE (N.IDNAME IN "+
                                            "(SELECT MIN(IDNAME)"+
                                            "     FROM   TBLTHINGNAME"+ 
                                            "     WHERE IDTHING=F.ID )) AND T.IDTHING=F.ID"+
                                            "     OR  N.IDLANG IS NULL AND T.IDTHING=F.ID",                                               
                                            new Object[]{idThingUser},new Object[]{dateTime.toString()});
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
