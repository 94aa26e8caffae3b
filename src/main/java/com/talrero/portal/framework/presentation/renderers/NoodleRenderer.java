/*
 * Registers the "folder" renderer, which accepts only IFolder targets; checkType rejects anything
 * else with a PortalException. renderPageContent takes the resource URI from the folder. It writes
 * a script setting CAF.Page.tempSession when the session holds a PageData under "tempWorkspace"
 * plus that URI, then passes rendering to a PortalPageSubRenderer. The sub-renderer is fetched by
 * name from the presentation manager. Subclasses change the name through getSubRendererName or
 * replace the lookup by overriding getSubRenderer.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.meta2.storage.IFolder;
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

/**
 * PortalPageRenderer customized to handle IFolder objects.
 *
 */
@Component( service=IRenderer.class,
	property={
	"name:String=folder",
	"alias:String=renderers.folder",
	"portlet.default:String=portlet.pseudoportlet"},
	immediate = true
)
public class NoodleRenderer extends DefaultRenderer
{
	/** name of the underlying subrenderer bean*/
	public static final String SUBRENDERER = "portal-page";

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

    /**
     * Render the page content through the sub-renderer, flagging a temporary
     * workspace session to the page script first.
     */
    @Override
	protected void renderPageContent(HttpServletRequest request,
			HttpServletResponse response, JspWriter out, IURI resource,
			Object target, IContext ctx, Map<String, Object> properties)
		throws Exception
	{
        // A non-IFolder target throws ClassCastException here; a null target passes the cast.
        IFolder folder=(IFolder)target;
        // A folder's own ID replaces the resource argument; with a null target the passed resource
        // is kept.
        if(folder!=null) resource=folder.getThingID();
        if(resource!=null)
        {
        	// The key is "tempWorkspace" joined to the URI's string form, read from session scope.
        	Object attribute=ctx.getAttribute("tempWorkspace"+resource,IContext.SCOPE_SESSION);
            // Only a PageData stored under the key triggers the script; any other value writes
            // nothing.
            if(attribute!=null && attribute instanceof PageData)
            {
	            out.write("<script type=\"text/javascript\">\n"); //$NON-NLS-1$
	            out.write("CAF.Page.tempSession=true;\n"); //$NON-NLS-1$
	            out.write("</script>\n"); //$NON-NLS-1$
            }
        }
		// The sub-renderer is resolved on every call and receives the possibly replaced resource.
		PortalPageSubRenderer subrenderer=getSubRenderer();
		subrenderer.subrender(request, response, out, ctx, resource, properties);
	}

    /**
     * Get the real sub-renderer we will use
     * @return the sub-renderer component
     * @throws InitializationException
     */
    protected PortalPageSubRenderer getSubRenderer() throws InitializationException
    {
    	// The lookup goes through the web application's presentation manager by component name;
    	// the cast fails if that component is not a PortalPageSubRenderer.
    	IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
    	IPresentationManager presentationManager = webApplication.getPresManager();
    	PortalPageSubRenderer subrenderer=
    		(PortalPageSubRenderer) presentationManager.getComponent(getSubRendererName());

        return subrenderer;
    }

    @Override
	protected void checkType(Object target) throws PortalException
	{
		// A null target also fails instanceof, so null is rejected here too, with the target
		// passed as the message argument.
		if(!(target instanceof IFolder))
			throw new PortalException(Framework.class,"POP.007.0010",new Object[]{target});
	}

    /**
     * Return the name of the subrenderer compoment.
     * @return subrenderer name
     */
    protected String getSubRendererName()
    {
    	// Defaults to "portal-page"; subclasses return another name to use a different
    	// sub-renderer.
    	return SUBRENDERER;
    }
}
