/*
 * Identifies one portlet window by URI and binds it to its application name, portlet name and
 * preferences.
 */
package com.talrero.portal.framework.portletcontainer;

import com.talrero.portal.system.IURI;

import javax.portlet.PortletPreferences;

public interface IPortletWindow
{
    public IURI getWindowURI();

    public void setWindowURI(IURI windowURI);

    public String getPortletAppName();

    public void setPortletAppName(String portletAppName);

    public String getPortletName();

    public void setPortletName(String portletName);

    public PortletPreferences getPortletPrefs();

    public void setPortletPrefs(PortletPreferences portletPrefs);

}
