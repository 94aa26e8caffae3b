package com.talrero.portal.service.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.view.IView;
import com.talrero.rtl.util.obj.IPropertyBag;

/**
 * Portlet bean interface.
 *
 */
public interface IPortletBean extends IPropertyBag, IContentProvider, IView {

    /**
     * Value for setRenderingPass during the first pass, which renders on the server. It must stay
     * distinct from CLIENT_RENDERING_PASS so getRenderingPass can tell the passes apart. It is
     * deprecated along with the two-pass rendering methods.
     */
    @Deprecated
    public static final int SERVER_RENDERING_PASS = 1;

    /**
     * Value for the second pass, which renders on the client. It is paired with
     * SERVER_RENDERING_PASS. These are the only two values the setRenderingPass documentation
     * names.
     */
    @Deprecated
    public static final int CLIENT_RENDERING_PASS = 2;

    /**
     * Gets the portlet type name.
     *
     * @return portlet type name.
     */
    public String getPortletTypeName();

    /**
     * Sets the portlet type name.
     *
     * @param portlet_type_name portlet type name.
     */
    public void setPortletTypeName( String portlet_type_name );

    /**
     * Sets the IContext related with the portlet.
     *
     * @param context IContext
     * @throws PortalException in case of error.
     */
    public void setPortletContext( IContext context ) throws PortalException;

    /**
     * Returns the IContext related with the portlet.
     *
     * @return the IContext related with the portlet.
     */
    public IContext getPortletContext();

    /**
     * Sets the portlet title bar to be displayed.
     *
     * @param title_bar portlet title bar to be displayed.
     */
    @Deprecated
    public void setPortletTitleBar(IPortletTitleBar title_bar);

    /**
     * Returns the portlet title bar related with this portlet.
     */
    @Deprecated
    public IPortletTitleBar getPortletTitleBar() throws PortalException;

    /**
     * Returns true if portlet has IPortletTitleBar related. False otherwise.
     */
    @Deprecated
    public boolean hasPortletTitleBar() throws PortalException;

    /**
     * Set whether two-pass rendering should be supported by this portlet.
     *
     * Two-pass rendering is when portlet body is rendered and sent to client
     * immediately after the portlet control and controller is rendered and sent to client.
     */
    @Deprecated
    public void setTwoPassRenderingSupported( boolean supported );

    /**
     * Reurns true is two-pass rendering is supported for this portlet. False otherwise.
     *
     * Two-pass rendering is when portlet body is rendered and sent to client
     * immediately after the portlet control and controller is rendered and sent to client.
     */
    @Deprecated
    public boolean getTwoPassRenderingSupported();

    /**
     * Sets the current rendering pass. Specify SERVER_RENDERING_PASS for first
     * pass (render on server) or CLIENT_RENDERING_PASS for the second pass (on
     * client).
     */
    @Deprecated
    public void setRenderingPass(int rendering_pass );

    /**
     * Returns the current rendering pass (SERVER_RENDERING_PASS |
     * CLIENT_RENDERING_PASS).
     */
    @Deprecated
    public int getRenderingPass();

    /**
     * Returns the portlet's content schema in String format.
     */
    @Deprecated
    public String getContentSchema() throws PortalException;

    /**
     * Returns portlet info associated with this instance.
     *
     * @return IPortletInfo instance.
     * @throws PortalException in case of internal error.
     */
    public IPortletInfo getPortletInfo() throws PortalException;

    /**
     * Returns ThingID of the portlet
     */
    public IThingID getPortletThingID() throws PortalException;

    /**
     * Enables or disables support for direct content output mode.
     */
    public void setDirectContentOutputEnabled(boolean enabled) throws PortalException;

    /**
     * Returns true if direct content output mode is enabled, false otherwise.
     */
    public boolean isDirectContentOutputEnabled();

    /**
     * @return {@link IPortletControllerBean} for this portlet
     */
    public IPortletControllerBean getControllerBean() throws PortalException;

    /**
     * Returns the portlet resource location.
     *
     * @param resource_name resource name.
     * @param for_browser - if set to true, the URL will be controlled by context url resolver
     * @return portlet resource location.
     */
    public String getResourceLocation(String resource_name, boolean for_browser);

    /**
     * IPortletConstants defines NO_NAMESPACE for portlets without a namespace and SHARED_NAMESPACE
     * ("sh") for the shared one. Compare against those constants rather than literals.
     */
    public String getNamespace();

    /**
     * Returns action URL builder for this portlet
     */
    public IPortletURL createActionUrl() throws PortalException;

    /**
     * Returns render URL builder for this portlet
     */
    public IPortletURL createRenderUrl() throws PortalException;

    /**
     * URL encodes specified addtitional query parameters to the specified URL.
     */
    public String encodeURL(String url);


}
