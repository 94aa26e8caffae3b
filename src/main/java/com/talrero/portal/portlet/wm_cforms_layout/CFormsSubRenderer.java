/*
 * Sub-renderer, registered as compositeformsub, that renders one page resource as a composite form
 * into a writer supplied by another component; CFormsLayout calls it through the presentation
 * manager. subrender loads the page, marks its portlets with the composite page style and a random
 * form key, and refuses a resource that is already being sub-rendered in the same request. It then
 * runs the inherited renderContent. Two pieces of request state surround that call: the attribute
 * compositeformsub plus the resource, and the context attribute CompositeForm. Both are set before
 * rendering and restored in finally, so a nested sub-render uses its own form and the outer call
 * gets its key back. renderContentStart and renderContentEnd add the layout's start and end
 * templates around the base output.
 */
package com.talrero.portal.portlet.wm_cforms_layout;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.ISubRenderer;
import com.talrero.portal.framework.presentation.handlers.Nbsp;
import com.talrero.portal.framework.presentation.renderers.ShellSubRenderer;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.portlet.wm_cforms_layout.resources.CFormsLayoutResources;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.io.Writer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/*****************************************************************************
 * Renders a page using the composite forms layout (all portlets are rendered
 * within a single form).
 *
 ****************************************************************************/
@Component(
    service = ISubRenderer.class,
    property = { 
         "name:String=compositeformsub",
         "alias:String=renderers.compositeformsub",
         "base:Boolean=false" },
    immediate = true)
public class CFormsSubRenderer extends ShellSubRenderer implements ICFormsLayoutConstants
{

