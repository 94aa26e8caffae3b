package com.talrero.portal.service.dir.impl.role;

import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Kernel;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

/**
 * Base class of the role providers. By default a provider neither lists nor changes the members
 * of its roles; providers that can override supportsRoleMembershipLookup/getRoleMembership and
 * supportsRoleModification/_modifyRoleMembership.
 */
public abstract class RoleProvider extends BaseComponent implements IRoleProvider
{
	protected IThingID m_roleProviderID;

	protected abstract void onShutdown();

	protected abstract void onInitialize() throws PortalException;

	/**
	 * @param roleProviderID the ID of the role provider thing
	 */
	protected RoleProvider(IThingID roleProviderID)
	{
		m_roleProviderID = roleProviderID;
		// The provider's thing ID doubles as its component URI, so getURI() returns the role
		// provider ID.
		m_uri = m_roleProviderID;
	}

	public IURI getURI()
	{
		return m_uri;
	}

	public void shutdown()
	{
		// Subclass cleanup runs while the base component is still up; super.shutdown() comes last.
		onShutdown();
		super.shutdown();
	}

	public void init(IComponentData componentData, String phase) throws InitializationException
	{
		// Base initialization runs first so that onInitialize sees the component data. Its checked
		// PortalException is rethrown as an InitializationException.
		super.init(componentData, phase);
		try
		{
			onInitialize();
		}
		catch (PortalException e)
		{
			throw new InitializationException(e, 1);
		}
	}

	public IThing getRoleProviderThing()
	{
		return m_roleProviderID.getThing();
	}

	public boolean supportsRoleModification() throws PortalException
	{
		return false;
	}

	public boolean supportsRoleMembershipLookup() throws PortalException
	{
		return false;
	}

	/**
	 * Providers that cannot list members give an empty list.
	 */
	public IDirPrincipalList getRoleMembership(IDirRole dirRole) throws PortalException
	{
		// A new empty list on every call; nothing is shared between callers.
		return new DirPrincipalListView();
	}

	/**
	 * Adds the principal to, or removes it from, the role when this provider supports
	 * modification.
	 */
	public void modifyRoleMembership(IURI principalURI, IDirRole dirRole, boolean add) throws PortalException
	{
		// This guard and the default _modifyRoleMembership throw the same error. A subclass that
		// reports support but does not override _modifyRoleMembership still fails here.
		if (!supportsRoleModification())
		{
			throw new PortalException(Kernel.class, "POP.001.0001", new Object[] { "modifyRoleMembership" });
		}
		_modifyRoleMembership(principalURI, dirRole, add);
	}

	/**
	 * Changes the stored membership; called only when supportsRoleModification() is true.
	 */
	protected void _modifyRoleMembership(IURI principalURI, IDirRole dirRole, boolean add) throws PortalException
	{
		throw new PortalException(Kernel.class, "POP.001.0001", new Object[] { "modifyRoleMembership" });
	}

	public IThingID getImplementationID(IDirRole dirRole) throws PortalException
	{
		// The implementation ID comes from the directory's role system, not from this provider.
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		return dirSystem.getRoleSystem().getImplementationID(dirRole);
	}

	public IPortletBean getPortletBean() throws PortalException
	{
		IPortletProvider portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
		// The portlet bean is looked up as the admin user of the provider's meta context.
		return portletProvider.getPortletBean(m_roleProviderID,
				m_roleProviderID.getMetaContext().getUserService().getAdminUserID());
	}
}
