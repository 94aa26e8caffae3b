/*
 * Registers an OSGi renderer component named minimalPortlet that builds on UsePortletRenderer,
 * writing the page start at most once per context and with popups turned off. The page start
 * checks and then sets a flag on the IContext, and writes the HTML head from a copy of the
 * properties in which "popups" is "false". The page end writes the HTML foot from the caller's
 * unchanged properties.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service=IRenderer.class,
property={"name:String=minimalPortlet","alias:String=renderers.minimalPortlet"},
immediate=true)
public class MinimalPortletRenderer extends UsePortletRenderer {

    // Overridden only to carry the DS lifecycle annotations on this class, since they are not
    // inherited; all setup stays in the parent.
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }
    @Override
    protected void renderPageStart(HttpServletRequest request,
            HttpServletResponse response, JspWriter out, IURI resource,
            Object target, IContext ctx, Map<String, Object> properties)
            throws Exception {
        // A second call with the same context writes nothing, so the head appears once per
        // context.
        if (ctx.hasRenderedPageStart()) {
            return;
        }
        ctx.setRenderedPageStart();
        // Render the standard HTML head without popups
        java.util.Map<String,Object> p = new java.util.HashMap<String, Object>(properties);
        // The copy keeps the caller's map untouched, so popups=false applies only to this head.
        p.put("popups", "false");
        renderHTMLHead(p, ctx, request, resource, out);
    }

    @Override
    protected void renderPageEnd(HttpServletRequest request,
            HttpServletResponse response, JspWriter out, IURI resource,
            Object target, IContext ctx, Map<String, Object> properties)
            throws Exception
    {
        // The foot gets the original properties, so it does not see popups set to false.
        renderHTMLFoot(properties, out);
    }
}
