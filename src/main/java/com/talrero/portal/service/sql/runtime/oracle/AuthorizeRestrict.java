/*
 * Oracle form of two access-control queries on TBLACL used by the inherited restriction check.
 */
package com.talrero.portal.service.sql.runtime.oracle;

public class AuthorizeRestrict extends com.talrero.portal.service.sql.runtime.base.AuthorizeRestrict {

	/**
	 * Returns the granted, denied and exclusive rights of one principal on one thing. Parameters
	 * are thing id, then principal id.
	 */
	protected String getQuery3() {
		return    "SELECT GRANTED, "
				+ "DENIED, "
				+ "EXCLUSIVE_RIGHT "
				+ "FROM TBLACL "
				+ "WHERE IDTHING = ? AND IDTHINGPRINC = ?";
	}

	/**
	 * Finds exclusive rights other principals hold on the thing. The row of the given principal
	 * and rows whose EXCLUSIVE_RIGHT equals '' are excluded.
	 */
	protected String getQuery6() {
		return    "SELECT EXCLUSIVE_RIGHT "
				+ "FROM TBLACL "
				+ "WHERE IDTHING = ? AND IDTHINGPRINC <> ? AND EXCLUSIVE_RIGHT <> ''";
	}
}
