/*
 * Decides, for instance configuration, which portlet properties are hidden and which are
 * read-only. Hiding depends only on the property's type and group. The read-only check can also
 * ask the access mechanics about the portlet ID and the context's user. While access checking is
 * on, which is the default, the context and portlet ID must be set before isReadonly is called.
 */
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
 * <p>Description:   Filter properties for instance configuration: hides some property types
 *                   and the location group.</p>
 */
public class ConfigurableInstancePropertyFilter implements IPortletPropertyListFilter
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    protected IContext m_context = null;
    protected IThingID m_portletId = null;
    protected boolean m_checkAccess = true;
    protected IAccessMechanics m_access = null;
    
    /**
     * Config, session, system and attribute types, and anything in the location group, are always
     * hidden; other properties fall back to their own hidden flag.
     */
    public boolean isHidden(IPortletPropertyInfo propertyInfo)
    {
        int type = propertyInfo.getType();
        if (
            (type == IPortletPropertyInfo.PROPERTY_TYPE_CONFIG) ||
            (type == IPortletPropertyInfo.PROPERTY_TYPE_SESSION) ||
            (type == IPortletPropertyInfo.PROPERTY_TYPE_SYSTEM) ||
            (type == IPortletPropertyInfo.PROPERTY_TYPE_ATTR)
        ) { return true; }

        if ("location".equals(propertyInfo.getGroupName()))  { return true; }

        return propertyInfo.isHidden();
    }
    
    public boolean isReadonly(IPortletPropertyInfo propertyInfo)
    {
        try
        {
            // Types other than content and user are always read-only. For those two, with access
            // checking on, it fetches the access mechanics, reads the rights for the portlet and
            // user, and returns true if the right for that property type is present. Otherwise it
            // breaks out to the property's own read-only flag.
            switch (propertyInfo.getType())
            {
                case IPortletPropertyInfo.PROPERTY_TYPE_CONTENT: {
                    if (m_checkAccess)
                    {
                        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                        // Replaces the access mechanics fetched in setContext on each such call.
                        m_access = (IAccessMechanics) mm.getMechanics("access");
                        IRightSet rights = m_access.getAccessEx(m_portletId, m_context.getUserID());
                        if (rights.hasRight(IAccessRight.PORTLET_MODIFY_PROPERTIES_INSTANCE_RIGHT))  { return true; }
                    }
                } break;
                case IPortletPropertyInfo.PROPERTY_TYPE_USER: {
                    if (m_checkAccess)
                    {
                        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                        m_access = (IAccessMechanics) mm.getMechanics("access");
                        IRightSet rights = m_access.getAccessEx(m_portletId, m_context.getUserID());
                        if (rights.hasRight(IAccessRight.PORTLET_MODIFY_PROPERTIES_USER_RIGHT))  { return true; }
                    }
                } break;
                default: return true;
            }
        }
        catch (PortalException ex)
        {
        	// A failed lookup is logged at info level, and the method falls back to the property's
        	// own read-only flag.
        	logger.info(ex.getMessage(), ex);
        }
        return propertyInfo.isReadOnly();
    }

    public IContext getContext()  { return m_context; }
    public void setContext(IContext context)
    {
        // The context is stored first, so it stays set even if the access lookup below fails,
        // which is only logged.
        m_context = context;
        try
        {
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            m_access = (IAccessMechanics) mm.getMechanics("access");
        }
        catch (PortalException ex) { logger.info(ex.getMessage(), ex); }
    }

    public IThingID getPortletId()  { return m_portletId; }
    public void setPortletId(IThingID portletId)  { m_portletId = portletId; }

    public boolean isCheckAccess()  { return m_checkAccess; }
    public void setCheckAccess(boolean checkAccess)  { m_checkAccess = checkAccess; }

}
