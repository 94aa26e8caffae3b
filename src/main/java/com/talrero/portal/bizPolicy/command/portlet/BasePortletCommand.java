/*
 * Turns a command's request properties into a portlet bean that then serves as the command bean
 * for the portlet commands extending this class. createBean finds the target URI from a string
 * "resourceURI" property or from the context's current resource. It asks that URI's portlet
 * mechanics, or the portlet provider otherwise, for the user's bean and copies every property onto
 * it. getPortletMechanics gives subclasses the portlet mechanics behind a URI, reaching through a
 * proxy when needed.
 */
package com.talrero.portal.bizPolicy.command.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.IPortletProxyMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BasePortletCommand extends Command
{
    @Override
    protected String getCommandBeanClassName()
    {
        // No bean class is named here; createBean below builds the bean from the portlet itself.
        return null;
    }
    @Override
    public ICommandBean createBean(IContext context, Map<String, ?> properties) throws BizException
    {
        IURI uri = null;
        Object obj = properties.get("resourceURI");
        // Only a string value is parsed. Any other value, including a URI object, goes to the else
        // branch, which uses the context's current resource, though that value is still copied
        // onto the bean later.
        if (obj != null && obj instanceof String) {
            try {
                uri = PortalSystem.getPortalSystem().acquireURI((String) obj);
            }
            catch (PortalException pe) {
                // A lookup failure is treated like an unresolved string, so both end in the same
                // "POP.002.0038" error naming the string.
                uri = null;
            }
            
            if (uri == null)
                throw new BizException(BizPolicy.class, "POP.002.0038", new Object[] {obj}, getComponentName());
            // The caller's map is copied, not changed, and the string is replaced by the parsed
            // URI so setProperty later receives the URI object.
            Map<String, Object> newProps = new HashMap<>(properties);
            newProps.put("resourceURI", uri);
            properties = newProps;
        } else {
            uri = context.getCurrentResource();
            if (uri == null)
                throw new BizException(BizPolicy.class, "POP.002.0050", getComponentName());
        }
        try {
            IThingID userID = context.getUserID();
            IPortletProvider portletProvider = PortalSystem
                    .getComponentProvider(IPortletProvider.class);
            IMechanicsManager mm = PortalSystem
                    .getComponentProvider(IMechanicsManager.class);
            IMechanics mechanics = mm.getMechanics(uri);
            IPortletBean portletBean = null;
            // Portlet mechanics supply the bean and then resolve its wiring; a null bean skips
            // wiring and fails at the null check below.
            if (mechanics instanceof IPortletMechanics) {
                IPortletMechanics portletMechanics = (IPortletMechanics) mechanics;
                portletBean = portletMechanics.getPortletBean(uri, userID);
                if (portletBean != null){
                    // resolve the portlet's wiring properties
                    portletMechanics.resolveWiring(context,portletBean);
                }
            }
            else
                portletBean = portletProvider.getPortletBean(uri, userID);
            if (portletBean == null)
                throw new BizException(BizPolicy.class, "POP.002.0038", new Object[] {uri}, getComponentName());
            portletBean.setPortletContext(context);
            Iterator<?> it = properties.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ?> entry = (Map.Entry) it.next();
                String key = entry.getKey().toString();
                Object value = entry.getValue();
                portletBean.setProperty(key, value);
            }
            // This check runs after the properties are set, so a bean of the wrong kind is filled
            // before the error is raised.
            if (!(portletBean instanceof ICommandBean))
                throw new BizException(BizPolicy.class, "POP.002.0052", new Object[] {uri}, getComponentName());
            return (ICommandBean) portletBean;
        }
        catch (PortalException pe) {
            throw new BizException(pe, getComponentName());
        }
    }
    
    protected IPortletMechanics getPortletMechanics(IURI uri) throws PortalException
    {
        IMechanicsManager mm = PortalSystem
        .getComponentProvider(IMechanicsManager.class);
        IMechanics mechanics = mm.getMechanics(uri);
        // Direct portlet mechanics win and a proxy yields its inner mechanics; anything else gives
        // null, which callers must handle.
        if (mechanics instanceof IPortletMechanics)
            return (IPortletMechanics) mechanics;
        if (mechanics instanceof IPortletProxyMechanics)
            return ((IPortletProxyMechanics) mechanics).getPortletMechanics();
        return null;
    }
    
}
