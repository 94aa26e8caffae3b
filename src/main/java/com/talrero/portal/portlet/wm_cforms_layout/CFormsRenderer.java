/*
 * Page renderer, registered as compositeform, that renders every portlet on a page inside one
 * shared form. renderContent creates a random form key for the call, marks each portlet with the
 * composite page style and that key, and publishes the key as the request-scoped CompositeForm
 * attribute. It then delegates to FolderRenderer and removes the attribute afterwards.
 * renderContentStart and renderContentEnd add the content_start.nbsp and content_end.nbsp
 * templates of the /portlet/wm_cforms_layout portlet, rendered through the "nbsp" presentation
 * component, after the base start output and before the base end output.
 */
package com.talrero.portal.portlet.wm_cforms_layout;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.framework.presentation.handlers.Nbsp;
import com.talrero.portal.framework.presentation.renderers.FolderRenderer;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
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

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/*****************************************************************************
 * Renders a page using the composite forms layout (all portlets are rendered
 * within a single form).
 *
 ****************************************************************************/
@Component(
    service = IRenderer.class,
    property = { 
         "name:String=compositeform",
         "alias:String=renderers.compositeform",
         "base:Boolean=false" },
    immediate = true)
public class CFormsRenderer extends FolderRenderer implements ICFormsLayoutConstants
{

    ///////////////////////////////////////////////////////////////////////////
    // Operations                                                            //
    ///////////////////////////////////////////////////////////////////////////

    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException
    {
        // Activation and deactivation only delegate to FolderRenderer.
        super.activate(config);
    }
    
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }
    
    /*-------------------------------------------------------------------------
     * renderContent
     *-------------------------------------------------------------------------
     */
    protected void renderContent(
        Writer out,
        PortletHelper phelper,
        IContext context,
        Map<String,Object> options) throws PortalException
    {

        // get the page that we are in
        PageData page = phelper.getPage();

        // create a key for indicating the use of a composite form on the page
        String form = PAGE_STYLE_COMPOSITEFORM + (String.valueOf(new SecureRandom().nextDouble())).substring(2);
        // The key is "compositeform" followed by the digits after "0." of a random double: for
        // example, 0.7305 gives "7305" and so "compositeform7305". Putting it in options lets the
        // map copied in renderContentStart and renderContentEnd pass it to the templates under
        // "form".
        options.put(PROPERTY_FORM, form);

        // get all portlets that we will render
        List<PortletData> listPortlets = page.listPortlets(new ArrayList<PortletData>());

        // signal to the portlets that they need to render themselves as part of the composite form
        Iterator<PortletData> i = listPortlets.iterator();
        // Every portlet on the page gets the same page style and form key; a page without portlets
        // gets no properties.
        while(i.hasNext())
        {
            PortletData portlet = i.next();
            // The page style tells each portlet to render as part of the composite form rather
            // than as a standalone form.
            portlet.addProperty(PROPERTY_PAGE_STYLE,PAGE_STYLE_COMPOSITEFORM);
            // The shared key lets each portlet's output join the single form that the start and
            // end templates open and close.
            portlet.addProperty(PROPERTY_FORM,form);
        }

        // update the presentation property so that nested portlets can be
        // made aware of the fact that this is a composite form
        context.setAttribute(KEY_COMPOSITE_FORM,form,IContext.SCOPE_REQUEST);
        // The attribute set just above must be cleared whatever happens during rendering.
        try
        {
            super.renderContent(out,phelper,context,options);
        }
        finally
        {
            // Removing the attribute in finally stops the key from affecting later rendering in
            // the same request, even when the folder rendering throws.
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

        // The base start output is written first, and the form's opening template follows it.
        super.renderContentStart(out,phelper,context,options);

        // get the portlet layout
        Map<String,Object> p = new HashMap<String,Object>(options);
        // A copy is used so that adding "page" does not change the caller's options map.
        p.put("page",phelper.getPage());
        IURI portletUri =
            PortalSystem.getPortalSystem().acquireURI(PORTLET_LAYOUT);
        IPortletProvider pp =
            PortalSystem.getComponentProvider(IPortletProvider.class);
        String layout =
            pp.getResourceLocation(portletUri,LAYOUT_CONTENT_START,false);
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
            // Portal errors from rendering the template propagate unchanged.
            throw e;
        }
        catch(Exception e)
        {
            // Any other failure, such as a write error or a bad cast, is wrapped so the method
            // only throws PortalException.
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
        // This repeats the start logic with the end template so the markup opened at the start is
        // closed here.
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

        // The base end output comes last, so the order mirrors renderContentStart.
        super.renderContentEnd(out,phelper,context,options);

    }
}
