package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.io.Writer;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Deactivate;

public class UsePageRenderer
 extends NoodleRenderer
{
    protected static final String PORTAL_PAGE = "portal.page";

    @Override
    @Activate
    protected void activate(Map<String, Object> props)
    throws InitializationException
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
    public void init (IComponentData component, String context)
    throws
    InitializationException
    {
        // Parent setup runs first so the component is ready before its properties are read.
        super.init(component, context);
        try
        {
            Map<?,?> props = component.getProperties();
            // A missing "portal.page" gives null, which means the requested resource is used
            // unchanged.
            m_portalPage = (String) props.get(PORTAL_PAGE);
        }
        catch (PortalException e)
        {
            // Property read failures become initialization failures so the component does not
            // start half configured.
            throw new InitializationException(e, 1);
        }
    }


    @Override
    public void subrender (
        HttpServletRequest request
    ,   HttpServletResponse response
    ,   Writer out
    ,   IContext ctx
    ,   IURI resource
    ,   Map<String,Object> parameters
    )
    throws PortalException
    {
        // A configured page replaces the requested resource. That URI is acquired again on every
        // call, never cached.
        IURI res = (null == m_portalPage)
            ? resource : PortalSystem.getPortalSystem()
                        .acquireURI(m_portalPage);
        super.subrender(request, response, out, ctx, res, parameters);
    }


    /**
     * Return the desired page resource for the current frame. If a portal
     * page is configured, return the configured resource. Otherwise
     * return the current resource.
     *
     * @param context the current context
     *
     * @return the resource to display
     *
     * @exception PortalException if there is any error
     */
    @Override
    protected IURI getCurrentResource (
        IContext context
    )
        throws PortalException
    {
        IURI currentResource;
        if (m_portalPage == null)
        {
            currentResource = super.getCurrentResource(context);
        }
        else
        {
            // Must stay in step with subrender so the page being rendered and the current resource
            // agree.
            currentResource = PortalSystem.getPortalSystem().acquireURI(m_portalPage);
        }
        return currentResource;
    }

    /** The page to display in the frame, if one, or <code>null</code>. */
    protected String m_portalPage;
}
