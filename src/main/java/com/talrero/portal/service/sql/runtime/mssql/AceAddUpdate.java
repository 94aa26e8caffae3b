package com.talrero.portal.service.sql.runtime.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

/**
 * The spAceAddUpdate class.
 *
 * This class extends the auto-generated code
 * front-end. The front-end code provides the
 * IStoredProcedure interface implementation.
 * This back-end code provides extensions and
 * overridings to meet the needs of this particular
 * database engine.
 */
public class AceAddUpdate extends BaseStoredProcedure implements IStoredProcedure
{
  /**
   * Returns the procedure name.
   *
   * @return The name of the procedure.
   */
  public String getName ()
  {
    return "spAceAddUpdate";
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
   * Executes update.
   *
   * @param worker The worker interface.
   * @param inArgs The input arguments.
   * 
   * @return Always 1.
   */
  public int executeUpdate (ISqlWorker worker, Object[] inArgs)
    throws SQLException, ServerBusyException, DeadlockException 
  {
    // arguments
    final Integer idThing       = (Integer)inArgs[0];
    // Arguments are positional and cast directly; a wrong type fails with a ClassCastException
    // before any SQL runs.
    final Integer idThingPrinc  = (Integer)inArgs[1];
    final Integer idTypePrinc   = (Integer)inArgs[2];
    final String granted    = (String) inArgs[3];
    final String denied     = (String) inArgs[4];
    final String exclusive  = (String) inArgs[5];

    // An update-then-insert upsert keyed on thing and principal, so at most one row per pair is
    // created by this call.
    String updateString = "" +
        "UPDATE TBLACL " +
        "SET GRANTED=?, " +
        "    DENIED=?, " +
        "    EXCLUSIVE=? " +
        "WHERE " +
        "IDTHING = ? AND " +
        "      IDTHINGPRINC = ?";

    Object[] inputs = new Object[] { granted, denied, exclusive, idThing, idThingPrinc};

    // The update count decides the branch; zero rows matched means no entry exists yet for this
    // pair.
    int updated = worker.executeUpdate(updateString, inputs, null);

    // no existing entry, so insert a new one
    if (updated == 0)
    {
      // idTypePrinc is used only on insert; an existing row keeps its stored principal type.
      String insertString = "" +
              "INSERT INTO TBLACL " +
              "(IDTHING, IDTHINGPRINC, IDTYPEPRINC, GRANTED, DENIED, EXCLUSIVE) " +
              "VALUES " +
              "(?,?,?,?,?,?)";
      Object[] insertinputs = new Object[] { idThing, idThingPrinc, idTypePrinc, granted, denied, exclusive};
      worker.executeUpdate(insertString, insertinputs, null);
    }

    // Returns 1 whether a row was updated or inserted.
    return 1;
  }
}
