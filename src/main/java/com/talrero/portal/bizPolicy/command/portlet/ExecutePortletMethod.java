/*
 * Runs a named method on a portlet for the current user. The bean comes from the inherited
 * createBean and the method name from the request attribute "portletmethod". executePortletMethod
 * then resolves the portlet mechanics, checks view access, runs the method and fires an
 * execute-method event.
 */
package com.talrero.portal.bizPolicy.command.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The name property reuses the constant below, so the registered name always equals
 * EXECUTE_PORTLET_METHOD.
 */
@Component(service = ICommand.class, property = { "name:String=" + ExecutePortletMethod.EXECUTE_PORTLET_METHOD,
        "category:String=portlet",
        "securityRealm:String=securityrealm.command.public",
        "axsrft:Boolean=true" }, immediate = true)
public class ExecutePortletMethod extends BasePortletCommand
{
    public static final String EXECUTE_PORTLET_METHOD = "executePortletMethod";

    public ExecutePortletMethod()
    {
    }

    
    @Override
    @Activate
    protected void activate( Map<String, Object> config ) throws InitializationException
    {
        super.activate(config);
    }

    
    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    protected String getMethod(IContext context)
    {
        // Gives null when the request carries no such attribute; a non-string attribute makes the
        // cast throw.
        return (String) context.getAttribute("portletmethod", IContext.SCOPE_REQUEST);
    }

    @Override
    public Class<?> getReturnType()
    {
        return Object.class;
    }

    @Override
    public boolean isWebServiceEnabled() throws PortalException {
        // This command is not offered as a web service.
        return false;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        IPortletBean portletBean = (IPortletBean) commandBean;
        Map<Object, Object> properties = context.getAttributes(IContext.SCOPE_REQUEST);
        String method = getMethod(context);
        return executePortletMethod(context, portletBean, method, properties);
    }

    public Object executePortletMethod(IContext context, IPortletBean portletBean, String method, Map<?, ?> properties)
            throws BizException
    {
        try
        {
            IThingID userID = context.getUserID();
            IURI uri = portletBean.getURI();
            IPortletMechanics pm = getPortletMechanics(uri);
            // When the URI has no portlet mechanics, direct or behind a proxy, null is returned
            // with no access check and no event.
            if (pm == null)
                return null;
            // The view check comes first, so a denied user never runs the method.
            pm.checkView(uri, userID, null);
            Object result = pm.executePortletMethod(portletBean, context, method);
            // The event fires only after the method returns normally; the URI is cast to IThingID
            // for it.
            pm.fireExecuteMethodEvent((IThingID) uri, userID, method, 0);
            return result;
        }
        catch (Exception e)
        {
            // Every failure, including a failed access check, reaches the caller as BizException.
            throw new BizException(e, getComponentName());
        }
    }
}
