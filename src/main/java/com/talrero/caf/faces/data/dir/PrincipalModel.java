/*
 * Wraps a directory principal behind its URI so pages can show a user, group or role. Only the URI
 * is serialized. The looked-up principal is transient: it is cached after the first lookup through
 * the directory component and dropped whenever the URI changes, so after deserialization it is
 * fetched again. Name, e-mail and DN come from that cached principal. The display name and the
 * icon are resolved from the URI by the directory tools and by the mechanics registered for it.
 * Equality and hash code depend only on the URI and the exact class.
 */
package com.talrero.caf.faces.data.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.Serializable;

/**
 * Base of the user, group and role models. The directory principal is looked up from the
 * principal URI when first needed; two models are equal when their URIs are.
 */
public abstract class PrincipalModel implements IPrincipalProvider, Serializable
{
	private static final long serialVersionUID = -4619013417383862750L;

	protected IURI m_principalURI;

	protected transient IDirPrincipal m_dirPrincipal;

	public IURI getPrincipalURI()
	{
		return m_principalURI;
	}

	public void setPrincipalURI(IURI principalURI)
	{
		m_principalURI = principalURI;
		// Clears the cached principal so the next getter looks up the new URI instead of returning
		// the old principal.
		m_dirPrincipal = null;
	}

	public String getPrincipalURIAsString()
	{
		return (m_principalURI == null) ? null : m_principalURI.toString();
	}

	/**
	 * Null when no URI is set or the directory does not know it.
	 */
	public IDirPrincipal getDirPrincipal() throws PortalException
	{
		// A lookup that finds nothing leaves the field null, so each later call asks the directory
		// again.
		if (m_dirPrincipal == null && m_principalURI != null)
		{
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			m_dirPrincipal = (IDirPrincipal) dirSystem.lookup(m_principalURI);
		}
		return m_dirPrincipal;
	}

	public String getName() throws PortalException
	{
		IDirPrincipal principal = getDirPrincipal();
		return (principal == null) ? null : principal.getName();
	}

	public String getDisplayName() throws PortalException
	{
		// The cached principal only decides whether a name is returned; the text itself is
		// resolved from the URI by DirectoryTools.
		return (getDirPrincipal() == null) ? null : DirectoryTools.getDisplayName(m_principalURI);
	}

	public String getEmail() throws PortalException
	{
		IDirPrincipal principal = getDirPrincipal();
		return (principal == null) ? null : principal.getEmail();
	}

	public String getDn() throws PortalException
	{
		IDirPrincipal principal = getDirPrincipal();
		return (principal == null) ? null : principal.getDN();
	}

	public String getIconURL() throws PortalException
	{
		if (m_principalURI == null)
		{
			return null;
		}
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		// The mechanics registered for the URI are cast to the viewable kind; when none are found
		// the icon is null.
		IViewableMechanics mechanics = (IViewableMechanics) mm.getMechanics(m_principalURI);
		return (mechanics == null) ? null : mechanics.getIcon(m_principalURI);
	}

	public boolean equals(Object obj)
	{
		// Comparing exact classes means models of different subclasses are never equal, even with
		// the same URI.
		if (obj == null || obj.getClass() != getClass())
		{
			return false;
		}
		IURI other = ((PrincipalModel) obj).m_principalURI;
		return (m_principalURI == null) ? other == null : m_principalURI.equals(other);
	}

	public int hashCode()
	{
		return (m_principalURI == null) ? 0 : m_principalURI.hashCode();
	}

	public String toString()
	{
		return getPrincipalURIAsString();
	}
}