    ///////////////////////////////////////////////////////////////////////////
    // Operations                                                            //
    ///////////////////////////////////////////////////////////////////////////

    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException
    {
        // Activation and deactivation only delegate to ShellSubRenderer.
        super.activate(config);
    }
    
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }
    
    /*-------------------------------------------------------------------------
     * subrender
     *-------------------------------------------------------------------------
     */
    public void subrender(
        HttpServletRequest request,
        HttpServletResponse response,
        Writer out,
        IContext context,
        IURI resource,
        Map<String,Object> options) throws PortalException
    {

        // get the page data for the requested resource
        PageData page = getPageData((IThingID)resource,context);
        // The helper wraps the loaded page so the inherited renderContent and the start and end
        // hooks can reach it through getPage().
        PortletHelper phelper = new PortletHelper(page);

        // create a key for indicating the use of a composite form on the page
        String form = PAGE_STYLE_COMPOSITEFORM + (String.valueOf(new SecureRandom().nextDouble())).substring(2);
        // The key has the form "compositeform" plus random digits: for example, 0.4417 gives
        // "compositeform4417". Each subrender call gets its own key, and storing it in options
        // makes it available to the templates under "form".
        options.put(PROPERTY_FORM, form);

        // get all portlets that we will render
        List<PortletData> listPortlets = page.listPortlets(new ArrayList<PortletData>());

        // signal to the portlets that they need to render themselves as part of the composite form
        Iterator<PortletData> i = listPortlets.iterator();
        // Each portlet on the page receives the page style and this call's form key; a page
        // without portlets gets none.
        while(i.hasNext())
        {
            PortletData portlet = i.next();
            portlet.addProperty(PROPERTY_PAGE_STYLE,PAGE_STYLE_COMPOSITEFORM);
            portlet.addProperty(PROPERTY_FORM,form);
        }

        // if we are already rendering this resource then abort
        String recursionKey = SUBRENDERER_CFORMS + resource;
        // A non-null value means an outer subrender of the same resource is still inside its try
        // block, for example a layout portlet whose proxy resolves back to its own page.
        // Continuing would nest without end.
        if (request.getAttribute(recursionKey) != null)
        {
            // The URI's string form is the fallback name for the error message.
            String temp = String.valueOf(resource);
            if (resource instanceof IThingID)
            {
                try
                {
                    // A failure to read the thing's name is ignored, and the message keeps the
                    // string form.
                    temp = ((IThingID)resource).getThing().getName();
                }
                catch(Exception e)
                {
                    // ignore
                }
            }
            // The recursion is reported with message POP.012.0001 of the cforms layout resources,
            // naming the resource.
            throw new PortalException(CFormsLayoutResources.class,"POP.012.0001.wm_cforms_layout",new Object [] {temp});
        }

        // update the presentation property so that nested portlets can be
        // made aware of the fact that this is a composite form
        Object oldForm = context.getAttribute(KEY_COMPOSITE_FORM,IContext.SCOPE_REQUEST);
        // The outer value was saved just above, so the finally block can restore it once this
        // nested form is done.
        context.setAttribute(KEY_COMPOSITE_FORM,form,IContext.SCOPE_REQUEST);

        // The detector is set inside the try so that the finally block always clears it, including
        // when rendering throws.
        try
        {
            // set the recursion detector
            request.setAttribute(recursionKey,recursionKey);

            // make this renderer do the actual work since it does just what we want to have done
            renderContent(out,phelper,context,options);
        }
        finally
        {
            // remove the tracking attribute
            request.removeAttribute(recursionKey);

            // reset the CompositeForm context attribute
            if (oldForm != null)
                context.setAttribute(KEY_COMPOSITE_FORM,oldForm,IContext.SCOPE_REQUEST);
            else
                context.removeAttribute(KEY_COMPOSITE_FORM,IContext.SCOPE_REQUEST);
        }

    }

    /*-------------------------------------------------------------------------
     * renderContentStart
     *-------------------------------------------------------------------------
     */
    protected void renderContentStart(
        Writer out,
        PortletHelper phelper,
        IContext context,
        Map<String,Object> options) throws PortalException
    {
        // The base start output comes first, then the layout's opening template.
        super.renderContentStart(out,phelper,context,options);

        // get the portlet layout
        Map<String,Object> p = new HashMap<String,Object>(options);
        // A copy of options, which already holds the form key, gets the page added without
        // changing the caller's map.
        p.put("page",phelper.getPage());
        IURI portletUri =
            PortalSystem.getPortalSystem().acquireURI(PORTLET_LAYOUT);
        IPortletProvider pp =
            PortalSystem.getComponentProvider(IPortletProvider.class);
        String layout =
            pp.getResourceLocation(portletUri, LAYOUT_CONTENT_START,false);

        try
        {
            IWebApplication webApplication =
                PortalSystem.getComponentProvider(IWebApplication.class);
            IPresentationManager presentationManager =
                webApplication.getPresManager();
            // The "nbsp" component must be an Nbsp instance; any other type fails this cast, and
            // the failure is wrapped below.
            Nbsp nbsp = (Nbsp)presentationManager.getComponent("nbsp");
            nbsp.render(layout,out,p);
        }
        catch(PortalException e)
        {
            // Portal errors propagate unchanged, and any other exception is wrapped as a
            // PortalException.
            throw e;
        }
        catch(Exception e)
        {
            throw new PortalException(e);
        }

    }

    /*-------------------------------------------------------------------------
     * renderContentEnd
     *-------------------------------------------------------------------------
     */
    protected void renderContentEnd(
        Writer out,
        PortletHelper phelper,
        IContext context,
        Map<String,Object> options) throws PortalException
    {

        // get the portlet layout
        Map<String,Object> p = new HashMap<String,Object>(options);
        // This mirrors renderContentStart with the end template, so the markup opened at the start
        // is closed before the base end output.
        p.put("page",phelper.getPage());
        IURI portletUri =
            PortalSystem.getPortalSystem().acquireURI(PORTLET_LAYOUT);
        IPortletProvider pp =
            PortalSystem.getComponentProvider(IPortletProvider.class);
        String layout =
            pp.getResourceLocation(portletUri,LAYOUT_CONTENT_END,false);
        try
        {
            IWebApplication webApplication =
                PortalSystem.getComponentProvider(IWebApplication.class);
            IPresentationManager presentationManager =
                webApplication.getPresManager();
            Nbsp nbsp = (Nbsp)presentationManager.getComponent("nbsp");
            nbsp.render(layout,out,p);
        }
        catch(PortalException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new PortalException(e);
        }

        // The base end output is written after the closing template, the reverse of the start
        // order.
        super.renderContentEnd(out,phelper,context,options);

    }
}
