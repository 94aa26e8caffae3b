package com.talrero.portal.service.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.info.IPortletLayoutInfo;
import com.talrero.portal.service.portlet.info.IPortletMethodInfo;
import com.talrero.rtl.util.obj.IPropertyBag;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

/**
 * Portlet controller interface
 *
 */
public interface IPortletControllerBean extends IPropertyBag
{
    /** Request parameter name for overriding the controller method */
    public static final String METHOD_PARAM = "portletmethod";

    /** Request parameter name for overriding the controller layout */
    public static final String LAYOUT_PARAM = "portletlayout";

    /** The key for accessing this bean name */
    public static final String PCB_KEY = IPortletControllerBean.class.getName();

    /**
     * Identifies the portlet thing this controller belongs to. Setting it may fail with
     * PortalException.
     */
    public void setThingID(IThingID thing_id) throws PortalException;

    public IThingID getThingID();

    public boolean isMethodRequested();

    public IPortletMethodInfo getMethodInfo() throws PortalException;

    public IPortletLayoutInfo getLayoutInfo() throws PortalException;

    /**
     * LAYOUT_PARAM ("portletlayout") is the request parameter that overrides this layout.
     * METHOD_PARAM ("portletmethod") does the same for the controller method.
     */
    public String getLayout();

    public void setLayout( String layout );

    public String getPrevLayout();

    public void setErrorLayout( String errorLayout );

    public void setException(Throwable ex);

    public Throwable getException();

    public boolean hasException();

    /**
     * cleanup(IContext) is a separate step that removes references to restricted methods or
     * layouts and reports whether the bean is still valid.
     */
    public void clear();

    public String getReturnUrl();

    public void setReturnUrl( String return_url );

    /**
     * Called by the request descriptor. If a portlet method or layout was restricted
     * and removed from the request, the controller must remove references of it from
     * the portlet controller bean.
     *
     * @param context portal context of the current request
     *
     * @return true if this object is considered invalid after the cleanup
     */
    public boolean cleanup(IContext context);

    /**
     * Sets portlet mode
     */
    public void setPortletMode(PortletMode portletMode);

    /**
     * Sets window state
     */
    public void setWindowState(WindowState windowState);

    /**
     * Returns portlet mode
     */
    public PortletMode getPortletMode();

    /**
     * Returns window state
     */
    public WindowState getWindowState();


}
