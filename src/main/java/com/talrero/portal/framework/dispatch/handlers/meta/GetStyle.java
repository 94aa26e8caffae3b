/*
 * Serves "get" requests for style resources. With a default layout, the request is passed to
 * DefaultHandler unchanged. Without one, the browser is redirected to the portlet properties page
 * with the portlet controller method and the current resource as target. The previous request URL
 * is used as both the cancel and the finish URL, so either way the user returns to the page they
 * came from.
 */
package com.talrero.portal.framework.dispatch.handlers.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.DefaultHandler;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(property = {"name:String=get", "category:String=get", "authLevel:String=anonymous", "type:String=style"}, service = IDispatchHandler.class, immediate = true)
@SuppressWarnings("squid:S1172")
public class GetStyle extends DefaultHandler
{
    @Override
    @Activate
    protected void activate(Map<String, Object> bean) throws InitializationException
    {
        super.activate(bean);
    }

    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    @Override
    public int handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException
    {
        // A default layout means the style is rendered in place and no redirect takes place.
        if (hasDefaultLayout(request))
            return super.handle(request, response);
        else
        {
            try
            {
                // The current resource comes from "current.resource" and must be a thing ID for
                // the cast to hold.
                IThingID linkID = (IThingID)PortalSystem.getPortalSystem().acquireURI("current.resource");
                IPresentationData pdo = PresentationData.getPresentationData(request);
                // A null previous URL becomes an empty string, so cancelUrl and finishUrl are
                // still present but empty. Otherwise it is UTF-8 encoded so its own ? and & stay
                // inside one parameter, for example "/a?b=1" becomes "%2Fa%3Fb%3D1".
                String previous = pdo.getPreviousRequestURL();
                previous = previous == null ? "" : URLEncoder.encode(previous, StandardCharsets.UTF_8);

                // redirect to portlet.properties page with appropriate parameters to handle update through the portlet controller:
                String sUrl = "/portlet.properties?method=portletcontroller&targetURI=" + linkID + "&cancelUrl=" + previous + "&finishUrl=" + previous;

                // The target URI is added through the thing ID's string form, and the redirect
                // goes through the portlet controller so the update is handled there.
                return redirectToURL(request, sUrl);
            }
            catch (PortalException e)
            {
                // The checked portal failure is wrapped to match the declared FrameworkException.
                throw new FrameworkException(e);
            }
        }
    }
}
