package com.talrero.sc.directory;

import com.talrero.sc.directory.cert.ICertificateManager;

import java.util.List;
import java.util.Map;

/**
 * Looks up, changes and authenticates principals. Lookups give null for unknown principals; other
 * failures are DirectoryExceptions.
 */
public interface IDirectorySession
{
	/**
	 * @param id a principal ID (URI) as returned by IDirectoryPrincipal.getID()
	 */
	public IDirectoryPrincipal lookupPrincipalByID(String id) throws DirectoryException;

	/**
	 * @param type 0 for users, 1 for groups, 2 for roles
	 */
	public IDirectoryPrincipal lookupPrincipalByName(String name, int type) throws DirectoryException;

	/**
	 * The principal at a portal alias, or null when there is none.
	 */
	public IDirectoryPrincipal lookupPrincipalByAlias(String alias) throws DirectoryException;

	/**
	 * Each role appears once, even when it is reached through several groups.
	 */
	public List<IDirectoryRole> getRoleMembership(String principalID) throws DirectoryException;

	/**
	 * An unknown principal throws DirectoryException instead of being ignored.
	 */
	public void modifyPrincipal(String principalID, Map<String, Object> attributes) throws DirectoryException;

	/**
	 * Creates a role in the role provider with this alias.
	 */
	public IDirectoryRole createRole(String roleProviderAlias, String name, Map<String, Object> attributes) throws DirectoryException;

	/**
	 * Both IDs are principal URIs; the second must name a role.
	 */
	public void addPrincipalToRole(String principalID, String roleID) throws DirectoryException;

	/**
	 * The user, or null when the user name or password is wrong.
	 */
	public IDirectoryPrincipal authenticateUser(String userName, String password) throws DirectoryException;

	/**
	 * A new certificate manager that looks users up through this session.
	 */
	public ICertificateManager getCertificateManager() throws DirectoryException;

	/**
	 * The directory service with this alias or name; unknown ones throw DirectoryException.
	 */
	public IDirectoryService getDirectoryService(String aliasOrName) throws DirectoryException;

	/**
	 * The enabled directory services.
	 */
	public List<IDirectoryService> listAllDirectoryServices() throws DirectoryException;
}
