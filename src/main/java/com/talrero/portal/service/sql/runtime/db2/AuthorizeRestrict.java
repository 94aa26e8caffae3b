/*
 * Gives the DB2 text of two queries the base authorization class asks for, both reading tblAcl
 * rows by thing and principal.
 */
package com.talrero.portal.service.sql.runtime.db2;

public class AuthorizeRestrict extends com.talrero.portal.service.sql.runtime.base.AuthorizeRestrict {

	@Override
	protected String getQuery3() {
		return "select granted, denied, exclusive_right from tblAcl where idThing = ? and idThingPrinc = ?";
	}

	@Override
	protected String getQuery6() {		
		return "select exclusive_right from tblAcl where idThing = ? and idThingPrinc <> ? and exclusive_right <> ''";
	}
	
}
