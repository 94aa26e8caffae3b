/*
 * Supplies the MySQL text of two TBLACL lookups for the base AuthorizeRestrict: the GRANTED,
 * DENIED and EXCLUSIVE_RIGHT row for one IDTHING and IDTHINGPRINC pair, and the non-empty
 * EXCLUSIVE_RIGHT values held by other IDTHINGPRINC values.
 */
package com.talrero.portal.service.sql.runtime.mysql;

public class AuthorizeRestrict extends com.talrero.portal.service.sql.runtime.base.AuthorizeRestrict
{

	@Override
	protected String getQuery3()
	{
		return "SELECT GRANTED, DENIED, EXCLUSIVE_RIGHT FROM TBLACL WHERE IDTHING = ? AND IDTHINGPRINC = ?";
	}

	@Override
	protected String getQuery6()
	{
		return "SELECT EXCLUSIVE_RIGHT FROM TBLACL WHERE IDTHING = ? AND IDTHINGPRINC <> ? AND EXCLUSIVE_RIGHT <> ''";
	}
}
