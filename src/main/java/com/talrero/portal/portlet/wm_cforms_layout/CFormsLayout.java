package com.talrero.portal.portlet.wm_cforms_layout;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portlet.beans.BasicPortletBean;
import com.talrero.portal.framework.presentation.ISubRenderer;
import com.talrero.portal.service.meta2.thing.IProxyThingID;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * This JSP tag provides the default content for the composite form layout
 * portlet.
 *
 */
public class CFormsLayout extends BasicPortletBean implements IProxyThingID, ICFormsLayoutConstants
{

    ///////////////////////////////////////////////////////////////////////////
    // Constants                                                             //
    ///////////////////////////////////////////////////////////////////////////

    private static final long serialVersionUID = 3712428218725778461L;

    /**
     * This property is used to specify the URI that represents the proxy
     * thing id. The property may hold an IThingID or a value whose string
     * form is acquired as a URI. If this property is not specified then the
     * portlet will use the current resource URI when getting the proxy
     * thing ID.
     */
    public static final String PROPERTY_PROXY_THING_ID = "proxyThingID";

    ///////////////////////////////////////////////////////////////////////////
    // Data                                                                  //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The proxy thing ID to use for this portlet.
     */
    protected IThingID m_proxyThingID = null;

    ///////////////////////////////////////////////////////////////////////////
    // Operations                                                            //
    ///////////////////////////////////////////////////////////////////////////

    /*-------------------------------------------------------------------------
     * release
     *-------------------------------------------------------------------------
     */
    public void release()
    {
           // Clears the cached ID before the base release so a reused bean instance resolves its
           // proxy thing again.
           m_proxyThingID = null;
           super.release();
    }

    /*-------------------------------------------------------------------------
     * getProxyThingID
     *-------------------------------------------------------------------------
     */
    public IThingID getProxyThingID() throws PortalException
    {
           // Resolved lazily and cached, but only when the URI resolves to a thing ID; otherwise
           // null is returned and resolution is retried on the next call.
           if (m_proxyThingID == null)
                {
                   // The property may hold an IThingID, which is returned directly without
                   // caching, or any other value whose string form is used as a URI.
                   Object p = getProperty(PROPERTY_PROXY_THING_ID);
                   String s = "current.resource"; // the current resource is used by default
                   if (p instanceof IThingID)
                        return (IThingID)p;
                   else if (p != null)
                        s = String.valueOf(p);

                   // resolve the resource URI
                   IURI uri =
                          PortalSystem.getPortalSystem().acquireURI(s);
                   // Non-thing URIs are ignored, leaving the result null.
                   if (uri instanceof IThingID)
                        m_proxyThingID = (IThingID)uri;
                }
           return m_proxyThingID;
    }

    /*-------------------------------------------------------------------------
     * setProxyThingID
     *-------------------------------------------------------------------------
     */
    public void setProxyThingID(IThingID thingID) throws PortalException
    {
           // Sets both the cache and the property so a later release followed by a lookup returns
           // the same ID.
           m_proxyThingID = thingID;
           setProperty(PROPERTY_PROXY_THING_ID,thingID);
    }

    /*-------------------------------------------------------------------------
     * getContentInternal
     *-------------------------------------------------------------------------
     */
    protected Reader getContentInternal() throws IOException, PortalException
    {

           // get the web application's presentation manager
           IWebApplication webApplication = PortalSystem.
               getComponentProvider(IWebApplication.class);
           // Content is written straight to the page writer through the cforms sub renderer rather
           // than returned as a reader.
           IPresentationManager presentation = webApplication.getPresManager();

           // render the content from the wm_cforms renderer
           // note that this implementation relies on the sub rendering interface that is
           // supported by wm_cforms
           ISubRenderer renderer = (ISubRenderer)presentation.
               getComponent(SUBRENDERER_CFORMS);

           // The request and response are also passed in the options map so the sub renderer's
           // templates can reach them.
           Map<String, Object> properties = new HashMap<String, Object>(32);
           properties.put("request",getRequest());
           properties.put("response",getPageContext().getResponse());

           renderer.subrender(
               getRequest(),
               (HttpServletResponse)getPageContext().getResponse(),
               getPageContext().getOut(),
               getPortletContext(),
               getProxyThingID(),
               properties);

           // Null signals that the content has already been written to the page output.
           return null;

    }

    /*-------------------------------------------------------------------------
     * canReturnContent
     *-------------------------------------------------------------------------
     */
    protected boolean canReturnContent()
    {

           // prevent the portlet content interface from trying to render
           // the portlet content since this portlet depends upon the presentation
           // manager to provide a renderer that can render the content or else
           // it cannot display anything
           return false;

    }
}
