package com.talrero.portal.service.sql.runtime.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The spContentDesc class.
 *
 * This class extends the auto-generated code
 * front-end. The front-end code provides the
 * IStoredProcedure interface implementation.
 * This back-end code provides extensions and
 * overridings to meet the needs of this particular
 * database engine.
 */
public class ContentDesc extends BaseStoredProcedure implements IStoredProcedure 
{
  /**
   * Returns the procedure name.
   *
   * @return The name of the procedure.
   */
  public String getName ()
  {
    return "spContentDesc";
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
   * @param worker The worker interface.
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
    String queryString0 = "DELETE #TMP_ITEMS";
    // Reuses the connection's temp table, clearing old rows; if deletion fails the table is
    // created.
    try
    {
      worker.executeUpdate(queryString0);
    }
    catch(SQLException se)
    {
      String queryString1 = "CREATE TABLE #TMP_ITEMS (ID INT, TYPE INT, DONE INT)";
      worker.executeUpdate(queryString1);
    }

    String queryString2 = "INSERT INTO #TMP_ITEMS VALUES(?,2,0)";
    Object[] inputs2 = new Object[] {idThing};
    // Seeds the start thing as type 2 with DONE 0; this runs before the transaction begins.
    worker.executeUpdate(queryString2, inputs2, null);

    worker.beginTran();
    try
    {
      // Expands level by level, with DONE meaning 0 frontier, 1 new, and 2 processed. Only type 2
      // items are expanded further, while type 4 items are kept as leaves.
      while(true)
      {
        String queryString3 = "SELECT COUNT(*) FROM #TMP_ITEMS WHERE DONE = 0";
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
          String queryString4 = "" +
              "INSERT INTO #TMP_ITEMS SELECT R.IDTHINGITEM, G.IDTYPE, 1 " +
              "FROM TBLREL_CONTAINER  R " +
              "INNER JOIN #TMP_ITEMS T ON R.IDTHINGCONTAINER=T.ID " +
              "INNER JOIN TBLTHING   G ON R.IDTHINGITEM=G.IDTHING " +
              "WHERE T.DONE = 0 AND T.TYPE = 2 AND (G.IDTYPE = 4 OR G.IDTYPE = 2)";
          worker.executeUpdate(queryString4);

          String queryString5 = "UPDATE #TMP_ITEMS SET DONE = 2 WHERE DONE = 0";
          worker.executeUpdate(queryString5);

          String queryString6 = "UPDATE #TMP_ITEMS SET DONE = 0 WHERE DONE = 1";
          worker.executeUpdate(queryString6);
        }
      }
    }
    catch(Exception e)
    {
      // Rolls back, then rethrows through the base class.
      worker.rollbackTran();
      throwException(e);
    }

    // retrieve the final result

    String queryString7 = "" +
        "SELECT DISTINCT C.URL, C.INSOURL " +
        "FROM TBLCONTENT C,  #TMP_ITEMS T " +
        "WHERE T.TYPE = 4 " +
        "AND C.IDTHING = T.ID " +
        "AND C.ISIMPORTED = 0";

    return worker.executeQuery(queryString7);
  }
}
