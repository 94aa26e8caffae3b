package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.ISubRenderer;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.framework.presentation.handlers.Jsp;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.mech.themes.IShellMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.error.GlobalErrorException;
import com.talrero.rtl.util.FileUtil;

import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service=ISubRenderer.class,
property={"name:String=shell"},
immediate = true
)
public class ShellSubRenderer extends PortalPageSubRenderer
{
    // This is an instance logger named after the runtime class, so subclasses log under their own
    // name.
    private Logger logger = LoggerFactory.getLogger(getClass());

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
    
    /** Property key to get the layout name for the shell */
    public static final String PROPERTY_LAYOUT_NAME = "shell.subrenderer.layout.name"; //$NON-NLS-1$
    /** Start string for a row script */
    public static final String ROW_START = "/ui/system/shell/row_start.nbsp"; //$NON-NLS-1$
    /** End string for a row script */
    public static final String ROW_END = "/ui/system/shell/row_end.nbsp"; //$NON-NLS-1$
    /** Start string for a column */
    public static final String COLUMN_START = "/ui/system/shell/column_start.nbsp"; //$NON-NLS-1$
    /** End string for a column */
    public static final String COLUMN_END = "/ui/system/shell/column_end.nbsp"; //$NON-NLS-1$
    /** Start string for a portlet */
    public static final String PORTLET_START = "/ui/system/shell/portlet_start.nbsp"; //$NON-NLS-1$
    /** End string for a portlet */
    public static final String PORTLET_END = "/ui/system/shell/portlet_end.nbsp"; //$NON-NLS-1$

    // A layout ending in ".jsp" is rendered as a template; any other layout is treated as a URI of
    // a page folder.
    @Override
    public void subrender(HttpServletRequest request,
            HttpServletResponse response, Writer out, IContext ctx,
            IURI resource, Map<String, Object> properties)
            throws PortalException
    {
    	// May be null; the shell mechanics then decide which layout is current.
    	String layoutName = (String)properties.get(PROPERTY_LAYOUT_NAME);

        IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IShellMechanics sm = (IShellMechanics) mechanicsManager.getMechanics("wm_xt_shell");
    	String layout = sm.getCurrentShellLayout(ctx, layoutName);

    	// Without a layout nothing is written at all, not even an empty container.
    	if (layout == null || layout.length() < 1)
    		return;

		// Handle a jsp template, rendered as the shell portlet
		if (layout.endsWith(".jsp"))
		{
	        // RT presentation data
            IPresentationData pdo = PresentationData.getPresentationData(request);
            // Store Presentation Data information
            String oldPortlet = pdo.getPortlet();

            // Cast without a check, so the current shell URI must be a thing ID.
            IThingID shellId = (IThingID) sm.getCurrentShellURI(ctx);
            
            IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
            // The portlet in the presentation data is switched to the shell's location for the JSP
            // and restored in the finally block.
            pdo.setPortlet( pp.getResourceLocation(shellId, "/", true));
            
            try {
                IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
                IPresentationManager presentationManager = webApplication.getPresManager();
                Jsp jsp=(Jsp) presentationManager.getComponent("jsp");
    	        // Cast to JspWriter; a plain Writer here fails with ClassCastException, which is
    	        // wrapped as a PortalException.
    	        jsp.render(request, response, layout, null, (JspWriter)out);
			}
	        catch (PortalException e) { throw e; }
            catch (Exception ee) { throw new PortalException(ee); }
            finally
            {
                // Restored even on failure so later portlets on the same request do not see the
                // shell location.
                pdo.setPortlet(oldPortlet);
            }
		}
		else
		{
    		// Otherwise the layout names a page folder whose content is rendered
            IThingID folderId = (IThingID) (PortalSystem.getPortalSystem().acquireURI(layout));
    		// A layout that does not resolve to a thing ID renders nothing.
    		if (folderId != null)
	        {
	            PageData page = getPageData(folderId, ctx);
	            
	            PortletHelper helper = new PortletHelper(page);
	
	            renderContent(out, helper, ctx, properties);
	        }
    	}
    }
    
    /**
     * Overriden to render the content metadata only in unit test mode
     */
    @Override
    protected void renderContentMetadata(Writer out, PortletHelper helper,
    		IContext ctx, Map<String, Object> properties) throws PortalException
    {
    	// Content metadata appears only when the UNIT_TEST_MODE attribute is present in the
    	// context.
    	if (ctx.getAttribute("UNIT_TEST_MODE", IContext.SCOPE_SESSION) != null)
    		super.renderContentMetadata(out, helper, ctx, properties);
    }

