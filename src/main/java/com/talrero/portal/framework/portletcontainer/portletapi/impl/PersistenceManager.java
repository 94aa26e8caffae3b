/*
 * Declares the storage operations the container needs: saving a portlet's preferences, keyed by
 * application and portlet name, which may fail with IOException, and resolving the window for
 * request data.
 */
package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.portal.framework.portletcontainer.IPortletRequestData;
import com.talrero.portal.framework.portletcontainer.IPortletWindow;

import java.io.IOException;

public interface PersistenceManager {
    void storePreferences (String portletApp,
                           String portletName,
                           PortletPreferencesImpl prefs) throws IOException ;

    IPortletWindow getWindow(IPortletRequestData request);
}
