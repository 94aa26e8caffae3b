/*
 * Serves error-page requests by making sure the request context has a current resource, then
 * redirecting to the default layout after overriding it with the handler's configured layout. When
 * the context has no current resource, the URI acquired for "error.page" is used. Failures while
 * acquiring the context or reading the layout are swallowed, so the redirect still happens. In
 * that case the layout may stay null and is passed to overrideLayout as is.
 */
package com.talrero.portal.framework.dispatch.handlers.system;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.IHandlerData;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.BaseDispatchHandler;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.MapUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Dispatch handler for fielding requests for applications that report error
 * details.
 */
@Component( service = IDispatchHandler.class, property = { "name:String=error", "category:String=system",
        "authLevel:String=anonymous", "layout:String=error", "errorLayout:String=error" }, immediate = true )
public class Error
        extends BaseDispatchHandler
{
    @Override
    @Activate
    protected void activate( Map<String, Object> config )
            throws InitializationException
    {
        super.activate( config );
    }

    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    @Override
    public int handle( HttpServletRequest request, HttpServletResponse response )
            throws FrameworkException
    {
        try
        {
            // ensure we have a resource url
            IContext context = ContextFactory.acquireContext( request );
            // The fallback is set only when the resource is absent, so a resource already set on
            // the context is kept.
            if( context.getCurrentResource() == null )
            {
                context.setCurrentResource( PortalSystem.getPortalSystem().acquireURI( "error.page" ) );
            }
        }
        catch( PortalException e )
        {
            // bury
        }

        // use the layout specified by the handler
        IComponentData componentData = getComponentData();
        String layout = null;
        // IHandlerData exposes the layout directly. Other component data falls back to the raw
        // "layout" property, which the component annotation sets to "error".
        if( componentData instanceof IHandlerData )
        {
            IHandlerData handlerData = (IHandlerData) componentData;
            try
            {
                layout = handlerData.getLayout();
            }
            catch( MetaException e )
            {
                // do nothing
            }
        }
        else
        {
            try
            {
                Map<String, ?> properties = componentData.getProperties();
                // With a null default, a missing "layout" property leaves the layout null instead
                // of failing.
                layout = MapUtils.getStringDef( properties, "layout", null );
            }
            catch( PortalException e )
            {
                // do nothing.
            }
        }

        // Neither lookup branch guarantees a value, so null can reach overrideLayout here.
        overrideLayout( request, layout );
        
        return redirectToDefaultLayout();
    }
}
