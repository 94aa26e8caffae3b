package com.talrero.sc.directory;

/**
 * A user, group or role of the directory system. The ID is the principal's URI and stays the
 * same for the life of the principal.
 */
public interface IDirectoryPrincipal
{
	/**
	 * The type numbers lookupPrincipalByName takes: 0 users, 1 groups, 2 roles.
	 */
	public static final int TYPE_USER = 0;
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_ROLE = 2;

	public String getID();

	public String getName();

	public int getType();

	public String getDN();

	public String getEmail();

	/**
	 * The value from the first attribute provider that knows the attribute, or null.
	 */
	public Object getAttribute(String name) throws DirectoryException;
}
