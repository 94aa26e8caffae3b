package com.talrero.sc.directory;

/**
 * A directory service (system, LDAP, database or external) of the directory system.
 */
public interface IDirectoryService
{
	/**
	 * getType's values; a service that is neither system nor LDAP is TYPE_OTHER.
	 */
	public static final int TYPE_OTHER = 0;
	public static final int TYPE_SYSTEM = 1;
	public static final int TYPE_LDAP = 2;

	/**
	 * The URI of the directory service.
	 */
	public String getID();

	public String getName();

	/**
	 * TYPE_SYSTEM, TYPE_LDAP or TYPE_OTHER.
	 */
	public int getType();
}
