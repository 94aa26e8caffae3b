package com.talrero.portal.service.sql.runtime.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The spAclView class.
 *
 * This class extends the auto-generated code
 * front-end. The front-end code provides the
 * IStoredProcedure interface implementation.
 * This back-end code provides extensions and
 * overridings to meet the needs of this particular
 * database engine.
 */
public class AclView extends BaseStoredProcedure implements IStoredProcedure 
{
  /**
   * Returns the procedure name.
   *
   * @return The name of the procedure.
   */
  public String getName ()
  {
    return "spAclView";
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
   * Query the ACL.
   *
   * @param worker The worker interface.
   * @param inputs The input arguments.
   * 
   * @return A result set.
   */
  public ResultSet executeQuery (ISqlWorker worker, Object[] inputs)
    throws SQLException, ServerBusyException, DeadlockException
  {
    Integer idThing = (Integer) inputs[0];

    // Also returns IDTYPEPRINC, ordered descending so higher principal types come first.
    String queryString = "" +
        "SELECT T.*, GRANTED, DENIED,EXCLUSIVE, IDTYPEPRINC " +
        "FROM   TBLACL A  " +
        "INNER JOIN VWTHING T " +
        "ON A.IDTHINGPRINC = T.IDTHING " +
        "WHERE  A.IDTHING = ? " +
        "ORDER BY IDTYPEPRINC DESC";

    // The caller owns and must close the returned result set.
    return worker.executeQuery(queryString, new Object[] {idThing}, null);
  }


}
