/*
 * Serves "get" requests for link resources. A full-page request that has no default layout and is
 * not an Ajax call is redirected to the URL that the link mechanics resolve for the current
 * resource and the requesting user. Layout and Ajax requests go to the inherited RESTful handler
 * instead. Any PortalException raised while the context, URI or mechanics are looked up is
 * rethrown as a FrameworkException.
 */
package com.talrero.portal.framework.dispatch.handlers.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.portlet.beans.rest.RestfulPCAHandler;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.ILinkMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(property = {"name:String=get", "category:String=get", "authLevel:String=anonymous", "type:String=link"}, service = IDispatchHandler.class, immediate = true)
@SuppressWarnings("squid:S1172")
public class GetLink extends RestfulPCAHandler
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
        // The conventional X-Requested-With value marks script-driven calls, and calling equals on
        // the literal keeps a missing header from throwing.
        boolean isAjaxRequest = "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));

        // Only plain browser navigation without a default layout is redirected, so Ajax callers
        // and layout rendering still get the normal handler output.
        if (!hasDefaultLayout(request) && !isAjaxRequest)
        {
            try
            {
                IContext context = ContextFactory.acquireContext(request);

                // The current resource is read from the portal URI "current.resource" and cast to
                // a thing ID, so it must resolve to one.
                IThingID linkID = (IThingID)PortalSystem.getPortalSystem().acquireURI("current.resource");
                IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);

                // The cast needs the mechanics registered for this thing to implement
                // ILinkMechanics, or it throws ClassCastException.
                ILinkMechanics linkMechanics = (ILinkMechanics)mechanicsManager.getMechanics(linkID);
                // The user ID from the request context is passed along so the mechanics can
                // resolve the target URL for this user.
                String url = linkMechanics.getURL(linkID, context.getUserID());

                return redirectToURL(request, url);
            }
            catch (PortalException e)
            {
                // The checked portal failure is wrapped so that it matches the handler's declared
                // FrameworkException.
                throw new FrameworkException(e);
            }
        }
        else
        {
            return super.handle(request, response);
        }
    }
}
