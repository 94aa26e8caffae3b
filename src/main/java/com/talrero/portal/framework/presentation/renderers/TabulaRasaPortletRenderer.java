/*
 * Renders a single portlet as the whole response, with no HTML head or foot markup, by copying the
 * portlet's rendered content straight to the page writer. The resource is resolved first, then the
 * portlet data is loaded and given the render properties before it is rendered. For JSF partial
 * requests the content type is switched to XHTML. When a session attribute marks unit test mode, a
 * script block is added after the content that publishes the portlet's view metadata as JSON into
 * a page-level map keyed by portlet URI.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.framework.presentation.util.PortalJSONSerializer;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.obj.MapUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = IRenderer.class, property = //
           { //
             "name:String=tabulaRasa" //
            ,"alias:String=renderers.tabulaRasa" //
           }, //
             immediate = true //
)
public class TabulaRasaPortletRenderer extends MinimalPortletRenderer {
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

    // Left empty so that only the portlet's own content is written, with no inherited head markup
    // around it.
    @Override
    protected void renderHTMLHead (Map<String,Object> renderParams, IContext ctx,  HttpServletRequest request, IURI resource, JspWriter out)
    throws Exception
    {
    }

    // Empty for the same reason as the head: nothing is written after the portlet content.
    @Override
    protected void renderHTMLFoot (Map<String,Object> renderParams, JspWriter out)
    throws Exception
    {
    }

    @Override
    protected String getContentType (
        IContext ctx
       ,HttpServletRequest request
       ,IURI resource
    )
    throws PortalException
    {
        // The constant is the receiver of equals, so a request without a Faces-Request header
        // yields null and falls through to the inherited content type.
        if ("partial/ajax".equals(request.getHeader("Faces-Request")))
        {
            return "application/xhtml+xml";
        }
        return super.getContentType(ctx, request, resource);
    }

    @Override
    protected void renderPageContent (
        HttpServletRequest request
       ,HttpServletResponse response
       ,JspWriter out
       ,IURI resource
       ,Object target
       ,IContext ctx
       ,Map<String, Object> renderProps
    )
    throws Exception 
    {
        // The resource is resolved again here, so the portlet data is loaded for the resolved
        // resource rather than the one passed in.
        resource = getResource(ctx,request,resource);

        PortletHelper portletHelper = new PortletHelper();

        // With no render properties, null is passed instead of a key selection; otherwise only
        // entries whose keys carry the portlet.property. prefix are passed.
        PortletData portlet = loadDefaultPortletData(ctx, request, resource, portletHelper, (renderProps==null) ? null : MapUtils.getPrefixedKeys(renderProps,"portlet.property."));

        portlet.addPropertiesTyped(renderProps);

        Reader input = portletHelper.renderContent(ctx, portlet, true);
        // A null reader means there is no content to copy, and the method goes on to the unit test
        // check.
        if (null != input)
        {
            try
            {
                FileUtil.copyWriter(input, out);
            }
            catch (IOException e)
            {
                // The IOException is wrapped so that callers see the portal's own exception type.
                throw new PortalException(e);
            }
        }

        // in unit test mode, publish the portlet metadata to the page script
        if (null != ctx.getAttribute(
            "UNIT_TEST_MODE"
        ,   IContext.SCOPE_SESSION
        ))
        {
            // String.valueOf turns a null URI into the text null instead of throwing, so the
            // script is still written.
            String portletId = String.valueOf(portlet.getUri());
            // The script opens three braces: the guard on the page info object, the map entry for
            // this portlet and its metadata object. The JSON that follows fills the metadata, and
            // the final write closes all three.
            out.write(
                "<script type='text/javascript'>"
              + "if(window.CAF&&CAF.Page&&CAF.Page.info){"
              + "if(!CAF.Page.info.portletsAsyncLoaded)"//begin create the map
              +     "CAF.Page.info.portletsAsyncLoaded={};"//end
              + "CAF.Page.info.portletsAsyncLoaded['"
              +     portletId
              +     "']={id:'"+portletId
              +                   "',metadata:{\n"
                );//end out.write()
                
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            // The cast assumes the mechanics found for this portlet URI implement
            // IViewableMechanics.
            IViewableMechanics vm = (IViewableMechanics) mm.getMechanics(portlet.getUri());
            // The view is taken for the current user, so the metadata reflects what that user
            // sees.
            IView view = vm.view(portlet.getUri(), ctx.getUserID());
            try
            {
                PortalJSONSerializer.DEFAULT_INSTANCE.serializeContent(
                    view, out, null, null);
            }
            catch (IOException e)
            {
                throw new PortalException(e);
            }
            // Closes the metadata object, the map entry and the guard block opened above.
            out.write("\n}}}</script>");
        }
    }
}
