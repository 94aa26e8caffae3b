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

    /**
     * Clears parameters only. clearState also resets mode and window state.
     */
    public void clearParameters();

    /**
     * Sets a parameter of another portlet of the page.
     */
    public void setParameter(String portlet, String name, String value, boolean encode);

    /**
     * Multi-valued form of the method above. It targets the named portlet, not this URL's own.
     */
    public void setParameter(String portlet, String name, String[] values, boolean encode);

    /**
     * A URL for another portlet of the page, carrying this URL's state.
     */
    public IPortletURL addPortletURL(String portlet) throws Exception;

    /**
     * Whether the URL carries an anti-XSRF token.
     */
    public void setAXSRFT(boolean useToken);

    /**
     * Resets mode, window state and parameters.
     */
    public void clearState();
}
