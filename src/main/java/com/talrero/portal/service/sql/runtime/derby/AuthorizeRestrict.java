package com.talrero.portal.service.sql.runtime.derby;

/**
 * The AuthorizeRestrict stored procedure.
 *
 * This class extends the auto-generated code
 * front-end. The front-end code provides the
 * IStoredProcedure interface implementation.
 * This back-end code provides extensions and
 * overridings to meet the needs of this particular
 * database engine.
 */
public class AuthorizeRestrict extends com.talrero.portal.service.sql.runtime.base.AuthorizeRestrict
{
  /**
   * Return Query3 statement.
   */
  protected String getQuery3 ()
  {
    // Reads one ACL row for a thing and one principal; the base class supplies the parameters and
    // interprets the three columns.
    return "select granted, denied, exclusive_right from tblAcl where idThing = ? and idThingPrinc = ?";
  }

  /**
   * Return Query6 statement.
   */
  protected String getQuery6 ()
  {
    // Lists non-empty exclusive rights held on the thing by every principal other than the given
    // one.
    return "select exclusive_right from tblAcl where idThing = ? and idThingPrinc <> ? and exclusive_right <> ''";
  }
}
