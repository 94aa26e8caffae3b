/*
 * Describes fixed portlet-container capabilities: the constructor fills two lists, three portlet
 * modes and three window states, and the getters hand them out as enumerations in insertion order.
 */
package com.talrero.portal.framework.portletcontainer.impl;

import com.talrero.rtl.util.obj.impl.IteratorEnumeration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

public class PortletContainerInfo {

    /**
     * Sized for the three modes added by the constructor.
     */
    private List<PortletMode>  m_supportedPortletsModes = new ArrayList<>(3);
    private List<WindowState>  m_supportedWindowStates;

    public PortletContainerInfo() {
        m_supportedPortletsModes.add(PortletMode.VIEW);
        m_supportedPortletsModes.add(PortletMode.EDIT);
        m_supportedPortletsModes.add(PortletMode.HELP);
        m_supportedWindowStates = new ArrayList<>(3);
        m_supportedWindowStates.add(WindowState.NORMAL);
        m_supportedWindowStates.add(WindowState.MINIMIZED);
        m_supportedWindowStates.add(WindowState.MAXIMIZED);        
    }
    
    /**
     * Answers true for every state without consulting m_supportedWindowStates.
     */
    public boolean isWindowStateSupported(WindowState windowState) {
        return true;
    }
    
    public boolean isPortletModeSupported(PortletMode portletMode) {
        return true;
    }
    
    /**
     * No container properties are exposed, so callers always get an empty enumeration.
     */
    public Enumeration<String> getPropertyNames() {
        return Collections.emptyEnumeration();
    }
    
    /**
     * Each call wraps a fresh iterator, so separate enumerations don't share a position; the order
     * is VIEW, EDIT, HELP.
     */
    public Enumeration<PortletMode> getSupportedPortletModes() {
        return new IteratorEnumeration<>(m_supportedPortletsModes.iterator());
    }
    
    public Enumeration<WindowState> getSupportedWindowStates() {
        return new IteratorEnumeration<>(m_supportedWindowStates.iterator());
    }

}
