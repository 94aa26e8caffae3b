/*
 * Wraps one portal directory service and its thing ID behind the directory API. The name is read
 * from the service's meta thing, and the type from the service's system and LDAP checks. equals,
 * hashCode and toString all rest on the ID alone.
 */
package com.talrero.sc.directory.impl;

import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.sc.directory.DirectoryException;
import com.talrero.sc.directory.IDirectoryService;

/**
 * A portal directory service seen through the directory system.
 */
public class DirectoryService implements IDirectoryService
{
	private final IDirService m_dirService;
	private final IThingID m_dirServiceID;

	/**
	 * Built by DirectorySession.getDirectoryService and listAllDirectoryServices, which pass the
	 * ID they resolved together with the service it maps to.
	 */
	protected DirectoryService(IThingID dirServiceID, IDirService dirService)
	{
		m_dirServiceID = dirServiceID;
		m_dirService = dirService;
	}

	public IDirService getDirServiceImpl()
	{
		return m_dirService;
	}

	public String getID()
	{
		return m_dirServiceID.toString();
	}

	public String getName()
	{
		try
		{
			return m_dirService.getDirectoryServiceThing().getName();
		}
		catch (MetaException e)
		{
			// The checked MetaException is rethrown as the unchecked DirectoryException, so
			// callers of the API need no portal exception types.
			throw new DirectoryException(e);
		}
	}

	public int getType()
	{
		// The system check comes first, so a service that answers true to both checks is reported
		// as TYPE_SYSTEM.
		if (m_dirService.isSystemDirectory())
			return TYPE_SYSTEM;
		if (m_dirService.isLdapDirectory())
			return TYPE_LDAP;
		return TYPE_OTHER;
	}

	public boolean equals(Object obj)
	{
		// Two wrappers built at different times for the same ID are equal; hashCode uses the same
		// ID so both stay consistent.
		return (obj instanceof DirectoryService) && m_dirServiceID.equals(((DirectoryService) obj).m_dirServiceID);
	}

	public int hashCode()
	{
		return m_dirServiceID.hashCode();
	}

	public String toString()
	{
		return getID();
	}
}
