/*
 * Wraps a portal directory principal so that directory system callers see IDirectoryPrincipal and
 * unchecked DirectoryExceptions instead of PortalExceptions. The ID is read once from the
 * principal's URI when the object is built and is all that equals, hashCode and toString use. The
 * other getters ask the wrapped principal on every call. wrap is the public way to build one: it
 * keeps null as null and picks the DirectoryRole subclass for portal roles, so those also satisfy
 * IDirectoryRole.
 */
package com.talrero.sc.directory.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.sc.directory.DirectoryException;
import com.talrero.sc.directory.IDirectoryPrincipal;
import com.talrero.sc.directory.IDirectoryRole;

/**
 * A portal directory principal seen through the directory system. Two principals are equal when
 * their IDs are.
 */
public class DirectoryPrincipal implements IDirectoryPrincipal
{
	protected final IDirPrincipal m_dirPrincipal;
	protected final String m_id;

	protected DirectoryPrincipal(IDirPrincipal dirPrincipal) throws PortalException
	{
		m_dirPrincipal = dirPrincipal;
		// A failing URI read stops construction, so every wrapper holds a non-null ID string.
		m_id = dirPrincipal.getURI().toString();
	}

	/**
	 * Roles are wrapped as IDirectoryRole; null stays null.
	 */
	public static IDirectoryPrincipal wrap(IDirPrincipal dirPrincipal) throws PortalException
	{
		if (dirPrincipal == null)
		{
			return null;
		}
		// Roles are told apart by the portal interface they implement, not by getType().
		return (dirPrincipal instanceof IDirRole) ? new DirectoryRole(dirPrincipal) : new DirectoryPrincipal(dirPrincipal);
	}

	public IDirPrincipal getDirPrincipal()
	{
		return m_dirPrincipal;
	}

	public String getID()
	{
		return m_id;
	}

	public String getName()
	{
		try
		{
			return m_dirPrincipal.getName();
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	public int getType()
	{
		try
		{
			return m_dirPrincipal.getType();
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	public String getDN()
	{
		try
		{
			return m_dirPrincipal.getDN();
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	public String getEmail()
	{
		try
		{
			return m_dirPrincipal.getEmail();
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	public Object getAttribute(String name)
	{
		try
		{
			// The session picks the provider for this principal and attribute name; the value is
			// then read by the principal's URI.
			return DirectorySession.findAttributeProvider(m_dirPrincipal, name).getAttribute(m_dirPrincipal.getURI(), name);
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	public boolean equals(Object obj)
	{
		// Only IDs are compared, so a DirectoryRole equals a plain DirectoryPrincipal with the
		// same ID.
		return (obj instanceof DirectoryPrincipal) && m_id.equals(((DirectoryPrincipal) obj).m_id);
	}

	public int hashCode()
	{
		return m_id.hashCode();
	}

	public String toString()
	{
		return m_id;
	}

	/**
	 * A role of the portal role system.
	 */
	public static class DirectoryRole extends DirectoryPrincipal implements IDirectoryRole
	{
		protected DirectoryRole(IDirPrincipal dirPrincipal) throws PortalException
		{
			super(dirPrincipal);
		}
	}
}
