package com.talrero.portal.mech.storage.page;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.service.meta2.access.IAccessRight;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyListFilter;
import com.talrero.portal.system.PortalSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Portlet property list filter for wireable portlet properties.
 *
 */
@SuppressWarnings(value={"unchecked","deprecation","serial"})
public class WireablePropertyFilter
		implements IPortletPropertyListFilter
{
	// Logger for lookup failures, which are logged at info level instead of being thrown.
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * User's context.
	 */
	protected IContext m_context = null;
	
	/**
	 * The portlet's view thing id. This is used for access checks.
	 */
	protected IThingID m_portletId = null; 
	
	/**
	 * Skips access checks if set to false.
	 */
	protected boolean m_checkAccess = true;
	
	/**
	 * Access mechanics used for access checks.
	 */
	protected IAccessMechanics m_access = null;
	
	/**
	 * Creates a filter.
	 */
	public WireablePropertyFilter()
	{
		super();
	}

	// Type 4 and the "location" group are always hidden, whatever the metadata says. Everything
	// else uses the declared flag.
	public boolean isHidden(IPortletPropertyInfo propertyInfo)
	{
		if (propertyInfo.getType() == IPortletPropertyInfo.PROPERTY_TYPE_CONFIG)
			return true;
		if ("location".equals(propertyInfo.getGroupName()))
			return true;
		return propertyInfo.isHidden();
	}

	public boolean isReadonly(IPortletPropertyInfo propertyInfo)
	{
		// We want to use runtime-specific access information rather than
		// what's declared in the property's meta-data.
		try
		{
			// Types 2 and 8 consult the current user's rights on m_portletId, type 4 is always
			// read-only, and any other type uses the declared flag.
			switch (propertyInfo.getType())
			{
				case IPortletPropertyInfo.PROPERTY_TYPE_CONTENT:
					// With checks on, m_context and m_portletId must already be set; a null
					// m_context fails at getUserID.
					if (m_checkAccess)
					{
						IMechanicsManager mm;
						mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
						// The mechanics are looked up again here and overwrite the instance cached
						// by setContext.
						m_access = (IAccessMechanics)mm.getMechanics("access");
						IRightSet rights;
						rights = m_access.getAccessEx(m_portletId,m_context.getUserID());
						// Holding right 4 makes the property read-only. Otherwise control falls
						// through to the metadata flag, so a runtime right never turns a declared
						// read-only property writable.
						if (rights.hasRight(IAccessRight.PORTLET_MODIFY_PROPERTIES_INSTANCE_RIGHT))
							return true;
					}
					break;
				
				case IPortletPropertyInfo.PROPERTY_TYPE_CONFIG:
					return true;
				
				case IPortletPropertyInfo.PROPERTY_TYPE_USER:
					if (m_checkAccess)
					{
						IMechanicsManager mm;
						mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
						m_access = (IAccessMechanics)mm.getMechanics("access");
						IRightSet rights;
						rights = m_access.getAccessEx(m_portletId,m_context.getUserID());
						// Same rule as type 2, but with right 8.
						if (rights.hasRight(IAccessRight.PORTLET_MODIFY_PROPERTIES_USER_RIGHT))
							return true;
					}
					break;
			}
		}
		catch (PortalException e)
		{
			// If any lookup fails, the declared read-only flag is used instead.
			logger.info(e.getMessage(), e);
		}
		
		return propertyInfo.isReadOnly();
	}

	/**
	 * Returns the user's context.
	 */
	public IContext getContext()
	{
		return m_context;
	}

	/**
	 * Sets the user's context.
	 */
	public void setContext(IContext context)
	{
		// The context is stored before the lookup, so it is kept even if resolving the mechanics
		// fails.
		m_context = context;
		
		try
		{
			// We want to resolve and cache the access mechanics.
			IMechanicsManager mm;
			mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			m_access = (IAccessMechanics)mm.getMechanics("access");
		}
		catch (PortalException e)
		{
			logger.info(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns the portlet's view thing id.
	 */
	public IThingID getPortletId()
	{
		return m_portletId;
	}
	
	/**
	 * Sets the portlet's view thing id.
	 */
	public void setPortletId(IThingID portletId)
	{
		m_portletId = portletId;
	}
	
	/**
	 * Returns whether or not access checks are performed.
	 */
	public boolean isCheckAccess()
	{
		return m_checkAccess;
	}
	
	/**
	 * Sets whether or not access checks are performed.
	 */
	public void setCheckAccess(boolean checkAccess)
	{
		m_checkAccess = checkAccess;
	}
}
