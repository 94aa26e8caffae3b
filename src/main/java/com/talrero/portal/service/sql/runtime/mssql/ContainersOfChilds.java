package com.talrero.portal.service.sql.runtime.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The spContainersOfChilds class.
 *
 * This class extends the auto-generated code
 * front-end. The front-end code provides the
 * IStoredProcedure interface implementation.
 * This back-end code provides extensions and
 * overridings to meet the needs of this particular
 * database engine.
 */
public class ContainersOfChilds extends BaseStoredProcedure implements IStoredProcedure 
{
  /**
   * Returns the procedure name.
   *
   * @return The procedure name.
   */
  public String getName ()
  {
    return "spContainersOfChilds";
  }

  /**
   * Returns the package name.
   *
   * @return The package name.
   */
  public String getPackageName ()
  {
    return null;
  }

  /**
   * Executes the query.
   *
   * @param worker The SQL worker.
   * @param inputs The input arguments.
   * 
   * @return The result set.
   */
  public ResultSet executeQuery ( ISqlWorker worker, Object[] inputs)
    throws SQLException, ServerBusyException, DeadlockException
  {
    // arguments
    final Integer idThing   = (Integer)inputs[0];

    // reuse the temp table if it exists, otherwise create it
    String queryString1 = "DELETE #TMP_CHILD";
    // The temp table lives for the connection; deleting clears rows left by an earlier call, and
    // failure means it does not exist yet.
    try
    {
      worker.executeUpdate(queryString1);
    }
    catch (SQLException se)
    {
      queryString1 = "CREATE TABLE #TMP_CHILD (ID INT, DONE INT)";
      worker.executeUpdate(queryString1);
    }

    worker.beginTran();
    try
    {
      String queryString2 = "INSERT INTO #TMP_CHILD VALUES(?,0)";
      Object[] inputs2 = new Object[] {idThing};
      worker.executeUpdate(queryString2, inputs2, null);

      // Breadth-first walk: DONE 0 is the current frontier, 1 is newly found, and 2 is processed.
      // The loop ends when no frontier remains.
      while(true)
      {
        String queryString3 = "SELECT COUNT(*) FROM #TMP_CHILD WHERE DONE = 0";
        ResultSet result = worker.executeQuery(queryString3);
        result.next();
        int iDone = result.getInt(1);

        if (iDone == 0)
        {
          worker.commitTran();
          break;
        }
        else
        {
          // Follows only relation types 5 and 6 from container to item. Ids already in the table
          // are skipped, so a cycle in these relations cannot keep adding rows.
          String queryString4 = "" +
                     "INSERT INTO #TMP_CHILD SELECT DISTINCT IDTHINGITEM, 1 " +
          "FROM #TMP_CHILD A " +
          "INNER JOIN TBLREL_CONTAINER B " +
          "ON A.ID = B.IDTHINGCONTAINER " +
          "WHERE A.DONE = 0 " +
          "AND (IDTHINGREL = 5  OR IDTHINGREL =6) " +
          "AND IDTHINGITEM NOT IN (SELECT ID FROM #TMP_CHILD)";
          worker.executeUpdate(queryString4);

          String queryString5 = "UPDATE #TMP_CHILD SET DONE = 2 WHERE DONE = 0";
          worker.executeUpdate(queryString5);

          String queryString6 = "UPDATE #TMP_CHILD SET DONE = 0 WHERE DONE = 1";
          worker.executeUpdate(queryString6);
        }
      }
    }
    catch (Exception e)
    {
      // Rolls back and rethrows through the base class; the final query is not reached.
      worker.rollbackTran();
      throwException(e);
    }

    // Returns containers of any collected item that are not themselves in the collected set.
    String queryString5 = "" +
        "SELECT DISTINCT " +
        "G.IDTHINGXTYPE, G.IDTHING, G.ISVERSIONED, G.ISINACTIVE, G.ISDELETED " +
        "FROM TBLREL_CONTAINER B " +
        "INNER JOIN " +
        "#TMP_CHILD A " +
        "ON B.IDTHINGITEM = A.ID " +
        "INNER JOIN " +
        "TBLTHING G " +
        "ON   B.IDTHINGCONTAINER = G.IDTHING " +
        "WHERE G.IDTHING NOT IN (SELECT ID FROM #TMP_CHILD)";

    // Scroll-insensitive so callers can move freely over the rows.
    return worker.executeQuery(queryString5, null, null, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
  }
}
