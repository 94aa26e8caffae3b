/*
 * Answers the portlet API's portal-context queries. Free-form properties come from an internal map
 * filled through addProperty. Supported modes and window states are delegated to the container
 * info given at construction, and the portal info string is a localized message. The map starts
 * empty, so getProperty returns null for any name until one is added.
 */
package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.portal.framework.portletcontainer.impl.PortletContainerInfo;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.system.PortalSystem;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.portlet.WindowState;

public class PortalContextImpl implements PortalContext {

    private Map<String, Object> m_properties = new HashMap<String, Object>();
    private PortletContainerInfo m_conf;
    
    public PortalContextImpl(PortletContainerInfo conf) {
        m_conf = conf;
    }
    
//  PortalContext
    
    public String getProperty (String name) {
        // Values are stored as Object but cast to String here, so a non-String value added under a
        // name makes this lookup throw ClassCastException.
        return (String)m_properties.get(name) ;
    }

    public Enumeration<String> getPropertyNames () {
        return Collections.enumeration(m_properties.keySet());
    }

    public void addProperty(String name, Object value) {
        m_properties.put(name, value);
    }

    public Enumeration<PortletMode> getSupportedPortletModes() {
        return m_conf.getSupportedPortletModes();
    }

    public Enumeration<WindowState> getSupportedWindowStates() {
        return m_conf.getSupportedWindowStates();
    }

    public String getPortalInfo() {
        return PortalSystem.localizeMessage(Framework.class,"wm.portal.portletcontainer", null,false);
    }

}
