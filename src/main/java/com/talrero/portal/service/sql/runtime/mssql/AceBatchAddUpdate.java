package com.talrero.portal.service.sql.runtime.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

/**
 * The spAceBatchAddUpdate class.
 *
 * This class extends the auto-generated code
 * front-end. The front-end code provides the
 * IStoredProcedure interface implementation.
 * This back-end code provides extensions and
 * overridings to meet the needs of this particular
 * database engine.
 */
public class AceBatchAddUpdate extends BaseStoredProcedure implements IStoredProcedure
{
  /**
   * Returns the procedure name.
   *
   * @return The name of the procedure.
   */
  public String getName ()
  {
    return "spAceBatchAddUpdate";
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
   * Updates the data.
   *
   * @param worker The worker interface.
   * @param inputs The input arguments.
   * 
   * @return Always 1.
   */
  public int executeUpdate (ISqlWorker worker, Object[] inputs)
    throws SQLException, ServerBusyException, DeadlockException
  {
    // arguments
    final Integer idThing       = (Integer)inputs[0];
    final Integer idThingPrinc  = (Integer)inputs[1];
    final Integer idTypePrinc   = (Integer)inputs[2];
    final String granted    = (String) inputs[3];
    final String denied     = (String) inputs[4];
    final String exclusive  = (String) inputs[5];

    // Applies the same ACE to every child listed in TBLACEBATCH for the batch id, overwriting rows
    // that already exist for this principal.
    String updateString = "" +
        "UPDATE TBLACL " +
        "SET GRANTED = ?, " +
        "    DENIED = ?, " +
        "    EXCLUSIVE=? " +
        "WHERE " +
        "IDTHING IN (SELECT IDTHINGCHILD FROM TBLACEBATCH B WHERE B.IDTHING = ?) AND " +
        "IDTHINGPRINC = ?";
    Object[] updateinputs = new Object[] { granted, denied, exclusive, idThing, idThingPrinc };
    worker.executeUpdate(updateString, updateinputs, null);

    // Inserts rows only for children that have no ACL row for the principal at all, so updated
    // rows are not duplicated.
    String insertString = "" +
        "INSERT INTO TBLACL " +
        "(IDTHING, IDTHINGPRINC,   IDTYPEPRINC,   GRANTED,   DENIED,   EXCLUSIVE) " +
        "SELECT B.IDTHINGCHILD, {0}, {1}, ''{2}'', ''{3}'', ''{4}'' " +
        "FROM " +
        "TBLACEBATCH B " +
        "WHERE " +
        "B.IDTHING = ? AND " +
        "      B.IDTHINGCHILD NOT IN (SELECT A.IDTHING FROM TBLACL A WHERE A.IDTHINGPRINC = ?)";
    // Only the batch id and principal are bound; the other values are written into the SQL text
    // through the numbered placeholders.
    Object[] insertinputs = new Object[] { idThing, idThingPrinc };
    // values placed inside quoted literals have their quotes doubled
    Object[] substitutions = new Object[] { String.valueOf(idThingPrinc), String.valueOf(idTypePrinc),
        String.valueOf(granted).replace("'", "''"), String.valueOf(denied).replace("'", "''"),
        String.valueOf(exclusive).replace("'", "''") };
    // The doubled quotes in the template become single quotes after substitution, wrapping each
    // string value. A null value becomes the text null inside quotes.
    worker.executeUpdate(insertString, insertinputs, substitutions);

    // Returns 1 regardless of how many children were touched.
    return 1;
  }
}
