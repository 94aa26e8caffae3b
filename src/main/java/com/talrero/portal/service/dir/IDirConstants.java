package com.talrero.portal.service.dir;

/**
 * Constants shared by the directory services: principal types and common property names.
 */
public interface IDirConstants
{
	/** Principal types, as used in directory URIs ("user", "group", "role"). */
	public static final int USER_TYPE = 0;
	/**
	 * Same values that IDirPrincipal.getType returns.
	 */
	public static final int GROUP_TYPE = 1;
	public static final int ROLE_TYPE = 2;
}
