/*
 * Registers an immediate renderer named usePortlet that swaps the requested resource for a portlet
 * chosen per request, then defers to DefaultRenderer. Both the page content and the page title go
 * through the same lookup in getResource, so the title matches the rendered portlet. The lookup
 * reads the request parameter first, then the request-scoped and session-scoped context attributes
 * under the same name, and falls back to the passed resource whenever a URI cannot be acquired.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This renderer renders a portlet component in place of the current
 * resource. The request parameter "portlet" is checked for a component
 * identifier; if that parameter is missing or empty, the "portlet" context
 * attribute is used instead. If no component can be resolved, the current
 * resource is rendered.
 */
@Component(service = IRenderer.class, property = //
{ //
  "name:String=usePortlet" //
, "alias:String=renderers.usePortlet" //
}, //
  immediate = true //
)
public class UsePortletRenderer
 extends DefaultRenderer
{
    @Override
    @Activate
    protected void activate(Map<String, Object> props) throws InitializationException
    {
        super.activate(props);
    }
    
    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }
    
    @Override
    protected void renderPageContent(
        HttpServletRequest request
       ,HttpServletResponse response
       ,JspWriter out
       ,IURI resource
       ,Object target
       ,IContext ctx
       ,Map<String, Object> parameters
    )
    throws Exception
    {
        resource = getResource (ctx, request, resource);
        // Passing the resolved resource means the inherited rendering never sees the original one.
        super.renderPageContent(request, response, out, resource, target, ctx, parameters);
    }

    @Override
    protected String getPageTitle (IContext ctx, HttpServletRequest servletRequest, IURI requestedResource)
    throws PortalException
    {
        requestedResource = getResource(ctx, servletRequest, requestedResource);
        // Resolved the same way as the content, so the title and the body describe one resource.
        return super.getPageTitle(ctx, servletRequest, requestedResource);
    }

    protected IURI getResource (
        IContext ctx
    ,   HttpServletRequest request
    ,   IURI defaultResource
    )
    {
        IURI resource = defaultResource;
        
        String portlet = request.getParameter(PARAM_PORTLET);
        // An empty parameter counts as absent, as does null.
        if (portlet == null || portlet.length() < 1 ) {
            Object o = ctx.getAttribute(PARAM_PORTLET, IContext.SCOPE_REQUEST);
            // A non-String attribute is ignored, leaving the value unchanged.
            if (o instanceof String) {
                portlet = (String)o;
            }
            if (portlet == null || portlet.length() < 1 ) {
                // The session scope is checked only when the request scope gave nothing usable, so
                // a request-scoped value wins over a session-scoped one.
                o = ctx.getAttribute(PARAM_PORTLET, IContext.SCOPE_SESSION);
                if (o instanceof String) {
                    portlet = (String)o;
                }
            }
        }
        try
        {
            // This runs even when no name was found; any exception from the lookup is logged at
            // info level and the default resource is kept.
            resource = PortalSystem.getPortalSystem().acquireURI(portlet);
        }
        catch(Exception e)
        {
            logger.info(e.getMessage(), e);
        }

        // A null URI from the lookup also falls back to the resource the caller passed in.
        return (resource != null) ? resource : defaultResource;
    }
    
    private Logger logger = LoggerFactory.getLogger(getClass());

    // One name serves as both the request parameter and the context attribute key.
    public static final String PARAM_PORTLET  = "portlet";
}
