package com.talrero.caf.portlet;

import javax.portlet.PortletURL;

/**
 * A portlet URL of the portal, which may also address another page (base URL) or portlet, and
 * whose state (mode, window state, parameters) can be cleared.
 */
public interface IPortletURL extends PortletURL
{
    /**
     * The page or resource the URL points at.
     */
    public void setBaseURL(String baseURL) throws Exception;

    /**
     * The portlet the URL targets.
     */
    public void setPortlet(String portlet) throws Exception;

    public void clearParameters();

    /**
     * Resets mode, window state and parameters.
     */
    public void clearState();
}
