/*
 * A FolderRenderer that can pin rendering to one fixed portal page. init reads the optional
 * "portal.page" property into m_portalPage. When it is set, subrender and getCurrentResource both
 * use the URI acquired from it in place of the given or inherited resource. When it is absent,
 * both behave as the parent does. init must run first for the fixed page to take effect.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.MapUtils;

import java.io.Writer;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalPageRenderer extends FolderRenderer {
    /** the portal page URI */
    protected String m_portalPage = null;
    /** property name for portal page */
    protected static final String PORTAL_PAGE = "portal.page"; //$NON-NLS-1$

    @Override
    public void init (IComponentData componentData, String phase) throws InitializationException {
        // The parent's init runs before the page property is read.
        super.init(componentData, phase);

        try {
            Map<String,Object> config = componentData.getProperties();
            // The default null means no fixed page; for example, portal.page set to
            // page.restrictedPage makes every request render that page.
            m_portalPage = MapUtils.getStringDef(config, PORTAL_PAGE, null);
        }
        catch (PortalException e) {
            // A failure while reading the configuration is rethrown as an InitializationException,
            // with the PortalException as its cause.
            throw new InitializationException(e, 1);
        }
    }

    /**
     * Use the portal page at <code>resource</code> unless there is a portal page
     * specified. 
     * 
     * @see com.talrero.portal.framework.presentation.renderers.FolderRenderer#subrender(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.io.Writer, com.talrero.portal.bizPolicy.IContext, com.talrero.portal.system.IURI, java.util.Map)
     */
    @Override
    public void subrender(HttpServletRequest request, HttpServletResponse response, Writer out, IContext ctx, IURI resource, Map<String, Object> properties) throws PortalException {
        // Use whatevers specified automatically.
        IURI res = m_portalPage == null ? resource : PortalSystem.getPortalSystem().acquireURI(m_portalPage);
        // Either the caller's resource or the fixed page is passed on, never both.
        super.subrender(request, response, out, ctx, res, properties);
    }
    
    
    //--------------------- Overrrides ---------------------

    @Override
    protected IURI getCurrentResource(IContext context) throws PortalException {
        // The same choice as in subrender, so the current resource always matches the page being
        // rendered.
        return m_portalPage == null ? super.getCurrentResource(context) : PortalSystem.getPortalSystem().acquireURI(m_portalPage);
    }
}
