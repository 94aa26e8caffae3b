package com.talrero.sc.directory.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.factory.IRoleProviderFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.sc.directory.DirectoryException;
import com.talrero.sc.directory.IDirectoryPrincipal;
import com.talrero.sc.directory.IDirectoryRole;
import com.talrero.sc.directory.IDirectoryService;
import com.talrero.sc.directory.IDirectorySession;
import com.talrero.sc.directory.cert.ICertificateManager;
import com.talrero.sc.directory.cert.impl.CertificateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A session on the portal directory system. Principal IDs are principal URIs; lookupPrincipalByID also
 * takes a user's ID (the login name), as its caller TotpUtil.getUserAttribute passes it.
 */
public class DirectorySession implements IDirectorySession
{
	public IDirectoryPrincipal lookupPrincipalByID(String id)
	{
		try
		{
			IDirPrincipal principal = lookup(id);
			return DirectoryPrincipal.wrap((principal != null || id == null) ? principal : getDirSystemMechanics().lookupPrincipalByID(id, 0));
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	public IDirectoryPrincipal lookupPrincipalByName(String name, int type)
	{
		try
		{
			return DirectoryPrincipal.wrap(getDirSystemMechanics().lookupPrincipalByID(name, type));
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	public IDirectoryPrincipal lookupPrincipalByAlias(String alias)
	{
		try
		{
			return DirectoryPrincipal.wrap(getDirSystemMechanics().lookupPrincipalByAlias(alias));
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	/**
	 * The roles of the principal, directly or through its groups; empty for an unknown principal.
	 */
	public List<IDirectoryRole> getRoleMembership(String principalID)
	{
		List<IDirectoryRole> result = new ArrayList<IDirectoryRole>();
		try
		{
			IDirPrincipal principal = lookup(principalID);
			IDirService dirService = (principal == null) ? null : getDirService(principal);
			if (dirService == null)
			{
				return result;
			}
			IDirPrincipalList roles = dirService.getDirPrincipalProvider().getRoleMembership(principal.getDirectoryURI());
			for (IDirPrincipal role : roles)
			{
				IDirectoryPrincipal wrapped = DirectoryPrincipal.wrap(role);
				if (wrapped instanceof IDirectoryRole && !result.contains(wrapped))
				{
					result.add((IDirectoryRole) wrapped);
				}
			}
			return result;
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	/**
	 * Each attribute is written to the first attribute provider that knows it.
	 */
	public void modifyPrincipal(String principalID, Map<String, Object> attributes)
	{
		try
		{
			IDirPrincipal principal = lookup(principalID);
			if (principal == null)
			{
				throw new DirectoryException("Principal not found: " + principalID);
			}
			for (Map.Entry<String, Object> entry : attributes.entrySet())
			{
				findAttributeProvider(principal, entry.getKey()).setAttribute(principal.getURI(), entry.getKey(), entry.getValue());
			}
			getDirSystem().clearCache(principal.getURI());
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	public IDirectoryRole createRole(String roleProviderAlias, String name, Map<String, Object> attributes)
	{
		try
		{
			IThingID roleProviderID = (IThingID) PortalSystem.getPortalSystem().acquireURI(roleProviderAlias);
			IMechanics mechanics = getMechanicsManager().getMechanics(roleProviderID);
			if (!(mechanics instanceof IRoleProviderFactory))
			{
				throw new DirectoryException("Not a role provider: " + roleProviderAlias);
			}
			IThingID ownerID = roleProviderID.getMetaContext().getUserService().getAdminUserID();
			Map<String, Object> props = (attributes == null) ? new HashMap<String, Object>() : attributes;
			IDirRole role = ((IRoleProviderFactory) mechanics).createRole(ownerID, roleProviderID, name, props);
			return (IDirectoryRole) DirectoryPrincipal.wrap(role);
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	public void addPrincipalToRole(String principalID, String roleID)
	{
		try
		{
			IDirPrincipal principal = lookup(principalID);
			IDirPrincipal role = lookup(roleID);
			if (principal == null || !(role instanceof IDirRole))
			{
				throw new DirectoryException("Cannot add " + principalID + " to role " + roleID);
			}
			IDirRole dirRole = (IDirRole) role;
			IRoleProvider roleProvider = getDirSystem().getRoleSystem().getRoleProviderFromThing(dirRole.getRoleProviderID());
			if (!roleProvider.isMemberOfRole(principal.getURI(), dirRole))
			{
				roleProvider.modifyRoleMembership(principal.getURI(), dirRole, true);
			}
			getDirSystem().clearCache(principal.getURI());
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	public IDirectoryPrincipal authenticateUser(String userName, String password)
	{
		try
		{
			return DirectoryPrincipal.wrap(getDirSystemMechanics().authenticateUser(userName, password));
		}
		catch (AuthenticationException e)
		{
			return null;
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	public ICertificateManager getCertificateManager()
	{
		return new CertificateManager(this);
	}

	public IDirectoryService getDirectoryService(String aliasOrName)
	{
		try
		{
			IURI uri = PortalSystem.getPortalSystem().acquireURI(aliasOrName);
			IThingID dirServiceID = (uri instanceof IThingID) ? (IThingID) uri : getDirSystem().getDirectoryServiceFromName(aliasOrName);
			IDirService dirService = (dirServiceID == null) ? null : getDirSystem().getDirectoryServiceFromThingID(dirServiceID);
			if (dirService == null)
			{
				throw new DirectoryException("No directory service " + aliasOrName);
			}
			return new DirectoryService(dirServiceID, dirService);
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	public List<IDirectoryService> listAllDirectoryServices()
	{
		List<IDirectoryService> result = new ArrayList<IDirectoryService>();
		try
		{
			IThingIDList ids = getDirSystem().getDirectoryServices();
			List<IThingID> list = (ids == null) ? null : ids.getList();
			if (list != null)
			{
				for (IThingID id : list)
				{
					IDirService dirService = getDirSystem().getDirectoryServiceFromThingID(id);
					if (dirService != null)
					{
						result.add(new DirectoryService(id, dirService));
					}
				}
			}
			return result;
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	/**
	 * The principal's directory service when it knows the attribute, else the first registered
	 * principal attribute provider for the principal's type that knows it, else the directory
	 * service (or, for roles, the role system's provider).
	 */
	static IPrincipalAttributeProvider findAttributeProvider(IDirPrincipal principal, String attrName) throws PortalException
	{
		IDirSystem dirSystem = getDirSystem();
		IURI uri = principal.getURI();
		int type = principal.getType();
		IDirService dirService = getDirService(principal);
		IPrincipalAttributeProvider fallback = (dirService != null) ? dirService
				: dirSystem.getRoleSystem().getDefaultPrincipalAttributeProvider();
		if (knows(fallback, type, uri, attrName))
		{
			return fallback;
		}
		IThingIDList providerIDs = dirSystem.getPrincipalAttributeProviders(type);
		List<IThingID> ids = (providerIDs == null) ? null : providerIDs.getList();
		if (ids != null)
		{
			for (IThingID providerID : ids)
			{
				IPrincipalAttributeProvider provider = dirSystem.getPrincipalAttributeProvider(providerID);
				if (provider != null && knows(provider, type, uri, attrName))
				{
					return provider;
				}
			}
		}
		return fallback;
	}

	private static boolean knows(IPrincipalAttributeProvider provider, int type, IURI uri, String attrName) throws PortalException
	{
		List<String> names = provider.getAttributeNames(type, uri);
		if (names != null)
		{
			for (String name : names)
			{
				if (name.equalsIgnoreCase(attrName))
				{
					return true;
				}
			}
		}
		return false;
	}

	private static IDirService getDirService(IDirPrincipal principal) throws PortalException
	{
		IThingID dirServiceID = principal.getDirectoryServiceThingID();
		return (dirServiceID == null) ? null : getDirSystem().getDirectoryServiceFromThingID(dirServiceID);
	}

	private static IDirPrincipal lookup(String principalID) throws PortalException
	{
		if (principalID == null)
		{
			return null;
		}
		IURI uri = PortalSystem.getPortalSystem().acquireURI(principalID);
		Object found = (uri == null) ? null : getDirSystem().lookup(uri);
		return (found instanceof IDirPrincipal) ? (IDirPrincipal) found : null;
	}

	private static IDirSystem getDirSystem()
	{
		return PortalSystem.getComponentProvider(IDirSystem.class);
	}

	private static IMechanicsManager getMechanicsManager()
	{
		return PortalSystem.getComponentProvider(IMechanicsManager.class);
	}

	private static IDirSystemMechanics getDirSystemMechanics() throws PortalException
	{
		return (IDirSystemMechanics) getMechanicsManager().getMechanics("directorysystem");
	}
}
