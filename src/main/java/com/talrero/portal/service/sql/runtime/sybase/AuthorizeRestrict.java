/*
 * Supplies two ACL queries to the base class: one principal's rights on a thing, and the non-empty
 * exclusive rights that other principals hold on it.
 */
package com.talrero.portal.service.sql.runtime.sybase;

public class AuthorizeRestrict extends com.talrero.portal.service.sql.runtime.base.AuthorizeRestrict {
    protected String getQuery3() {
        return "SELECT GRANTED, DENIED, EXCLUSIVE_RIGHT FROM TBLACL WHERE IDTHING = ? AND IDTHINGPRINC = ?";
    }
    protected String getQuery6() {
        return "SELECT EXCLUSIVE_RIGHT FROM TBLACL WHERE IDTHING = ? AND IDTHINGPRINC <> ? AND EXCLUSIVE_RIGHT <> ''";
    }
}