    /**
     * Overridden to do nothing. The shell layout can do this itself.
     *
     * @see com.talrero.portal.framework.presentation.renderers.PortalPageSubRenderer#renderContentStart(java.io.Writer, com.talrero.portal.mech.storage.page.PortletHelper, com.talrero.portal.bizPolicy.IContext, java.util.Map)
     */
    @Override
    protected void renderContentStart(Writer out, PortletHelper helper,
    		IContext ctx, Map<String, Object> properties) throws PortalException
    {
    }

    /**
     * Overridden to do nothing. The shell layout can do this itself.
     *
     * @see com.talrero.portal.framework.presentation.renderers.PortalPageSubRenderer#renderContentEnd(java.io.Writer, com.talrero.portal.mech.storage.page.PortletHelper, com.talrero.portal.bizPolicy.IContext, java.util.Map)
     */
    @Override
    protected void renderContentEnd(Writer out, PortletHelper helper,
            IContext ctx, Map<String, Object> properties)
    throws PortalException
    {
    }

    // no css class for rows
    @Override
    protected String getRowCssClass()
    {
        // An empty string gives rows no CSS class, leaving styling to the shell layout.
        return "";
    }
    
    // no css class for columns
    @Override
    protected String getColumnCssClass()
    {
        return "";
    }

    @Override
    protected String getPortletCssClass()
    {
        // Portlets in a shell share this one container class.
        return "shell-portlet-container";
    }

    // Hobo portlets are not laid out in shells
    @Override
    protected void layoutHoboPortlets(PageData page, IContext ctx)
            throws PortalException
    {
    }

    /**
     * Style the output as a shell container, then delegate to mother
     */
    @Override
    protected void renderPortlet(Writer out, com.talrero.portal.mech.storage.page.PortletHelper helper, PortletData portlet,
            IContext ctx, Map<String, Object> properties)
            throws PortalException
    {
        // Start and end markup are always written, even when the content fails and an error is
        // rendered between them.
        renderPortletStart(out, helper, portlet, ctx, properties);
        try
        {
        	Reader content = null;
        	
            // First, we need to look up the JSP context so that we can set
            // the out writter to ours if needed
            PageContext pageContext = ((PageContext)ctx.getAttribute("pageContext", IContext.SCOPE_REQUEST)); 
            // The page's current writer is saved so it can be put back after the wrapper is
            // installed.
            Object oldOut = pageContext
                .getAttribute(PageContext.OUT, PageContext.PAGE_SCOPE); 
            // Check to see if we're being called from a JSP generated servlet
            // If so, we can just call with the provided out - otherwise, we
            // need to provide a wrapper. Note - we have to check it here,
            // since this is the only place we know for certain who is
            // trying to use this - if we do the check inside
            // renderTextPortlet, then any jsp:include between here and that
            // will cause the out to be different than the original page's out
            if(out != null && out.equals(oldOut))
            {
                // simple - just render content like normal
                content = helper.renderContent(ctx, portlet, true);
            }
            else
            {
                // When out is not the page's own writer, portlet content would go to the wrong
                // stream, so a pooled JspWriter wrapping out is installed as the page writer.
                IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
                IPresentationManager presentationManager = webApplication.getPresManager();
                Jsp jsp=(Jsp) presentationManager.getComponent("jsp");
                // Wrap the output in a pooled JSP writer
    			JspWriter jspWriter =
    				jsp.getPoolBoy().acquireWriter(out, 4096);
                try
                {
                    // set the output
                    pageContext.setAttribute(PageContext.OUT, jspWriter, PageContext.PAGE_SCOPE);
                    content = helper.renderContent(ctx, portlet, true);
                }
                // Put back in any case
                finally
                {
        			// Released before the original writer is restored; both happen even if
        			// rendering throws.
        			jsp.getPoolBoy().releaseWriter(jspWriter);
                    // If no writer was set before, the attribute is removed so no stale wrapper is
                    // left in page scope.
                    if(oldOut == null) pageContext.removeAttribute(PageContext.OUT, PageContext.PAGE_SCOPE);
                    else pageContext.setAttribute(PageContext.OUT, oldOut, PageContext.PAGE_SCOPE);
                }
            }

            // Rendering may return no reader, in which case nothing is copied.
            if (content != null)
                FileUtil.copyWriter(content, out);
                        
        }
        catch (Exception e)
        {
    	    // Failures are reported and logged at info level, then shown in place of the portlet
    	    // instead of aborting the page.
    	    GlobalErrorException.handleGlobalErrorException(e);
    	    logger.info(e.getMessage(), e);

    	    renderPortletError(out, e, ctx, helper);
        }

        renderPortletEnd(out, helper, portlet, ctx, properties);
    }

}
