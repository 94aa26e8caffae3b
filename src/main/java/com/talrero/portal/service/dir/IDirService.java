package com.talrero.portal.service.dir;

import com.talrero.portal.service.meta2.thing.IThing;

/**
 * One directory service (system, LDAP, database or external), giving access to its
 * configuration, query and principal providers and cache.
 */
public interface IDirService extends IPrincipalAttributeProvider
{
	public boolean isSystemDirectory();

	public boolean isLdapDirectory();

	public boolean supportsNestedGroups();

	/**
	 * IDirPrincipal.isDirectoryServiceEnabled reports false for principals of a service returning
	 * false here.
	 */
	public boolean isEnabled();

	public IDirConfig getDirConfig();

	public IDirQueryProvider getDirQueryProvider();

	public IDirPrincipalProvider getDirPrincipalProvider();

	public IDirCache getDirCache();

	public IThing getDirectoryServiceThing();

	/**
	 * True when the service can reach its backing store.
	 */
	public boolean testConnection();
}
