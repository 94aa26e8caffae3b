package com.talrero.portal.service.sql.runtime.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The spAcl class.
 *
 * This class extends the auto-generated code
 * front-end. The front-end code provides the
 * IStoredProcedure interface implementation.
 * This back-end code provides extensions and
 * overridings to meet the needs of this particular
 * database engine.
 */
public class Acl extends BaseStoredProcedure implements IStoredProcedure 
{
  /**
   * Returns the procedure name.
   *
   * @return The name of the procedure.
   */
  public String getName ()
  {
    return "spAcl";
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
    // The thing whose ACL entries are listed.
    Integer idThing = (Integer) inputs[0];

    // Joins each ACL principal to its thing row; principals with no row in VWTHING are dropped by
    // the inner join.
    String queryString = "" +
        "SELECT V.*, GRANTED, DENIED,EXCLUSIVE " +
        "FROM " +
        "TBLACL A " +
        "INNER JOIN " +
        "VWTHING V " +
        "ON " +
        "V.IDTHING=IDTHINGPRINC " +
        "WHERE " +
        "A.IDTHING = ? " +
        "ORDER BY IDTHINGPRINC";

    // The caller owns and must close the returned result set.
    return worker.executeQuery(queryString, new Object[] {idThing}, null);
  }
}
