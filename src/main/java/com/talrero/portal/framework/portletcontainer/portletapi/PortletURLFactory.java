/*
 * Declares how portlet URLs are produced for a window from the current servlet request and
 * response. A second overload adds a generateMissingParams flag. The RENDER and ACTION strings are
 * constants shared by implementers and callers, so the same text is used on both sides.
 */
package com.talrero.portal.framework.portletcontainer.portletapi;

import com.talrero.portal.framework.portletcontainer.IPortletWindow;

import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Class PortletURLFactory is a factory class used to create 
 * portlet URLs.
 */
public interface PortletURLFactory {

    public static final String RENDER = "render";
    public static final String ACTION = "action";

    public PortletURL getPortletURL (IPortletWindow window,
                                     HttpServletRequest request,
                                     HttpServletResponse response);
    
    public PortletURL getPortletURL (IPortletWindow window,
                                     HttpServletRequest request,
                                     HttpServletResponse response,
                                     boolean generateMissingParams);
}
