/*
 * Returns a portlet's rendered content as a Reader for the current user, using a bean from the
 * inherited createBean. getPortletContent checks view access on the URI's mechanics. It takes the
 * content from portlet mechanics when there are any, or else straight from the bean, and fires a
 * view event once the content is in hand.
 */
package com.talrero.portal.bizPolicy.command.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = ICommand.class, property = { "name:String=" + GetPortletContent.GET_PORTLET_CONTENT,
        "category:String=portlet",
        "securityRealm:String=securityrealm.command.public" }, immediate = true)
public class GetPortletContent extends BasePortletCommand
{
    public static final String GET_PORTLET_CONTENT = "getPortletContent";

    public GetPortletContent()
    {
    }

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    @Override
    public boolean isWebServiceEnabled() throws PortalException {
        // This command is not offered as a web service.
        return false;
    }

    @Override
    public Class<?> getReturnType()
    {
        return Reader.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        IPortletBean portletBean = (IPortletBean) commandBean;
        return getPortletContent(context, portletBean);
    }

    public Reader getPortletContent(IContext context, IPortletBean portletBean)
            throws BizException
    {
        try
        {
            IThingID userID = context.getUserID();
            IURI uri = portletBean.getURI();
            // The cast expects viewable mechanics; a mismatch throws, and the catch below wraps it
            // in BizException.
            IViewableMechanics vm = (IViewableMechanics) getMechanics(uri);
            // Access is checked before any content is produced.
            vm.checkView(uri, userID, null);
            Reader out = null;
            // Portlet mechanics render the content themselves; other viewable mechanics fall back
            // to the overload below, which reads the bean directly.
            if (vm instanceof IPortletMechanics)
            {
                IPortletMechanics pm = getPortletMechanics(uri);
                out = pm.getPortletContent(portletBean, context);
            }
            else
                out = getPortletContent(portletBean, context);
            // The view event fires only when the content was obtained without error.
            vm.fireViewEvent(uri, userID, 0);
            return out;
        }
        catch (Exception e)
        {
            throw new BizException(e, getComponentName());
        }
    }

    protected Reader getPortletContent(IPortletBean portletBean, IContext context)
            throws PortalException
    {
        try
        {
            // The context is attached before getContent so the bean renders against this request.
            // An IOException is turned into PortalException for the caller above.
            portletBean.setPortletContext(context);
            return portletBean.getContent();
        }
        catch (IOException ioe)
        {
            throw new PortalException(ioe);
        }
    }
}
