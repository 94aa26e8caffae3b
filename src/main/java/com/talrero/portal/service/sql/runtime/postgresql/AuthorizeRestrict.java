/*
 * Supplies the PostgreSQL text for two ACL queries used by the base authorization check. One reads
 * a principal's own granted, denied and exclusive rights on a thing; the other reads exclusive
 * rights held by every other principal on that thing.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

public class AuthorizeRestrict extends com.talrero.portal.service.sql.runtime.base.AuthorizeRestrict {

    @Override
    protected String getQuery3() {
        return "SELECT GRANTED, DENIED, EXCLUSIVE_RIGHT FROM TBLACL WHERE IDTHING = ? AND IDTHINGPRINC = ?";
    }

    @Override
    protected String getQuery6() {
        return "SELECT EXCLUSIVE_RIGHT FROM TBLACL WHERE IDTHING = ? AND IDTHINGPRINC <> ? AND EXCLUSIVE_RIGHT <> ''" ;
    }
}
