/*
 * Maps the directory API onto the portal directory system. IDs and aliases are turned into URIs by
 * PortalSystem.acquireURI, principals are found through IDirSystem.lookup or the directory system
 * mechanics, and results are wrapped by DirectoryPrincipal.wrap. A PortalException in a public
 * method is rethrown as the unchecked DirectoryException; the exception is an
 * AuthenticationException in authenticateUser, which yields null. Attribute and role-membership
 * writes go through biz policies in the directory admin context, and then the principal's cache
 * entry is cleared. The session keeps no fields: every helper is static and fetches its component
 * from PortalSystem on each call.
 */
package com.talrero.sc.directory.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalAttributeBizPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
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
	/**
	 * Tries the ID as a principal URI first; only when that finds nothing does it ask the
	 * mechanics by name.
	 */
	public IDirectoryPrincipal lookupPrincipalByID(String id)
	{
		try
		{
			IDirPrincipal principal = lookup(id);
			// A found principal is used as is; otherwise a non-null id is looked up through the
			// mechanics with type 0, and a null id passes null straight to wrap.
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
			// The name goes to the mechanics unchanged with the caller's type; no URI resolution
			// happens here, unlike lookupPrincipalByID.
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
			// A principal whose directory service thing ID is missing or unknown also gives the
			// empty list.
			IDirService dirService = (principal == null) ? null : getDirService(principal);
			if (dirService == null)
			{
				return result;
			}
			// The principal's own directory service answers, keyed by the principal's directory
			// URI rather than its portal URI.
			IDirPrincipalList roles = dirService.getDirPrincipalProvider().getRoleMembership(principal.getDirectoryURI());
			for (IDirPrincipal role : roles)
			{
				IDirectoryPrincipal wrapped = DirectoryPrincipal.wrap(role);
				// Entries that do not wrap to a role are skipped, and contains drops repeats as
				// judged by the wrapper's equals.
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
	 * Each attribute is written to the first attribute provider that knows it, through the principal
	 * attribute biz policy's modifyPrincipalEx as the directory administrator, so the principal's change
	 * events (with their difference map) are raised.
	 */
	public void modifyPrincipal(String principalID, Map<String, Object> attributes)
	{
		try
		{
			IDirPrincipal principal = lookup(principalID);
			if (principal == null)
			{
				// Thrown inside the try but not a PortalException, so it reaches the caller as is.
				throw new DirectoryException("Principal not found: " + principalID);
			}
			// the attributes of each provider; the null key stands for the principal's own directory service
			Map<IThingID, Map<String, Object>> byProvider = new HashMap<IThingID, Map<String, Object>>();
			// Groups the attributes by provider so each provider gets one write. Example: {email,
			// phone}, where the principal's service knows email and provider P knows phone, gives
			// null→{email} and P→{phone}, so two calls follow. HashMap accepts the null key used
			// for the service.
			for (Map.Entry<String, Object> entry : attributes.entrySet())
			{
				IThingID providerID = findAttributeProviderID(principal, entry.getKey());
				if (!byProvider.containsKey(providerID))
				{
					byProvider.put(providerID, new HashMap<String, Object>());
				}
				byProvider.get(providerID).put(entry.getKey(), entry.getValue());
			}
			// Fetched once before the loop and shared by every provider's write.
			IPrincipalAttributeBizPolicy papBizPolicy = (IPrincipalAttributeBizPolicy) getBizPolicy("principalAttribute");
			IContext adminContext = getAdminContext();
			for (Map.Entry<IThingID, Map<String, Object>> entry : byProvider.entrySet())
			{
				// An empty attributes map makes no calls here, but the cache below is still
				// cleared.
				papBizPolicy.modifyPrincipalEx(adminContext, principal.getURI(), entry.getKey(), entry.getValue());
			}
			// Runs after all writes, so a later lookup of this principal is not served from the
			// cache as it stood before them.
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
			// The alias must resolve to a thing ID; the cast assumes acquireURI gives one for a
			// role provider alias.
			IThingID roleProviderID = (IThingID) PortalSystem.getPortalSystem().acquireURI(roleProviderAlias);
			IMechanics mechanics = getMechanicsManager().getMechanics(roleProviderID);
			// Only mechanics that can create roles are accepted; any other thing behind the alias
			// is refused before anything is created.
			if (!(mechanics instanceof IRoleProviderFactory))
			{
				throw new DirectoryException("Not a role provider: " + roleProviderAlias);
			}
			// The new role is owned by the admin user of the provider's own meta context.
			IThingID ownerID = roleProviderID.getMetaContext().getUserService().getAdminUserID();
			// A null attributes map becomes an empty one, so the factory always receives a map.
			Map<String, Object> props = (attributes == null) ? new HashMap<String, Object>() : attributes;
			IDirRole role = ((IRoleProviderFactory) mechanics).createRole(roleProviderID, ownerID, name, props);
			// The cast relies on wrap turning an IDirRole into an IDirectoryRole.
			return (IDirectoryRole) DirectoryPrincipal.wrap(role);
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	/**
	 * Through the directory service biz policy's addPrincipalToRole as the directory administrator, so
	 * the role membership events are raised.
	 */
	public void addPrincipalToRole(String principalID, String roleID)
	{
		try
		{
			IDirPrincipal principal = lookup(principalID);
			IDirPrincipal role = lookup(roleID);
			// A role ID that resolves to nothing also fails here, because instanceof is false for
			// null.
			if (principal == null || !(role instanceof IDirRole))
			{
				throw new DirectoryException("Cannot add " + principalID + " to role " + roleID);
			}
			IDirServiceBizPolicy dirServiceBizPolicy = (IDirServiceBizPolicy) getBizPolicy("directoryservice");
			// The biz policy takes directory URIs, not the portal URIs that lookup resolved.
			dirServiceBizPolicy.addPrincipalToRole(getAdminContext(), principal.getDirectoryURI(), role.getDirectoryURI());
			// Only the principal's cache entry is cleared, not the role's.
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
			// Wrong credentials give null instead of an exception, so callers can tell a failed
			// login apart from a portal failure.
			return null;
		}
		catch (PortalException e)
		{
			throw new DirectoryException(e);
		}
	}

	public ICertificateManager getCertificateManager()
	{
		// Each call builds a new manager bound to this session.
		return new CertificateManager(this);
	}

	public IDirectoryService getDirectoryService(String aliasOrName)
	{
		try
		{
			IURI uri = PortalSystem.getPortalSystem().acquireURI(aliasOrName);
			// An alias that resolves to a thing ID is used directly; anything else is treated as a
			// service name and resolved by the directory system.
			IThingID dirServiceID = (uri instanceof IThingID) ? (IThingID) uri : getDirSystem().getDirectoryServiceFromName(aliasOrName);
			// The null check keeps an unknown name from reaching getDirectoryServiceFromThingID,
			// so both failure paths end in the same exception below.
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
			// A missing ID list, or a list without contents, gives the empty result instead of an
			// error.
			List<IThingID> list = (ids == null) ? null : ids.getList();
			if (list != null)
			{
				for (IThingID id : list)
				{
					IDirService dirService = getDirSystem().getDirectoryServiceFromThingID(id);
					// IDs that no longer map to a service are skipped silently.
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
	 * service (or, for roles, the mapped role attributes when aliased, else the role system's provider).
	 */
	static IPrincipalAttributeProvider findAttributeProvider(IDirPrincipal principal, String attrName) throws PortalException
	{
		IThingID providerID = findAttributeProviderID(principal, attrName);
		// A null ID means the default provider was chosen: the principal's directory service, or
		// the role system's provider when the principal has none.
		return (providerID != null) ? getDirSystem().getPrincipalAttributeProvider(providerID) : getDefaultAttributeProvider(principal);
	}

	/**
	 * The ID of the registered principal attribute provider that findAttributeProvider chooses; null
	 * when it chooses the directory service (or the role system's provider).
	 */
	private static IThingID findAttributeProviderID(IDirPrincipal principal, String attrName) throws PortalException
	{
		IDirSystem dirSystem = getDirSystem();
		IURI uri = principal.getURI();
		int type = principal.getType();
		// The principal's own provider is checked first, so it wins over any registered provider
		// that knows the same attribute.
		if (knows(getDefaultAttributeProvider(principal), type, uri, attrName))
		{
			return null;
		}
		// Registered providers for the principal's type are tried in list order; the first that
		// knows the attribute is chosen.
		IThingIDList providerIDs = dirSystem.getPrincipalAttributeProviders(type);
		List<IThingID> ids = (providerIDs == null) ? null : providerIDs.getList();
		if (ids != null)
		{
			for (IThingID providerID : ids)
			{
				IPrincipalAttributeProvider provider = dirSystem.getPrincipalAttributeProvider(providerID);
				if (provider != null && knows(provider, type, uri, attrName))
				{
					return providerID;
				}
			}
		}
		// a role's other attributes are its mapped attributes (pap.role.attribmap), where EmailAddressResolver reads them
		return (type == IDirConstants.ROLE_TYPE) ? (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.role.attribmap") : null;
	}

	private static IPrincipalAttributeProvider getDefaultAttributeProvider(IDirPrincipal principal) throws PortalException
	{
		IDirService dirService = getDirService(principal);
		// A principal without a directory service, such as a role, falls back to the role system's
		// default provider.
		return (dirService != null) ? dirService : getDirSystem().getRoleSystem().getDefaultPrincipalAttributeProvider();
	}

	private static boolean knows(IPrincipalAttributeProvider provider, int type, IURI uri, String attrName) throws PortalException
	{
		// Names match ignoring case, so "Email" finds "email"; a provider that returns no name
		// list knows nothing.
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
		// No service thing ID means null rather than an error; callers treat that as "no directory
		// service".
		return (dirServiceID == null) ? null : getDirSystem().getDirectoryServiceFromThingID(dirServiceID);
	}

	private static IDirPrincipal lookup(String principalID) throws PortalException
	{
		if (principalID == null)
		{
			return null;
		}
		// A null ID returns early above, so acquireURI never receives null.
		IURI uri = PortalSystem.getPortalSystem().acquireURI(principalID);
		Object found = (uri == null) ? null : getDirSystem().lookup(uri);
		// Something that resolves to an object that is not a principal counts as not found.
		return (found instanceof IDirPrincipal) ? (IDirPrincipal) found : null;
	}

	private static IDirSystem getDirSystem()
	{
		return PortalSystem.getComponentProvider(IDirSystem.class);
	}

	private static IBizPolicy getBizPolicy(String name) throws PortalException
	{
		return PortalSystem.getComponentProvider(IBizPolicyManager.class).getBizPolicy(name);
	}

	private static IContext getAdminContext() throws PortalException
	{
		// The admin context is acquired by the alias "dir.admin.user"; both writes through biz
		// policies use it.
		return ContextFactory.acquireContextByAlias("dir.admin.user", false, false);
	}

	private static IMechanicsManager getMechanicsManager()
	{
		return PortalSystem.getComponentProvider(IMechanicsManager.class);
	}

	private static IDirSystemMechanics getDirSystemMechanics() throws PortalException
	{
		// The mechanics are fetched by name on every call and cast to the directory system type.
		return (IDirSystemMechanics) getMechanicsManager().getMechanics("directorysystem");
	}
}
