package com.talrero.portal.service.sql.runtime.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The spAddUpdateTree class.
 *
 * This class extends the auto-generated code
 * front-end. The front-end code provides the
 * IStoredProcedure interface implementation.
 * This back-end code provides extensions and
 * overridings to meet the needs of this particular
 * database engine.
 */
public class AddUpdateTree extends BaseStoredProcedure implements IStoredProcedure
{
  /**
   * Returns the procedure name.
   *
   * @return The name of the procedure
   */
  public String getName ()
  {
    return "spAddUpdateTree";
  }

  /**
   * Returns the package name.
   *
   * @return The name of the package.
   */
  public String getPackageName ()
  {
    return null;
  }

  /**
   * Update the tree values.
   *
   * @param worker The worker interface.
   * @param inArgs The input arguments.
   * 
   * @return 1 on success, 0 if the parent has no tree entry.
   */
  public int executeUpdate(ISqlWorker worker, Object[] inArgs)
    throws SQLException, ServerBusyException, DeadlockException
  {
    Integer idThing = (Integer)inArgs[0];
    Integer idThingParent = (Integer)inArgs[1];
    Integer idThingrel = (Integer)inArgs[2];

    // step one
    String queryString = "SELECT TREEKEY, DEPTH FROM TBLTREE WHERE IDTHING=? AND IDTHINGREL=?";
    Object[] inputs = new Object[] {idThingParent, idThingrel};
    // The parent's tree row gives the key prefix and depth; without one nothing is changed and 0
    // is returned.
    ResultSet result = worker.executeQuery(queryString, inputs, null);

    if (!result.next())
    {
      result.close();
      return 0;
    }

    String treeKey = result.getString(1);
    // The child key is the parent key plus the ten-digit id segment, e.g. parent 00000000070 with
    // child 42 gives 000000000700000000042.
    treeKey += getTreeKeyPart(idThing);
    int depth = result.getInt(2) + 1;
    result.close();

    // step two
    queryString = "SELECT COUNT(*) FROM TBLTREE WHERE IDTHING = ? AND IDTHINGREL = ?";
    inputs = new Object[] {idThing, idThingrel};
    result = worker.executeQuery(queryString, inputs, null);

    // COUNT(*) always yields one row, so next() need not be checked here.
    result.next();
    int count = result.getInt(1);
    result.close();

    // step three
    if (count > 0)
    {

      queryString = "SELECT TREEKEY, DEPTH FROM TBLTREE WHERE IDTHING = ? AND IDTHINGREL= ?";
      inputs = new Object[] {idThing, idThingrel};
      result = worker.executeQuery(queryString, inputs, null);
      result.next();

      String oldKey = result.getString(1);
      int depth1 = result.getInt(2);
      result.close();

      // Moves the whole subtree: each key starting with the old key gets the new prefix, and depth
      // shifts by the old minus the new depth. Subtree order depends on fixed-width segments.
      queryString = "" +
          "UPDATE " +
          "TBLTREE " +
          "SET " +
          "TREEKEY = ? + SUBSTRING(TREEKEY, {0} + 1, LEN(TREEKEY) - {0}), " +
          "DEPTH = DEPTH - {1} " +
          "WHERE " +
          "TREEKEY LIKE ? " +
          "AND IDTHINGREL = ?";
      inputs = new Object[] {treeKey, oldKey.concat("%"), idThingrel};
      // len and depthdiff are substituted as literals into the template.
      int len = oldKey.length();
      int depthdiff = depth1 - depth;
      Object[] subs = new Object[]{String.valueOf(len), String.valueOf(depthdiff)};
      worker.executeUpdate(queryString, inputs, subs);
    }
    else  // step four
    {
      queryString = "INSERT INTO TBLTREE (IDTHING, IDTHINGREL, TREEKEY, DEPTH) VALUES (?,?,?,?)";
      inputs = new Object[] {idThing, idThingrel, treeKey, new Integer(depth)};
      worker.executeUpdate(queryString, inputs, null);
    }
    return 1;  //success
  }

  /**
   * Format the key information.
   * Parameter representing the table row index.
   * Returns leading zeroes followed by the ThingKey
   *
   * @param thingKey The index of the row.
   * 
   * @return The formatted treeKeyPart.
   */
  String getTreeKeyPart(Integer thingKey)
  {
    String key = thingKey.toString();
    String result = "0000000000"; //ten zeroes
    // Left-pads to ten digits, e.g. 42 gives 0000000042. Ids over ten digits make substring throw.
    return  result.substring(key.length())+key;

  }
}
